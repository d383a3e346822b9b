/*
 * Shows one swipeable detail page per message id, each page built by
 * SimpleLocationPoiDetailFragment from the id, the list size and its position. The factory methods
 * put the id list and an optional start index into the arguments, which onCreateView reads to set
 * up the adapter, the page listener and the two arrow buttons. onResume swaps the shared
 * MainActivityVFD toolbar title for a localized name taken from the first message's category, and
 * onDestroyView writes the saved title back. Each page selection updates the arrows, makes them
 * blink and logs a message-open event at most once per id while the view exists.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.logs.MsgLogBuilder;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pager over the messages of a multibeacon point of interest, one page per message.
 */

public class MultibeaconPoiDetailFragment extends FragmentWithTitleAndBackArrow {

    /**
     * Argument keys shared by the factory methods and onCreateView; the index key is optional and
     * reads as 0 when absent.
     */
    private static final String ARG_MSG_ID_LIST = "msg_id_list";
    private static final String ARG_ACTUAL_INDEX = "actual_index";

    private static final int LAYOUT = R.layout.location_poi_detail_multibeacon;

    /**
     * Message ids in page order, taken from the arguments in onCreateView; the listener maps a
     * page position to an id by indexing this list.
     */
    private ArrayList<String> msg_id_list;

    private PoiDetailAdapterDhg _pagerAdapter;

    public ViewPager pager;

    private Context cntx;

    private String title;


    // -----------------------------------------------------------------
    // region --------[INIT]---------------------------------------------
    // --------------------------------------------------------------------

