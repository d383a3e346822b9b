/*
 * Shows a location's POIs as a card list loaded by PoiMetadataHolderLoader. The loader is built
 * with the location id and the museumSHORTour flag, so whenever the flag changes, from the clock
 * icon or when the page becomes visible, the loader is restarted rather than reused.
 * onLoadFinished hands the list to the adapter and the counts to the toolbar; a card tap goes to
 * the activity and the map icon to the parent fragment.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.sandbox.PoiMetadataHolderLoader;
import eu.jalvirix.hiengage.vfd.utils.MuseumTourDurationHelper;
import eu.jalvirix.hiengage.vfd.views.LocationExperienceToolbar;

/**
 * List page of a location's experience, the twin of LocationSubsectionExperienceMap2: the POIs as
 * cards, visited/total in the toolbar, the map icon back to the map page, a card opens its detail.
 */
public class LocationSubsectionExperiencePoiList2 extends Fragment implements LoaderManager.LoaderCallbacks<PoiMetadataHolderLoader.Wrapper> {

    private static final String ARG_LOCATION_ID = "location_id";
    private static final int MAIN_LAYOUT = R.layout.location_subsection_experience;
    /**
     * The shared loader id; the loader lives in this fragment's own LoaderManager.
     */
    private final int loaderId = PoiMetadataHolderLoader.ID;

    private int locationId;
    /**
     * Stays false except at the museum location, where it is the inverse of the saved full-tour
     * choice.
     */
    private Boolean museumSHORTour = false;
    private LocationExperienceToolbar toolbar;
    private PoiListRecyclerAdapter2 adapter;
    private ModalFragmentManager modalFragmentManager;

    public static LocationSubsectionExperiencePoiList2 newInstance(int locationId) {
        LocationSubsectionExperiencePoiList2 fragment = new LocationSubsectionExperiencePoiList2();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationId = getArguments().getInt(ARG_LOCATION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MAIN_LAYOUT, container, false);
        if (locationId == LeftDrawerMenuItems.SUBSECTION_LOCATION_MUSEUM) {
            museumSHORTour = !MuseumTourDurationHelper.isTourFullOne(getActivity());
        }
        toolbar = (LocationExperienceToolbar) rootView.findViewById(R.id.location_subsection_toolbar);
        // Marks this page as the list one in the toolbar's list and map switch.
        toolbar.listIcon.setSelected(true);
        toolbar.mapIcon.setSelected(false);
        toolbar.setOnMspClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationContainerMainFragment parent = (LocationContainerMainFragment) getParentFragment();
                // With no parent fragment the tap does nothing.
                if (parent != null) {
                    parent.pageReloadRequest(5);
                }
            }
        });
        if (locationId == LeftDrawerMenuItems.SUBSECTION_LOCATION_MUSEUM) {
            // Only the museum location offers the tour-type choice.
            toolbar.setOnClockClickListener(new LocationExperienceToolbar.OnTourTypeSelected() {
                @Override
                public void onFullTourSelected(boolean isFullTour) {
                    museumSHORTour = !isFullTour;
                    // restartLoader drops the old loader, whose flag was fixed at creation, and
                    // builds a new one through onCreateLoader with the new value.
                    getLoaderManager().restartLoader(loaderId, null, LocationSubsectionExperiencePoiList2.this);
                }
            });
        }

        adapter = new PoiListRecyclerAdapter2();
        adapter.setOnItemClickListener(new PoiListRecyclerAdapter2.OnMsgClickListener() {
            @Override
            public void onClickMsgId(String id) {
                // The detail is opened by the activity stored in onAttach.
                modalFragmentManager.showPOIDetail(id);
            }
        });
        RecyclerView r = (RecyclerView) rootView.findViewById(R.id.location_subsection_experience_recycler);
        r.setAdapter(adapter);
        r.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reuses an existing loader with this id and redelivers its data, so a recreated view gets
        // the list without a new load.
        getLoaderManager().initLoader(loaderId, null, this);
        return rootView;
    }

    /**
     * As the map page: the tour type may have changed on another page (museum time, map clock),
     * so it is read again when the page is shown and the list reloads if it changed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before the fragment is attached, hence the activity check.
        if (getActivity() != null && isVisibleToUser) {
            if (locationId == LeftDrawerMenuItems.SUBSECTION_LOCATION_MUSEUM) {
                // Example: the list was loaded as full tour (prev false); the short tour was then
                // picked on the map page, so isTourFullOne now gives false, museumSHORTour becomes
                // true, differs from prev, and the loader restarts.
                Boolean prev = museumSHORTour;
                museumSHORTour = !MuseumTourDurationHelper.isTourFullOne(getActivity());
                // equals compares the boxed values, not the Boolean objects.
                if (!museumSHORTour.equals(prev)) {
                    getLoaderManager().restartLoader(loaderId, null, this);
                }
            }
            // The toolbar is null between onDestroyView and the next onCreateView.
            if (toolbar != null) {
                toolbar.listIcon.setSelected(true);
                toolbar.mapIcon.setSelected(false);
                toolbar.updateClockIcon();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The toolbar is released before the field is cleared, and the loader is destroyed so the
        // next view starts a fresh one.
        toolbar.destroy();
        toolbar = null;
        getLoaderManager().destroyLoader(loaderId);
        super.onDestroyView();
    }

    @Override
    public Loader<PoiMetadataHolderLoader.Wrapper> onCreateLoader(int id, Bundle args) {
        // The loader takes museumSHORTour at creation, which is why every flag change restarts it.
        return new PoiMetadataHolderLoader(getActivity(), locationId, museumSHORTour);
    }

    @Override
    public void onLoadFinished(Loader<PoiMetadataHolderLoader.Wrapper> loader, PoiMetadataHolderLoader.Wrapper data) {
        // The adapter receives the list even when it is null; the toolbar title is set only with a
        // list, from the wrapper's unvisited count and the list size.
        adapter.setPoiMetadata(data.list);
        if (toolbar != null && data.list != null) {
            toolbar.setTitle(data.unvisited, data.list.size());
        }
    }

    @Override
    public void onLoaderReset(Loader<PoiMetadataHolderLoader.Wrapper> loader) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a ModalFragmentManager activity the field stays null.
        if (activity instanceof ModalFragmentManager) {
            modalFragmentManager = (ModalFragmentManager) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        modalFragmentManager = null;
    }
}
