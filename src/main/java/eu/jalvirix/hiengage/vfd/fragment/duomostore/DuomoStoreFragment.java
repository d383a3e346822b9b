/*
 * Builds a location screen that shows the point-of-interest messages of one location both as pins
 * on a child map fragment and as a list that the toolbar shows or hides over it. onCreateView
 * reads the messages of the location's POI category into a map keyed by each message's metadata
 * index. It hands that same map to the list adapter and the map fragment. The toolbar title shows
 * how many of these messages are unlocked out of the total. The title is refreshed when the event
 * bus, registered only while the fragment is resumed, reports a message becoming unlocked.
 */
package eu.jalvirix.hiengage.vfd.fragment.duomostore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.events.EngageMessageLockStatusEvent;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.singletons.EngageMsgEventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.DuomoStoreMapMap;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.views.LocationExperienceToolbar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuomoStoreFragment extends Fragment {

    private static final String ARG_LOCATION_ID = "location_id";

    private static final boolean DEBUG = false;

    private static final int ID_CONTENT_CONTAINER = R.id.location_subsection_experience_content_container;
    private static final int ID_TOOLBAR = R.id.location_subsection_toolbar;

    private static final int MAIN_LAYOUT = R.layout.location_subsection_experience;

    private static final String MSG_CATHEGORY = "locations";



    /**
     * Read from the arguments in onCreate; it stays 0 when the fragment has no arguments.
     */
    private int locationId;
    private LocationExperienceToolbar toolbar;
    /**
     * Set only when the host activity implements ModalFragmentManager, and cleared on detach. It
     * is handed to the list adapter when the view is built, so rows can open store details.
     */
    private ModalFragmentManager modalFragmentManager;

    public static DuomoStoreFragment newInstance(int locationId) {
        DuomoStoreFragment fragment = new DuomoStoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }

    public DuomoStoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            locationId = getArguments().getInt(ARG_LOCATION_ID);
        }
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(MAIN_LAYOUT, container, false);

        toolbar = (LocationExperienceToolbar) rootView.findViewById(ID_TOOLBAR);

        FragmentManager fm = this.getChildFragmentManager();

        // The list starts hidden so the map shows first, and the map icon is marked selected to
        // match.
        rootView.findViewById(R.id.location_subsection_experience_recycler).setVisibility(View.GONE);
        toolbar.mapIcon.setSelected(true);
        // The list icon reveals the recycler over the map, and the map icon hides it again. Each
        // click looks the recycler up again through the rootView field.
        toolbar.setOnListClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                rootView.findViewById(R.id.location_subsection_experience_recycler).setVisibility(View.VISIBLE);
            }
        });

        toolbar.setOnMspClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                rootView.findViewById(R.id.location_subsection_experience_recycler).setVisibility(View.GONE);
            }
        });





        String section=null;

        // Any failure while reading messages is logged here; holders read before the failure
        // stay in the map.
        try {
            DbMesgHandler dbh = DbMesgHandler.getInstance(this.getActivity());

            section = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(this.locationId);

            // The category name is the section field name with POI appended.
            String subSect = section + "POI";
            this.poi_msg_ids = dbh.getMessagesIDByCathegory(subSect);

            messges2 = new HashMap<>(poi_msg_ids.size());

            for (String id_msg : poi_msg_ids) {
                HiEngageMessage msg = dbh.getMessageByID(id_msg);
                if (msg == null) {
                    Log.w("DuomoStoreFragment", "No message found for id " + id_msg);
                    continue;
                }

                DuomoStoreMetadata2.MSgHolder pmh = new DuomoStoreMetadata2.MSgHolder(msg);
                if (!msg.isLocked()) {
                    this.unlockedCount++;
                } else {
                }
                // Holders are keyed by metadata index, so two messages with the same index keep
                // only the later one. The list adapter uses these keys as row positions.
                messges2.put(pmh.index, pmh);
            }
        }catch (Exception e){
            Log.e("DuomoStoreFragment", "Failed to read store messages", e);
            // If the failure happens before the map is created, an empty map is used so the list,
            // map and count below still run with no entries.
            if (messges2 == null) {
                messges2 = new HashMap<>();
            }
        }

        cfgList(rootView, this.getActivity(), this.messges2);
        // The map fragment gets the values view of the same map the list uses, so pins and rows
        // come from the same holders. It is placed as a child fragment, replacing whatever is in
        // the content container.
        DuomoStoreMapMap duomoStoreMapMap = new DuomoStoreMapMap();
        duomoStoreMapMap.setPinHolders(messges2.values());
        duomoStoreMapMap.setShowRealMap(true);
        duomoStoreMapMap.setDuomoStore(true);
        Collection<DuomoStoreMetadata2.MSgHolder> d = messges2.values();
        duomoStoreMapMap.setLocationName(section);

        fm.beginTransaction().replace(ID_CONTENT_CONTAINER, duomoStoreMapMap).commit();

        this.updatePoiCount();

        toolbar.mapIcon.setSelected(true);
        rootView.findViewById(R.id.location_subsection_experience_recycler).setVisibility(View.GONE);

        return rootView;
    }

    List<String> poi_msg_ids;
    Map<Integer, DuomoStoreMetadata2.MSgHolder> messges2 = null;
    int unlockedCount = 0;
    StoreListRecyclerAdapter storeListlistAdapter;

    void throwFakeUnlock(View v){
    }

    /**
     * Counts the holders whose message the database currently reports as locked, querying the
     * database once per holder rather than reading the message objects.
     */
    private int countUnlocked() {
        Collection<DuomoStoreMetadata2.MSgHolder> hlds = messges2.values();
        int c=0;

        DbMesgHandler dbh = DbMesgHandler.getInstance(this.getActivity());

        for(DuomoStoreMetadata2.MSgHolder h : hlds){
            if (dbh.isMessageWithIdLocked(h.getMsg().getId())){
                c++;
            }
        }
        return c;
    }

    /**
     * The title gets unlocked over total: with 5 holders of which 2 are locked, delta is 5 - 2 = 3
     * and the toolbar receives (3, 5).
     */
    void updatePoiCount(){
        int tot= messges2.size();
        int delta = tot - countUnlocked();

        toolbar.setTitle(delta, tot);
    }


    /**
     * Delivered only between onResume and onPause, which is after onCreateView has created the
     * adapter. Lock events are ignored; only unlocks refresh the count and the rows.
     */
    public void onEvent(EngageMessageLockStatusEvent e) {
        if (!e.isLocked){
             updatePoiCount();
             storeListlistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter keeps the map itself, so notifyDataSetChanged picks up changed holders without
     * building a new adapter.
     */
    private void cfgList(View v, Context cntx, Map<Integer, DuomoStoreMetadata2.MSgHolder> pois) {
        RecyclerView r = (RecyclerView) v.findViewById(R.id.location_subsection_experience_recycler);

        storeListlistAdapter = new StoreListRecyclerAdapter(pois, this.modalFragmentManager);
        r.setHasFixedSize(true);

        r.setAdapter(storeListlistAdapter);
        r.setLayoutManager(new LinearLayoutManager(cntx));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ModalFragmentManager) {
            modalFragmentManager = (ModalFragmentManager) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        modalFragmentManager = null;
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so no bus events reach the fragment while it
        // is paused.
        EngageMsgEventBus.getBus().unregister(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        EngageMsgEventBus.getBus().register(this);
        MainActivityVFD.toolbar.setTitleBySection(144);
    }
}
