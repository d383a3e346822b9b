/*
 * Shows one POI message as a page inside the pager of a parent MultibeaconPoiDetailFragment.
 * onCreateView reads the message id, page position and parent page count from the arguments, loads
 * the message through DbMesgHandler, and fills a PoiDetailViewHolder and the bottom buttons from
 * it. When the parent has more than one page, it also sets up a dot indicator that mirrors the
 * parent's position. setUserVisibleHint reacts each time the page becomes visible after loading:
 * it pushes the title to the parent, sends the open log once, and scrolls the content back to the
 * top.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.viewpagerindicator.CirclePageIndicator;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.logs.MsgLogBuilder;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.ZFakePagerAdapter;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;
import eu.jalvirix.hiengage.vfd.viewholders.PoiDetailViewHolder;

public class SimpleLocationPoiDetailFragment extends Fragment {
    private static final String TAG = "SimpleLocationPoiDF";
    private static final boolean DEBUG = false;
    private static final int LAYOUT = R.layout.location_poi_detail;
    private static final String ARG_SIZE_PARENT = "size_parent";
    private static final String ARG_POSITION_IN_PARENT = "pos_on_parent";
    private static final String ARG_POS_OF = "ARG_POS_OF";
    private static final String ARG_POS = "ARG_POS";
    private static final String ARG_MSG_ID = "msg_id";
    CirclePageIndicator indi;


    public String title;
    int position;
    int num_of_parent_pages;
    private Context cntx;
    /**
     * Remembers the latest hint so that onCreateView can replay a hint that came before the view
     * existed.
     */
    private boolean isVisibleToUser;
    private String msg_id;
    /**
     * Limits the MsgOpen log to one send per fragment instance, however often the page becomes
     * visible again.
     */
    private boolean logSent = false;
    HiEngageMetadataEvent event;
    /**
     * Kept so that later visibility changes can rewind this page's scroll view.
     */
    View msroot;

    /**
     * The arguments are read back in onCreateView: position is this page's index in the parent
     * pager, and parent_size is the parent's page count.
     */
    public static SimpleLocationPoiDetailFragment newInstance(String msg_id, int parent_size, int position) {
        SimpleLocationPoiDetailFragment fragment = new SimpleLocationPoiDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MSG_ID, msg_id);
        args.putInt(ARG_SIZE_PARENT, parent_size);
        args.putInt(ARG_POSITION_IN_PARENT, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This can run before onCreateView. msg_id is null until then, so onCreateView repeats a
     * visible hint that came before it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (msg_id != null && isVisibleToUser) {
            // Requires the parent fragment to be a MultibeaconPoiDetailFragment, or the cast
            // throws.
            MultibeaconPoiDetailFragment pf = (MultibeaconPoiDetailFragment) getParentFragment();
            pf.setTitle(this.title);

            if (!logSent && msg_id != null) {
                HiTracker.getInstance(getActivity()).send(new MsgLogBuilder.MsgOpen(msg_id).build());
                logSent = true;
            }
            // Runs on every visible hint, so a page the user swipes back to starts again at the
            // top.
            rewind(msroot);
        }
    }

    private void rewind(View root) {
        // scroll this page's content back to the top
        if (root != null) {
            // The inflated layout must contain scrollview_ff.
            ScrollView scroll = ((ScrollView) root.findViewById(R.id.scrollview_ff));
            scroll.smoothScrollTo(0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.cntx = getActivity();
        View smroot;

        Bundle args = getArguments();
        // Arguments are assumed present, which holds only for instances made through newInstance.
        msg_id = args.getString(ARG_MSG_ID);
        position = args.getInt(ARG_POSITION_IN_PARENT, 0);
        num_of_parent_pages = args.getInt(ARG_SIZE_PARENT, 0);

        int ci, ca;
        // If loading or reading the message throws, no view is returned. msg_id is already set by
        // then, so a later visible hint still reaches the parent and the log, and rewind is
        // skipped because msroot stays null.
        try {
        HiEngageMessage msg = DbMesgHandler.getInstance(cntx).getMessageByID(msg_id);
        this.title = msg.getTitle();
        event=HiEngageMetadataEvent.from(msg);

        // The image and audio counts go to the bottom buttons.
        ci = msg.getFile_image().size();
        ca = msg.getFile_audio().size();
            GaSingleton.getInstance(getActivity()).sendScreenView("POI",msg);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        smroot = inflater.inflate(LAYOUT, container, false);
        PoiDetailViewHolder ech ;
        msroot=smroot;
        ech=new PoiDetailViewHolder(smroot);
        ech.from(event);

        //---- calculated buttons
        LocationPoiExtraBottomButtons vh = new LocationPoiExtraBottomButtons(smroot, msg_id, ci, ca, false, this);
        try {
            // With one page or none, the black background and indicator are left as the layout has
            // them. The ZFakeViewPager gets the parent's page count and this page's position, so
            // the dots show where this page sits in the parent. Any failure here is ignored.
            if(this.num_of_parent_pages>1) {
                smroot.findViewById(R.id.black_background).setVisibility(View.VISIBLE);
                indi = (CirclePageIndicator) smroot.findViewById(R.id.hiden_inditator);
                indi.setViewPager(new ZFakePagerAdapter.ZFakeViewPager(getActivity(), getFragmentManager(), this.num_of_parent_pages), position);
            }
        }catch (Exception e){
            //nothing to do
        }


        // Replays a visible hint that arrived before msg_id and msroot were set.
        if (this.isVisibleToUser) {
            setUserVisibleHint(true);
        }
        return smroot;
    }

    @Override
    public void onDestroy() {
        // indi is assigned only when the parent has more than one page, so this block can end in
        // the catch.
        try {
            this.indi.setOnPageChangeListener(null);
            this.indi.setViewPager(null);
            this.indi=null;
        }catch (Exception e){
        e.printStackTrace();
        }
        super.onDestroy();
    }
}
