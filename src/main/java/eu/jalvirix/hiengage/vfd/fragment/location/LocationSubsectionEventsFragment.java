/*
 * Shows one location's page: a subtitle and top image taken from a message loaded for that
 * location, a live clock, today's date, and a list of event cards. onCreateView binds the views,
 * starts a clock Runnable on a Handler and starts two loaders, and onLoadFinished routes each
 * result by loader id to configTheMessage or dis. For one location a skyline button checks
 * purchase state on each click, and a purchase event from EventBus, received only while resumed,
 * rebinds that click listener. onDestroyView undoes this setup: it stops the clock, drops view
 * references and destroys both loaders.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.ar.ArImageScroll;
import eu.jalvirix.hiengage.vfd.ar.ArVisualProto;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventPurchaseComplete;
import eu.jalvirix.hiengage.vfd.fragment.inappp.InAppPromtSimple;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.loders.EventsLoader;
import eu.jalvirix.hiengage.vfd.loders.MsgCatAndInfoLoder;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.sandbox.loaders.SampleLoader2;
import eu.jalvirix.hiengage.vfd.utils.camera.CameraUtils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.viewholders.EventCardViewHolder;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationSubsectionEventsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static final boolean DEBUG = false;


    /**
     * Read from the arguments in onCreate, and stays 0 when the fragment was built without
     * newInstance.
     */
    private int locationId;
    private static final String ARG_LOCATION_ID = "location_id";

    @LayoutRes
    private final int MAIN_LAYOUT = R.layout.location_subsection_events_fragment;

    DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

    private static final int EVENT_LAYOUT = R.layout.events_event_card_big;
    private static final String MSG_CATHEGORY = "locations";
    private static final String EVENTS_CATHEGORY = "events";
    private static final int EVENT_NUM_LIMIT = 2;

    /**
     * These two ids choose which loader onCreateLoader builds and which handler onLoadFinished
     * runs, so they must differ from each other and from any other loader on this fragment's
     * LoaderManager.
     */
    private static final int LOADER_EVENTS = 37347;
    private static final int LOADER_MESSAGE = 356001;

    View rootView;

    TextView desc;
    ImageView image;
    TextViewWithFonts today;
    TextViewWithFonts time;
    ViewGroup eventLayout;
    View skylineButton;

    ModalFragmentManager mfm;

    /**
     * Period in milliseconds between ClockUpdater runs: 60000 ms is one minute.
     */
    private static final int DELAY_IN_MILLIS = 60000;
    Handler handler;

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("'h.'HH:mm", Locale.ENGLISH);
    /**
     * Gives day and month only, so 5 March renders as "05.03", which is then inserted into the
     * today string resource.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM", Locale.ENGLISH);

    private DbMesgHandler dbh;


    /**
     * Stores the location id in the arguments bundle so it survives recreation. onCreate reads it
     * back, and the same bundle is handed to both loaders, where onCreateLoader reads the id
     * again.
     */
    public static LocationSubsectionEventsFragment newInstance(int locationId) {
        LocationSubsectionEventsFragment fragment = new LocationSubsectionEventsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }

    public LocationSubsectionEventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            locationId = getArguments().getInt(ARG_LOCATION_ID);
        }
    }

    @Override
    public void onDestroyView() {

        // Pending ClockUpdater runs are removed before the handler is nulled, so no queued run can
        // touch time or handler after they are cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        desc = null;
        image = null;
        today = null;
        time = null;
        // Removing the cards drops the views whose click listeners reference this fragment.
        eventLayout.removeAllViews();
        eventLayout = null;
        rootView = null;

        // The loaders are destroyed so that no result reaches onLoadFinished after the views it
        // writes to are gone. onCreateView starts them again with initLoader.
        getLoaderManager().destroyLoader(LOADER_MESSAGE);
        getLoaderManager().destroyLoader(LOADER_EVENTS);
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(MAIN_LAYOUT, container, false);


        desc = (TextView) rootView.findViewById(R.id.locations_subs_events_subtitle);
        image = (ImageView) rootView.findViewById(R.id.locations_subs_events_top_image);

        today = (TextViewWithFonts) rootView.findViewById(R.id.locations_subs_events_today);
        time = (TextViewWithFonts) rootView.findViewById(R.id.locations_subs_events_time);

        eventLayout = (LinearLayout) rootView.findViewById(R.id.locations_subs_events_eventlist);

        skylineButton = rootView.findViewById(R.id.open_skyline);


        // Only location id 34 gets the skyline button; for every other id the button is hidden and
        // no listener is set.
        if(locationId==34){
            skylineButton.setVisibility(View.VISIBLE);
            setSlylineButtonListener();
        }else{
            skylineButton.setVisibility(View.GONE);
        }

        // Time update
        handler = new Handler();
        // The first update is posted to the main looper rather than run directly. Each run then
        // schedules the next one DELAY_IN_MILLIS later.
        handler.post(new ClockUpdater());

        // Today's date
        today.setText(getResources().getString(R.string.locations_subs_events_today, DATE_FORMAT.format(new Date())));


        // Load list of events
        Bundle arguments = getArguments();
        // initLoader reuses an existing loader with the same id and redelivers its data if it has
        // any; otherwise onCreateLoader builds a new loader from these arguments.
        getLoaderManager().initLoader(LOADER_MESSAGE, arguments, this);
        getLoaderManager().initLoader(LOADER_EVENTS, arguments, this);
        return rootView;
    }

    /**
     * Binds the click handler only while the button is visible, so a call from the purchase event
     * on a hidden button does nothing. Each click queries purchase state. If nothing is purchased,
     * it shows the in-app prompt. If a purchase exists but VFDApplication.unlockedTerrazes is
     * false, it shows a toast. Otherwise it finishes the host and starts the AR activity, using
     * ArImageScroll when there is no back camera.
     */
    private void setSlylineButtonListener() {

        if(skylineButton.getVisibility()== View.VISIBLE){

            skylineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InAppHelper helper = new InAppHelper(getActivity());
                    helper.getPurchaseInfo(new InAppHelper.OnInfoReady() {
                        @Override
                        public void onInfoReady(InAppHelper.Info info) {
                            if(info.purchased){
                                if(!VFDApplication.unlockedTerrazes){

                                    Toast.makeText(getActivity(),R.string.questo_solo_su_terrazza,Toast.LENGTH_LONG).show();
                                }else{

                                    Intent i =  new Intent(getActivity(), ArVisualProto.class);

                                    if(!CameraUtils.hasBackCamera(getActivity())){

                                        i = new Intent(getActivity(), ArImageScroll.class);
                                    }

                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The host is finished before the new activity starts, so the
                                    // AR screen replaces this one rather than stacking on top of
                                    // it.
                                    getActivity().finish();
                                    getActivity().startActivity(i);
                                }
                            }else{
                                InAppPromtSimple ff = new InAppPromtSimple();
                                ff.show(getFragmentManager(),"asdfljhbadsf");
                            }

                        }
                    });


                }
            });
        }
    }

    void configTheMessage(@NonNull HiEngageMessage msg) {

        if (msg != null) {

            String subtitle = msg.getSubtitle();

            desc.setText(subtitle);

            // Any exception here, such as an empty image list or a loader error, leaves the image
            // unchanged and does not fail the whole update.
            try {
                MyImageLoader.loadImage(getActivity(), "file://" + msg.getFile_image().get(0), image);
            } catch (Exception e) {
                // Missing or unloadable image is ignored
            }

        }

    }

    /**
     * Appends one card per non-null event to eventLayout, in list order, skipping any card whose
     * holder is null. The list itself must not be null. A card click opens the event by its msg id
     * through the host, and does nothing when the host is not a ModalFragmentManager.
     */
    void dis(List<HiEngageMetadataEvent> events) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (HiEngageMetadataEvent event : events) {

            if (event != null) {
                EventCardViewHolder vh = EventCardViewHolder.inflate(inflater, eventLayout, R.layout.events_event_card_big);
                if (vh != null) {
                    // Held in a final local so the anonymous click listener can read it.
                    final String msgId = event.msg_id;
                    vh.from(event);
                    View theVardView = vh.getView();
                    theVardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mfm != null) {
                                mfm.showEvent(msgId);
                            }

                        }
                    });
                    eventLayout.addView(theVardView);

                }
            }

        }


    }


    @Override
    public void onAttach(Activity activity) {
        // mfm stays null when the host does not implement ModalFragmentManager, and event card
        // clicks then do nothing. onDetach clears it again.
        if (activity instanceof ModalFragmentManager) {
            mfm = (ModalFragmentManager) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mfm = null;
        super.onDetach();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {


        // The id comes from the bundle passed to initLoader, which is this fragment's arguments,
        // not from the locationId field.
        int locationId = args.getInt(ARG_LOCATION_ID);
        SampleLoader2 loader = null;

        if (id == LOADER_MESSAGE) {
            loader = new MsgCatAndInfoLoder(getActivity(), MSG_CATHEGORY, locationId);
        } else if (id == LOADER_EVENTS) {


            // The location id is mapped through LeftDrawerMenuItems to the name used to build the
            // event filter. The loader also receives the current time and EVENT_NUM_LIMIT.
            String THE_MAME_OF_LOCO = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
            loader = new EventsLoader(getActivity(), new EventHandler.Filter( THE_MAME_OF_LOCO), new Date(), null, EVENT_NUM_LIMIT);
        }


        // Stays null for any id other than LOADER_MESSAGE or LOADER_EVENTS.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // Results are routed by loader id: the events loader delivers a list of events and the
        // message loader delivers a single message. The casts below rely on that pairing.
        if (loader.getId() == LOADER_EVENTS) {

            List<HiEngageMetadataEvent> events = (ArrayList<HiEngageMetadataEvent>) data;

            dis(events);

        }

        if (loader.getId() == LOADER_MESSAGE) {

            configTheMessage(((HiEngageMessage) ((HiEngageMessage) data)));

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Rewrites the clock text and then reschedules itself, forming a loop that
     * removeCallbacksAndMessages in onDestroyView stops. Any exception, such as from a null view
     * or handler, is swallowed, and because no further post is made, the loop ends.
     */
    private class ClockUpdater implements Runnable {


        @Override
        public void run() {

            try {

                // TIME_FORMAT uses a 24-hour clock: 14:05 shows "h.14:05".
                time.setText(TIME_FORMAT.format(new Date()));
                handler.postDelayed(this, DELAY_IN_MILLIS);

            } catch (Exception e) {
            }

        }
    }

    /**
     * EventBus calls this on the main thread for each EventPurchaseComplete posted while the
     * fragment is registered, between onResume and onPause. It rebinds the skyline click listener.
     */
    public void onEventMainThread(EventPurchaseComplete e){
        Log.v("","");
        setSlylineButtonListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so purchase events posted while the
        // fragment is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
