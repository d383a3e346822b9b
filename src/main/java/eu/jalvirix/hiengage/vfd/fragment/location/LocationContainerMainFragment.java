/*
 * Hosts a location's subsections as seven pages in a ViewPager with a tab bar, all built for one
 * location id. The location and start tab come from the arguments, and update can switch both
 * later. Tab selections and pageReloadRequest both go through gotoPage, which resolves the
 * sentinel section 99 to a tutorial, museum or map page depending on first-time flags, then
 * reports a screen view to analytics. The adapter lives from onCreate to onDestroy, while the
 * pager and tab bar exist only between onCreateView and onDestroyView.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationSubsectionExperienceMap2;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationSubsectionExperiencePoiList2;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.MuseoHowManyTime;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.tutorial.ExperienceTutorialMain;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.logs.GAStrings;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

public class LocationContainerMainFragment extends Fragment {

    private static final boolean DEBUG = false;
    private static final String TAG = "LocContMainFrag";

    private static final int MAIN_LAYOUT = R.layout.location_container_main_fragment;


    private static final String
            ARG_LOCATION_TAB_INDEX = "location_tab_index",
            ARG_LOCATION_SECTION_ID = "location_section_id";

    /**
     * The location whose subsections the pages show. gotoPage reads it to pick the analytics name
     * and the museum special case for id 33.
     */
    private int locationSectionId = -1;
    private String mParam2;
    private SectionsPagerAdapter adapter;
    private ViewPager pager;
    private LocationTabs tabsBar;
    /**
     * Page to open when the view is created; update overwrites it.
     */
    int tabIndex;
    private View rootView;

    public static LocationContainerMainFragment newInstance(int locationSectionId, int tabIndex) {

        LocationContainerMainFragment fragment = new LocationContainerMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_SECTION_ID, locationSectionId);
        args.putInt(ARG_LOCATION_TAB_INDEX, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public LocationContainerMainFragment() {
        // Required empty public constructor

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        tabIndex = 5;
        // Defaults to 5, the experience map page, when the argument is absent.
        tabIndex = arguments.getInt(ARG_LOCATION_TAB_INDEX, 5);
        // Reads as 0 when the argument is absent.
        locationSectionId = arguments.getInt(ARG_LOCATION_SECTION_ID);

        // Created once per fragment instance and reused across view recreations; onDestroyView
        // only detaches it from the pager.
        adapter = new SectionsPagerAdapter(getChildFragmentManager(), locationSectionId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MAIN_LAYOUT, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.location_container_main_pager);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        tabsBar = (LocationTabs) rootView.findViewById(R.id.location_container_main_tabs);
        configTabBar();

        // Jumps without animation, then syncs the tab bar, which does not follow the pager on its
        // own.
        pager.setCurrentItem(tabIndex, false);
        tabsBar.select(tabIndex);

        return rootView;
    }


    public void update(int locationId) {
        update(locationId, 0);
    }


    /**
     * Because the adapter's getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
     * every page for the new location.
     */
    public void update(int locationId, final int subsection) {

        tabIndex = subsection;
        locationSectionId = locationId;
        // Kept in the arguments too, which onCreate reads when the instance is added again.
        getArguments().putInt(ARG_LOCATION_SECTION_ID, locationId);
        getArguments().putInt(ARG_LOCATION_TAB_INDEX, subsection);
        adapter.setLocationId(locationId);
        adapter.notifyDataSetChanged();
        // Posting defers the tab selection until after the pager has processed the data change;
        // the tab listener then routes it through gotoPage.
        pager.post(new Runnable() {
            @Override
            public void run() {
                tabsBar.select(subsection);
            }
        });
    }


    /**
     * Detaches the adapter and clears the tab listener, so neither keeps the destroyed views or
     * this fragment reachable.
     */
    @Override
    public void onDestroyView() {
        pager.setAdapter(null);
        pager = null;
        tabsBar.setOnTabSelectedListener(null);
        tabsBar.release();
        tabsBar = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // tabsBar is normally already null here, because onDestroyView released and cleared it.
        if (tabsBar != null) tabsBar.release();
        tabsBar = null;
        adapter = null;
        super.onDestroy();

    }


    void configTabBar() {

        // Exceptions from gotoPage are printed and swallowed, so a failing page switch does not
        // crash the tab click.
        tabsBar.setOnTabSelectedListener(new LocationTabs.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int selectedTab) {
                try {
                    gotoPage(selectedTab);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tabsBar.isExpo(false);

    }


    /**
     * The pager null check inside the runnable covers the view being destroyed between the post
     * and the run.
     */
    public void pageReloadRequest(final int section) {
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager != null) gotoPage(section);
            }
        });
    }


    /**
     * Only section 99 is remapped. A first-time "first_time_experience" flag gives 4, the
     * tutorial. Otherwise, for location 33, a first-time museum flag gives 3. Failing both, it
     * gives 5, the map. Because of short-circuiting, the museum flag is not even queried once the
     * first check has changed the section to 4. Any other section passes through with an empty
     * analytics tag.
     */
    void gotoPage(int section) {

        int locationId = locationSectionId;
        String analiticsTag = "";
        if (section == 99 && PrefsWrapper.isFirtTimeForFlag(getActivity(),"first_time_experience")) {
            section = 4;
            analiticsTag = "Tutorial Experience";
        }
        if (locationId == 33) {
            if (section == 99 && PrefsWrapper.isFirtTimeForFlag(getActivity(), "FIRST_TIME_TIME_SELECT_MUSEUM")) {
                section = 3;

                analiticsTag = "Tutorial Tour Museo";
            }
        }

        if (section == 99) {
            section = 5;
            analiticsTag = " Experience - Mappa";
        }
        if (section != pager.getCurrentItem()) {
        }
        pager.setCurrentItem(section, false);

        // The screen view pairs the name derived from the location id with the tag chosen above.
        String locationName = GAStrings.getGadTagForSection(locationId);

        GaSingleton.getInstance(getActivity()).sendScreenView(locationName, analiticsTag);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets the title through a static toolbar on the activity class, using the current
        // location id.
        MainActivityVFD.toolbar.setTitleBySection(locationSectionId);

    }


    /**
     * Builds pages for a single location id, which setLocationId changes.
     */
    private static class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        int locationId;

        /**
         * Returning null means the pager never restores earlier page fragments' states.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged,
         * so pages are rebuilt with the current locationId.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public SectionsPagerAdapter(FragmentManager fm, int locationId) {
            super(fm);
            this.locationId = locationId;
        }

        public void setLocationId(int locationId) {
            this.locationId = locationId;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragForSubSection(locationId, position);
        }

        @Override
        public int getCount() {
            // Positions 0 to 6, matching the numbered cases in getFragForSubSection.
            return 7;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Maps a position to its fragment: events, description, practical info, museum time
         * choice, experience tutorial, experience map, and point list. Only some of these receive
         * the location id. The default branch is not reached for positions 0 to 6.
         */
        public Fragment getFragForSubSection(int locationId, int section) {


            Fragment result;
            switch (section) {
                case 0://eventi
                    result = LocationSubsectionEventsFragment.newInstance(locationId);
                    break;
                case 1:
                    result = LocationSubsectionDescriptionFragment.newInstance(locationId);
                    break;
                case 2:
                    result = LocationSubsectionInfoPraticheFragment.newInstance(locationId, "");
                    break;
                case 3:
                    result = new MuseoHowManyTime();
                    break;
                case 4:  //intro for experience

                    result = new ExperienceTutorialMain();
                    break;
                case 5:  //experience mappa
                    result = null;
                    try {
                        result = LocationSubsectionExperienceMap2.newInstance(locationId,false);
                    } catch (Exception e) {
                    }
                    break;
                case 6://list

                    result = LocationSubsectionExperiencePoiList2.newInstance(locationId);
                    break;
                default:
                    result = LocationSubsectionEventsFragment.newInstance(locationId);
            }
            return result;
        }

    }




}