    public static MultibeaconPoiDetailFragment newInstance(List<String> msg_id_list) {
        // The list is copied into an ArrayList because Bundle only stores string lists of that
        // type; with no index argument the pager starts on page 0.
        MultibeaconPoiDetailFragment frag = new MultibeaconPoiDetailFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_MSG_ID_LIST, new ArrayList<String>(msg_id_list));
        frag.setArguments(args);
        return frag;
    }

    public static MultibeaconPoiDetailFragment newInstance(List<String> msg_id_list, int actual) {
        MultibeaconPoiDetailFragment frag = new MultibeaconPoiDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACTUAL_INDEX, actual);
        args.putStringArrayList(ARG_MSG_ID_LIST, new ArrayList<String>(msg_id_list));
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getTitle() {
        // Returns no title because the toolbar title is set directly in onResume and reset in
        // onDestroyView.
        return null;
    }

    public void setTitle(String title){
        super.setBackArrowTitle(title);
    }

    @Override
    protected int getColor() {
        return getResources().getColor(R.color.location);
    }

    /**
     * Toolbar title captured in onResume and written back in onDestroyView.
     */
    String prevToolbarTitle = "";

    HiEngageMetadataEvent event;

    @Override
    public void onResume() {
        try {
            // All pages share the title derived from the first id's category; any exception, such
            // as IndexOutOfBoundsException on an empty list, is printed and the toolbar keeps its
            // current title, and super.onResume still runs.
            String id = getArguments().getStringArrayList(ARG_MSG_ID_LIST).get(0);
            DbMesgHandler dbh = DbMesgHandler.getInstance(getActivity());
            HiEngageMessage h = dbh.getMessageByID(id);
            String cathegory = h.getCategory();
            String title = LeftDrawerMenuItems.getLocalizedLocationNameFromCathegory(getActivity(), cathegory);

            prevToolbarTitle = MainActivityVFD.toolbar.getTitle();
            MainActivityVFD.toolbar.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        try {
            MainActivityVFD.toolbar.setTitle(prevToolbarTitle);
            super.onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // -----------------------------------------
    // region --------[OnCreateView]-------------
    // ----------------------------------------

    View mfv;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {

        mfv = inflater.inflate(LAYOUT, container, false);

        cntx = getActivity();

        // Read again from the arguments on each view creation, so the adapter and listener use the
        // list saved in the Bundle.
        msg_id_list = getArguments().getStringArrayList(ARG_MSG_ID_LIST);
        final int index = getArguments().getInt(ARG_ACTUAL_INDEX, 0);

        pager = (ViewPager) mfv.findViewById(R.id.location_poi_detail_multibeacon_pager);

        // Collects ids whose open event was already sent; it is rebuilt here, so a newly created
        // view logs its messages again.
        msgLogSentIds = new HashSet<String >( msg_id_list.size() );

        changeListener = new ChangeListener();
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        _pagerAdapter =  new PoiDetailAdapterDhg(getChildFragmentManager(), msg_id_list);

        pager.setAdapter(_pagerAdapter);
        // Keeps two pages on each side of the current one alive, so those neighbours are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener( changeListener );

        // The start page is selected 200 ms later rather than immediately. When index is 0 the
        // pager is already on that page and does not fire onPageSelected, so it is called directly.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the delayed task runs, so the pager is checked
                // first.
                if(pager != null) {
                    pager.setCurrentItem(index);
                    // The size check stops the listener from calling get(0) on an empty list.
                    if(index == 0 && msg_id_list.size() > 0) {
                        changeListener.onPageSelected(0);
                    }
                }
            }
        },200);


        configAnimations();

        // Must run before the visibility lines below, which use the arrowL and arrowR fields it
        // sets.
        bindArrows();

        // With one message both arrows stay hidden and never blink; with two or more both start
        // visible and the page listener later hides the one at an end.
        if(msg_id_list.size() > 1){
            arrowL.setVisibility(View.VISIBLE);
            arrowR.setVisibility(View.VISIBLE);
            startBlink();
        } else {
            arrowL.setVisibility(View.GONE);
            arrowR.setVisibility(View.GONE);
        }



        return mfv;
    }


    ImageView arrowL, arrowR;

    /**
     * Left steps back one page and right steps forward one, clamped to 0..count-1; on the last of
     * 3 pages (index 2) right computes 3, which is not below 3, so nothing happens.
     */
    void bindArrows(){
        View root = mfv;
        arrowL = (ImageView) root.findViewById(R.id.big_stupid_arrow_l);
        arrowR = (ImageView) root.findViewById(R.id.big_stupid_arrow_r);

        arrowL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = pager.getCurrentItem();
                int newPos = current - 1;
                if(newPos >= 0)
                    pager.setCurrentItem(newPos);
            }
        });
        arrowR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totSize = pager.getAdapter().getCount();
                int current = pager.getCurrentItem();
                int newPos = current + 1;
                if(newPos < totSize)
                    pager.setCurrentItem(newPos);
            }
        });
    }

    // endregion

    // -----------------------------------------------------------------
    // region -------[Animaione freccie]---------------------------------
    // -----------------------------------------------------------------

    long stdAnimDuration = 500;
    long longAnimDuration = 5000;

    ObjectAnimator fadeInL, fadeOutL;
    ObjectAnimator fadeInR, fadeOutR;

    ObjectAnimator fadeInRLong;
    ObjectAnimator fadeInLLong;

    AnimatorSet currentAnimatorSet;

    AnimatorSet lAArrow;
    AnimatorSet rAArrow;

    private void configAnimations() {
        fadeInL = ObjectAnimator.ofFloat(arrowL, "alpha", 0.f, 1.f);
        fadeInL.setDuration(stdAnimDuration);
        fadeOutL = ObjectAnimator.ofFloat(arrowL, "alpha", 1.f, 0.f);
        fadeOutL.setDuration(stdAnimDuration);

        fadeInR = ObjectAnimator.ofFloat(arrowR, "alpha", 0.f, 1.f);
        fadeInR.setDuration(stdAnimDuration);

        fadeInRLong = ObjectAnimator.ofFloat(arrowR, "alpha", 0.f, 1.f);
        fadeInRLong.setDuration(longAnimDuration);

        fadeInLLong = ObjectAnimator.ofFloat(arrowL, "alpha", 0.f, 1.f);
        fadeInLLong.setDuration(longAnimDuration);
    }

    /**
     * Plays each arrow once: fade in over 2000 ms, then out over 500 ms, ending fully transparent
     * while still VISIBLE; cancel first so a second call restarts the set instead of overlapping
     * it.
     */
    private void startBlink() {

        if( lAArrow == null) lAArrow = new AnimatorSet();
        lAArrow.cancel();
        lAArrow.playSequentially(
                ObjectAnimator.ofFloat(arrowL, "alpha", 0.f, 1.f).setDuration(2000),
                ObjectAnimator.ofFloat(arrowL, "alpha", 1.f, 0.f).setDuration(500)
        );
        lAArrow.start();


        if( rAArrow == null) rAArrow = new AnimatorSet();
        rAArrow.cancel();
        rAArrow.playSequentially(
                ObjectAnimator.ofFloat(arrowR, "alpha", 0.f, 1.f).setDuration(2000),
                ObjectAnimator.ofFloat(arrowR, "alpha", 1.f, 0.f).setDuration(500)
        );
        rAArrow.start();

    }


    /**
     * Same fade in and out as startBlink but shorter: AnimatorSet.setDuration applies 500 ms to
     * each child, so one blink lasts 1000 ms and leaves the arrows at alpha 0.
     */
    void blink(boolean once){

        long singleTime = 500;

        if( lAArrow == null) lAArrow = new AnimatorSet();
        lAArrow.cancel();
        lAArrow.playSequentially(
                ObjectAnimator.ofFloat(arrowL, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(arrowL, "alpha", 1.f, 0.f)
        );
        lAArrow.setDuration(singleTime);
        lAArrow.start();


        if( rAArrow == null) rAArrow = new AnimatorSet();
        rAArrow.cancel();
        rAArrow.playSequentially(
                ObjectAnimator.ofFloat(arrowR, "alpha", 0.f, 1.f),
                ObjectAnimator.ofFloat(arrowR, "alpha", 1.f, 0.f)
        );
        rAArrow.setDuration(singleTime);
        rAArrow.start();



    }
    // endregion

    // -----------------------------------------------------------------
    // region --------------[Pager]----------------------------------------
    // -----------------------------------------------------------------

    private class PoiDetailAdapterDhg extends FragmentPagerAdapter {

        /**
         * Holds the fragment's own msg_id_list object, not a copy, so page count and page ids
         * follow that list.
         */
        ArrayList<String> id_list;

        public PoiDetailAdapterDhg(FragmentManager fm, ArrayList<String> _id_list) {
            super(fm);
            id_list = _id_list;
        }


        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so each page fragment is created once and then reused from the manager.
            String id = id_list.get(position);
            SimpleLocationPoiDetailFragment frag = SimpleLocationPoiDetailFragment.newInstance(id, id_list.size(), position);
            return frag;
        }

        @Override
        public int getCount() {
            return id_list.size();
        }
    } // endSubClass


    public class ChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {
            // Both arrows are shown first and then hidden at the ends; with a single page,
            // position 0 is also count-1, so both end up hidden.
            arrowL.setVisibility(View.VISIBLE);
            arrowR.setVisibility(View.VISIBLE);
            if(position == 0) {
                arrowL.setVisibility(View.GONE);
            }
            if(_pagerAdapter.getCount()-1 == position) {
                arrowR.setVisibility(View.GONE);
            }

            // Replays the short fade on every selection, including the forced call for page 0
            // after the start delay.
            blink(true);

            // If an id appears twice in the list, only the first of those pages to be selected
            // sends the open event.
            String msgid = msg_id_list.get(position);

            // log the open of each message only once
            if( ! msgLogSentIds.contains( msgid ) ){
                HiTracker.getInstance( getActivity() ).send( new MsgLogBuilder.MsgOpen( msgid ).build() );
                msgLogSentIds.add(msgid);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Public and created in onCreateView, so the delayed start task can call onPageSelected(0)
     * directly.
     */
    public ChangeListener changeListener;
    /**
     * Created in onCreateView with room for one entry per id; filled only by onPageSelected.
     */
    Set<String> msgLogSentIds;

    // endregion

}
