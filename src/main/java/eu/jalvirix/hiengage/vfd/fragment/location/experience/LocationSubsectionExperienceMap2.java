/*
 * Shows a location's points of interest as grouped pins on a Google map and reacts to beacon codes
 * by highlighting the matching pin and zooming to it. onCreateView inflates the layout, builds the
 * toolbar, requests the map asynchronously and starts the PoiMetadataHolderLoader. onLoadFinished
 * turns the loader's result into crews of markers, draws the path and animates to the starting
 * camera; only then does mapIsArmed let beacon events through. Events from the two buses
 * registered in onCreate drive the rest: EventCodeSeen moves the pulsing ring and the preview
 * camera, and unlocking a message shown on the map restarts the loader so the markers are rebuilt.
 * onDestroyView releases the map, markers, polylines and the pulsing decorator.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlayOptions;

import eu.jalvirix.hienegage.widget.infowindowclick.MapWrapperLayout;
import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.events.EngageMessageLockStatusEvent;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.singletons.EngageMsgEventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;
import eu.jalvirix.hiengage.vfd.fragment.inappp.InAppPromtSimple;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.interfaces.BiFunctionalResult;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.interfaces.Result;
import eu.jalvirix.hiengage.vfd.maps.HardcodedMapsBounds;
import eu.jalvirix.hiengage.vfd.maps.MapPathMetadataEntry;
import eu.jalvirix.hiengage.vfd.maps.MyTileProvider;
import eu.jalvirix.hiengage.vfd.maps.decorators.PulsingLocation;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;
import eu.jalvirix.hiengage.vfd.sandbox.PinCrewTmp;
import eu.jalvirix.hiengage.vfd.sandbox.PoiMetadataHolderLoader;
import eu.jalvirix.hiengage.vfd.utils.MapsHelper;
import eu.jalvirix.hiengage.vfd.utils.MuseumTourDurationHelper;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.views.LocationExperienceToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Implements the loader callbacks itself, so every initLoader and restartLoader call passes this
 * fragment and the result comes back in onLoadFinished.
 */
public class LocationSubsectionExperienceMap2 extends Fragment implements LoaderManager.LoaderCallbacks<PoiMetadataHolderLoader.Wrapper> {
    private static final String TAG = "LocSubExpe2";
    private static final String ARG_LOCATION_ID = "ARG_0";
    private static final String ARG_SHOW_REAL_MAP = "ARG_1";
    private static final boolean DEBUG = false;
    /**
     * Static, so it is shared by every instance in the process. It becomes true only once a
     * purchase is confirmed, and after that the first-time prompt check is skipped.
     */
    private static boolean nagScreenEverSeen = false;
    @LayoutRes
    private static final int LAYOUT = R.layout.location_subsection_experience_container_with_map;

    private static final String MAP_FRAGMENT_TAG = "MAP_FRAGMENT_TAG";
    private int locationId;
    private boolean showRealMap;
    /**
     * When true, the normal base map is used even if the ARG_SHOW_REAL_MAP argument is false.
     */
    private boolean FORCE_REAL_MAP = false;
    @IdRes
    private int MAP_IN_LAYOUT = R.id.location_subsection_experience_map_fragment;
    /**
     * The same id is used by initLoader, restartLoader and destroyLoader, so all of them act on a
     * single loader.
     */
    private final int loaderId = PoiMetadataHolderLoader.ID;
    private SupportMapFragment mapFragment = null;
    private GoogleMap mMap;
    private LocationExperienceToolbar experienceToolbar;
    /**
     * Maps a message id to the marker of the crew that message belongs to. It is filled in
     * createSuperCoolTeam and read by the lock-status handler to decide whether a reload is
     * needed.
     */
    private Map<String, Marker> msgid_marker = new HashMap<>();
    /**
     * Holds the polylines from the last drawPath call; they are handed back to
     * MapPathMetadataEntry.drawPath on the next draw.
     */
    private ArrayList<Polyline> prevPath = null;
    private Collection<String> oldmsgId = new HashSet<>();
    /**
     * Null until onCreateView runs. For location 33 it is true when the helper reports that the
     * full tour is not chosen; for every other location it is false. onCreateLoader passes it to
     * the loader.
     */
    Boolean museumSHORTour = null;

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the system
     * recreates the fragment.
     */
    public static LocationSubsectionExperienceMap2 newInstance(int locationId, boolean showRealMap) {
        LocationSubsectionExperienceMap2 fragment = new LocationSubsectionExperienceMap2();
        Bundle args = new Bundle();
        args.putInt(ARG_LOCATION_ID, locationId);
        args.putBoolean(ARG_SHOW_REAL_MAP, showRealMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registrations are undone in onDestroy, not onDestroyView, so events can still arrive
        // while no view exists; the mapIsArmed flag guards against that.
        EngageMsgEventBus.getBus().register(this);
        EventBus.getDefault().register(this);
        locationId = getArguments().getInt(ARG_LOCATION_ID);
    }

    @Override
    public void onDestroy() {
        EngageMsgEventBus.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
        modalFragmentManager = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each release step is wrapped, and the outer try makes sure super.onDestroyView always
        // runs even if one step throws.
        try {
            parentFragment = null;

            msgid_marker.clear();

            // Cleared first, so a beacon event arriving after this point does not touch the map
            // that is being released.
            mapIsArmed = false;

            if (oldmsgId != null) {
                oldmsgId.clear();
            }
            oldmsgId = null;

            // Stays null if no load ever finished, because it is created only in
            // createSuperCoolTeam.
            if (crewId_marker_on_map != null) {
                for (Marker m : crewId_marker_on_map.values()) {
                    m.remove();
                }
                crewId_marker_on_map.clear();
            }

            if (prevPath != null) {
                for (Polyline p : prevPath) {
                    p.remove();
                }
                prevPath.clear();
                prevPath = null;
            }

            // Has its own try, so a failure while releasing the pulse animation does not skip
            // clearing the map and the child fragment.
            try {
                if (pulsing != null) {
                    pulsing.release();
                }
                pulsing = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mMap != null) {
                mMap.setOnInfoWindowClickListener(null);
                mMap.clear();
                mMap = null;
            }

            // The child map fragment is torn down by hand and nulled, so the next onCreateView
            // looks up the fresh one from the new layout.
            try {
                mapFragment.onDestroyView();
                mapFragment.onDestroy();
                mapFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (experienceToolbar != null) {
                experienceToolbar.destroy();
            }
            experienceToolbar = null;
            // Destroying the loader makes the next onCreateView start a new load instead of
            // reusing this one.
            getLoaderManager().destroyLoader(loaderId);
            rootView = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "");
        }
        super.onDestroyView();
    }

    LocationContainerMainFragment parentFragment;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LAYOUT, container, false);
        showRealMap = getArguments().getBoolean(ARG_SHOW_REAL_MAP);

        // The lookup happens only when the field is null, which is true on first creation and
        // after onDestroyView.
        if (mapFragment == null)
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(MAP_IN_LAYOUT);

        // Computed before initToolbar and before initLoader, because the clock listener and
        // onCreateLoader both read this flag.
        if (locationId == 33) {
            museumSHORTour = !MuseumTourDurationHelper.isTourFullOne(getActivity());
        } else {
            museumSHORTour = false;
        }
        initToolbar();
        initMap();

        // Started before the map is ready, so loading runs while the map is being set up.
        getLoaderManager().initLoader(loaderId, null, this);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        final FragmentActivity act = getActivity();
        if (getActivity() != null && isVisibleToUser) {
            showInappPromtIfAppropriate(act);
            if (locationId == 33) {
                Boolean prev = museumSHORTour;
                museumSHORTour = !MuseumTourDurationHelper.isTourFullOne(getActivity());
                if (!museumSHORTour.equals(prev)) {
                    getLoaderManager().restartLoader(loaderId, null, this);
                }
            } else {
                museumSHORTour = false;
            }
            // The toolbar is null between onDestroyView and the next onCreateView, so the icon
            // reset is skipped then.
            if (experienceToolbar != null) {
                experienceToolbar.mapIcon.setSelected(true);
                experienceToolbar.listIcon.setSelected(false);
                experienceToolbar.updateClockIcon();
            }
        }
    }

    /**
     * Created lazily. The first-time prompt and the info-window pre-click share it, and it is set
     * back to null after the prompt is shown, so the next check builds a new helper.
     */
    InAppHelper inappHelper;

    private void showInappPromtIfAppropriate(final FragmentActivity activity) {
        // Checks the purchase state only while the static flag is false and the preference helper
        // reports a first time for that key. The answer comes back asynchronously in onInfoReady.
        if (!nagScreenEverSeen && PrefsWrapper.isFirtTimeForFlag(getActivity(), "FIRST_TIME_INAPP_SCREEN")) {
            if (inappHelper == null) {
                inappHelper = new InAppHelper(activity);
            }
            inappHelper.getPurchaseInfo(new InAppHelper.OnInfoReady() {
                @Override
                public void onInfoReady(InAppHelper.Info info) {
                    if (info.purchased) {
                        nagScreenEverSeen = true;
                    } else {
                        InAppPromtSimple dia = new InAppPromtSimple();
                        dia.show(activity.getSupportFragmentManager(), "nag");
                        inappHelper = null;
                    }
                }
            });
        }
    }

    private void initToolbar() {
        // A plain cast: it throws ClassCastException here if the parent fragment is a different
        // type. It is null when there is no parent fragment.
        parentFragment = ((LocationContainerMainFragment) getParentFragment());
        experienceToolbar = (LocationExperienceToolbar) rootView.findViewById(R.id.location_subsection_toolbar);
        experienceToolbar.mapIcon.setSelected(true);
        experienceToolbar.listIcon.setSelected(false);
        // A tap on the list icon asks the parent container to reload, passing 6 to
        // pageReloadRequest.
        experienceToolbar.setOnListClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (parentFragment != null) {
                        parentFragment.pageReloadRequest(6);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
        // Only location 33 gets a tour selector. Choosing a tour stores the opposite flag (a long
        // tour gives false) and restarts the loader, so onCreateLoader builds a new loader with
        // that flag.
        if (locationId == 33) {
            experienceToolbar.setOnClockClickListener(new LocationExperienceToolbar.OnTourTypeSelected() {
                @Override
                public void onFullTourSelected(boolean longTour) {
                    museumSHORTour = !longTour;
                    getLoaderManager().restartLoader(loaderId, null, LocationSubsectionExperienceMap2.this);
                }
            });
        }
    }

    void initMap() {
        // The callback runs later on the main thread. The fragment may have been detached by then,
        // so nothing is done without an activity.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (getActivity() != null) {
                    // Assigned before initMap(GoogleMap), because that method adds the tile
                    // overlay through mMap and the camera listener checks mMap.
                    mMap = googleMap;

                    initMap(googleMap);

                    getLoaderManager().initLoader(loaderId, null, LocationSubsectionExperienceMap2.this);
                    Log.v(TAG, "initialize loader");
                }
            }
        });

    }

    @Override
    public Loader<PoiMetadataHolderLoader.Wrapper> onCreateLoader(int id, Bundle args) {
        PoiMetadataHolderLoader loader = null;
        try {
            loader = new PoiMetadataHolderLoader(getActivity(), locationId, museumSHORTour);
        } catch (Exception e) {
        }
        return loader;
    }


    @Override
    public void onLoaderReset(Loader<PoiMetadataHolderLoader.Wrapper> loader) {
        Log.v(TAG, "onLoaderReset");
    }

    @Override
    public void onLoadFinished(Loader<PoiMetadataHolderLoader.Wrapper> loader, PoiMetadataHolderLoader.Wrapper data) {
        // Without the map yet, initLoader in onMapReady delivers the data again.
        if (getActivity() != null && mMap != null) {
            // Reset so the first beacon after a reload is never treated as a repeat of the
            // previous code.
            lastSeenCode = "";

            // Markers, path and title are each guarded separately, so, for example, a failing
            // drawPath still lets the camera move and the map become armed.
            try {
                createSuperCoolTeam(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                drawPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                experienceToolbar.setTitle(data.unvisited, data.list.size());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // move the map to the correct position
            CameraUpdate initialPosition = HardcodedMapsBounds.getInitialPosition(locationId);
            // Beacon events are ignored until the camera animation finishes or is cancelled. If
            // the location has no initial position, the map is armed at once.
            if (initialPosition != null) {
                mMap.animateCamera(initialPosition, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mapIsArmed = true;
                    }

                    @Override
                    public void onCancel() {
                        mapIsArmed = true;
                    }
                });
            } else {
                mapIsArmed = true;
            }
        }
    }

    /**
     * Keyed by crew_index. Markers are reused across reloads and are only hidden, never removed,
     * when a crew is absent from a later load.
     */
    Map<Integer, Marker> crewId_marker_on_map;
    PinCrewTmp.Team pincrewTeam;
    PinCrewTmp.CrewInfoWindowAdapter crewInfoWindowAdapter;

    /**
     * Builds the crew grouping for the new data, creates or reuses one marker per crew, refreshes
     * the info-window mapping, and then shows only the markers of the current crews. For example,
     * if the last load had crews 1, 2 and 3 and this one has 1 and 3, marker 2 is hidden while
     * markers 1 and 3 get fresh icons and stay visible.
     */
    private void createSuperCoolTeam(PoiMetadataHolderLoader.Wrapper data) {

        if (crewId_marker_on_map == null) {
            crewId_marker_on_map = new HashMap<>();
        }

        pincrewTeam = new PinCrewTmp.Team(locationId, data);

        Map<Integer, PinCrewTmp.Crew> crews = pincrewTeam.crews;

        // When the only crew is the temporary one under key 0 (no POI names a crew), it is split
        // into one crew per member, keyed by the member's metadata index, and removed, so every
        // pin gets its own marker. A single named crew stays one pin.
        if (crews.size() == 1 && crews.containsKey(PinCrewTmp.Crew.UNDEFINED)) {
            //Create group from single item
            // The codes are pointed at the new crews, as they pointed at the removed one.
            pincrewTeam.codes_crew_index.clear();
            // Each member's metadata index becomes its crew key. If two members share an index,
            // the later crew replaces the earlier one in the map.
            for (PoiMetadata.MSgHolder holder : crews.get(0).getMembers()) {
                int holder_index = holder.getMetadata().index;
                PinCrewTmp.Crew sigleItemCrew = new PinCrewTmp.Crew(holder);
                crews.put(holder_index, sigleItemCrew);
                for (String code : holder.getMsg().getCodes()) {
                    if (!pincrewTeam.codes_crew_index.containsKey(code))
                        pincrewTeam.codes_crew_index.put(code, new ArrayList<Integer>());
                    // For example, a member with index 4 and codes A and B leaves both A and B
                    // mapped to the list [4].
                    pincrewTeam.codes_crew_index.get(code).add(holder_index);
                }
            }
            //remove temporary crew
            crews.remove(0);
        }

        // Maps a marker id to its crew index. The info-window adapter uses it to find the crew of
        // a tapped marker.
        Map<String, Integer> marker_crewid = new HashMap<>();
        for (Map.Entry<Integer, PinCrewTmp.Crew> entry : crews.entrySet()) {
            PinCrewTmp.Crew crew = entry.getValue();
            int crewId = crew.crew_index;
            // A marker is created only for a crew index not seen before. An existing marker is
            // made visible and given the crew's current pin icon, for example after it has been
            // visited.
            Marker newMarker = crewId_marker_on_map.get(crewId);
            if (newMarker == null) {
                MarkerOptions marOpts = crew.getMarkerOpts(getActivity());
                newMarker = mMap.addMarker(marOpts);
                crewId_marker_on_map.put(crewId, newMarker);
            } else {
                newMarker.setVisible(true);
                newMarker.setIcon(crew.getPinIcon(getActivity()));
            }
            marker_crewid.put(newMarker.getId(), crew.crew_index);
            for (PoiMetadata.MSgHolder member : crew.getMembers()) {
                msgid_marker.put(member.getMsg().getId(), newMarker);
            }
        }

        // The adapter was built in setInfoAdapter with whatever team existed then (null before the
        // first load), so the current team and marker mapping are pushed to it here.
        crewInfoWindowAdapter.updateAssociation(pincrewTeam, marker_crewid);

        // Hiding every marker and then showing only those listed in marker_crewid removes crews of
        // earlier loads from view.
        for (Marker m : crewId_marker_on_map.values()) {
            m.setVisible(false);
        }


        for (Integer i : marker_crewid.values()) {
            Marker m = crewId_marker_on_map.get(i);
            m.setVisible(true);
        }
    }

    /**
     * Created on the first armed beacon event. Its finish callback puts the last highlighted
     * marker's stored icon back.
     */
    PulsingLocation pulsing;

    String lastSeenCode = "";


    /**
     * The greenrobot EventBus naming convention delivers this on the main thread. The handler
     * tells the team about the code, then either only refreshes the pulse for a repeated code
     * during preview, or moves the highlight and the preview camera to the first crew for the
     * code.
     */
    public void onEventMainThread(EventCodeSeen beaconSeen) {
        if (mapIsArmed) {
            if (pulsing == null) {
                pulsing = new PulsingLocation(mMap);
                pulsing.setOnGlobalAnimationFinish(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lastMarker.restore();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            try {
                if (pincrewTeam != null) {
                    pincrewTeam.iSeeBeacon(beaconSeen.code);
                }

                String arrivedCode = beaconSeen.code;
                // A repeat of the same code while the preview is active only calls
                // pulsing.update(null, -1.0); the pin and camera are left alone. The same code
                // after the preview has ended takes the full path again.
                if (lastSeenCode.equals(arrivedCode) && isPreviewMode) {
                    //anti-flooding measure
                    lastSeenCode = arrivedCode;
                    pulsing.update(null, -1.0);
                } else {
                    lastSeenCode = arrivedCode;
                    PinCrewTmp.Crew firstCrewForCode = pincrewTeam.getFirstCrewForCode(arrivedCode);
                    if (firstCrewForCode != null) {
                        Marker tmpmarker = crewId_marker_on_map.get(firstCrewForCode.crew_index);
                        // A hidden marker belongs to a crew that is not in the current load, so a
                        // code matching it changes nothing.
                        boolean visible = tmpmarker.isVisible();
                        if (visible) {
                            pulsing.update(tmpmarker.getPosition(), hardcodedRange);
                            updateLocationPin(firstCrewForCode);
                            // exitEditMode clears isPreviewMode first, so enableEditMode passes
                            // its guard and moves the camera to the new crew even while a preview
                            // is already showing.
                            exitEditMode();
                            enableEditMode(firstCrewForCode);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the previously highlighted marker back to its stored icon and closes its info window,
     * then gives this crew's marker the "here" icon. The stored icon is the visited one, so after
     * A and then B are seen, A shows visited and B shows here.
     */
    private void updateLocationPin(PinCrewTmp.Crew crew) {
        if (crew != null) {
            Context cntx = getActivity();
            if (cntx != null) {
                Marker actualMarker = crewId_marker_on_map.get(crew.crew_index);
                BitmapDescriptor here = crew.getHerePinIcon(getActivity());
                BitmapDescriptor orig = crew.getVisitedPinIcon(getActivity());
                if (lastMarker == null) {
                    lastMarker = new LastMarkerHolder(actualMarker, orig, crew.crew_index);
                } else {
                    lastMarker.restore();
                    lastMarker.lastMarker.hideInfoWindow();
                    lastMarker.update(actualMarker, orig, crew.crew_index);
                }
                actualMarker.setIcon(here);
            }
        }
    }

    private LatLng getLatLngCorrection(LatLng target, LatLngBounds BOUNDS) {
        double latitude = 0.0, longitude = 0.0;

        if (target.latitude > BOUNDS.southwest.latitude) {
            latitude = BOUNDS.northeast.latitude;
        }

        if (target.latitude < BOUNDS.northeast.latitude) {
            latitude = BOUNDS.southwest.latitude;
        }

        if (target.longitude > BOUNDS.southwest.longitude) {
            longitude = BOUNDS.northeast.longitude;
        }

        if (target.longitude < BOUNDS.northeast.longitude) {
            longitude = BOUNDS.southwest.longitude;
        }
        return new LatLng(latitude, longitude);
    }

    LatLng lastBeaconCooedinates = null;
    /**
     * Passed to pulsing.update together with the marker position whenever a new crew is
     * highlighted.
     */
    double hardcodedRange = 10.0;
    /**
     * False until the first camera move after a load ends, and false again from onDestroyView.
     * Beacon events do nothing while it is false.
     */
    boolean mapIsArmed = false;
    LastMarkerHolder lastMarker;


    LatLngBounds my_bounds = null;
    LatLngBounds my_outerBounds = null;

    /**
     * Rounds half up to whole pixels: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5 px, and 0 dp
     * gives 0.
     */
    public static int convertDpToPixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int smallBoundsOffset = 100;
    private int bigBoundsOffset = 100;
    /**
     * True while the camera is zoomed to a beacon's crew. It is cleared by a map tap, by the next
     * new crew, or by a cancelled preview animation.
     */
    private boolean isPreviewMode = false;

    MapWrapperLayout mapWrapperLayout;
    /**
     * Set in onAttach only if the activity implements the interface. The info-window adapter
     * receives whatever value it has when the map becomes ready, which may be null.
     */
    ModalFragmentManager modalFragmentManager;

    /**
     * Sets up the map once: the wrapper layout, a starting camera, camera limits, padding, UI
     * controls, either the custom tiles or the normal base map, and the info-window adapter.
     */
    private void initMap(GoogleMap map) {
        if (map != null) {

            mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_wrapper_layout);
            mapWrapperLayout.init(map, Utils.getPixelsFromDp(getActivity(), 32));

            bigBoundsOffset = convertDpToPixel(getActivity(), 0);
            smallBoundsOffset = convertDpToPixel(getActivity(), 50);
            // A fixed starting view at zoom 18. onLoadFinished later animates to the per-location
            // position when one exists.
            CameraUpdate camupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(45.462581939271660,
                    9.190991520881653), 18);
            map.moveCamera(camupdate);
            // Pulls the camera back after each change: a target that is too far is recentred, a
            // zoom below 17 is raised to 17, and a zoom above the location's maximum is lowered to
            // it. For example, zoom 16.2 animates to 17, and zoom 20 with a maximum of 19 animates
            // to 19. Each correction fires this listener again, and the new position then passes.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                private LatLng last_good_pt = null;

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try {
                        if (mMap != null) {
                            boolean error = false;
                            LatLng target = cameraPosition.target;
                            if (HardcodedMapsBounds.isTooFar(locationId, target)) {
                                LatLng recenter = HardcodedMapsBounds.getCenterFor(locationId);
                                map.animateCamera(CameraUpdateFactory.newLatLng(recenter));
                            }

                            float maxZoom = 17f;
                            if (cameraPosition.zoom < maxZoom) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
                                error = true;
                            }


                            int maxZoomX = HardcodedMapsBounds.getMaxZoomLevel(locationId);
                            if (cameraPosition.zoom > maxZoomX) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(maxZoomX));
                            }
                            if (!error) {
                                last_good_pt = target;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The padding is in pixels, not dp, so the clear band at the top changes physical size
            // with screen density.
            map.setPadding(0, 150, 0, 0);

            UiSettings settings = map.getUiSettings();
            settings.setMyLocationButtonEnabled(true);
            settings.setCompassEnabled(true);
            settings.setMapToolbarEnabled(false);
            settings.setZoomControlsEnabled(true);

            // Without a real map, the base map is switched off, a white ground overlay covers the
            // area, and tiles are drawn from the app's assets, chosen by the location's info field
            // name.
            if (!showRealMap && !FORCE_REAL_MAP) {
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                try {
                    GroundOverlayOptions gol = MapsHelper.getWhiteBg(getActivity());
                    map.addGroundOverlay(gol);
                    mMap.addTileOverlay(new TileOverlayOptions().tileProvider(
                            new MyTileProvider(getResources().getAssets(), LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId)))
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            setInfoAdapter(map, null);
        }

    }

    private boolean isstore;

    public void setDuomoStore(boolean isStore) {
        isstore = isStore;
    }

    /**
     * Installs the crew info-window adapter and a pre-click check. A tap continues only when the
     * purchase info says purchased or visited; otherwise the prompt is shown and the result
     * callback is not called, so the tap goes no further.
     */
    void setInfoAdapter(GoogleMap map, Context cntx) {
        crewInfoWindowAdapter = new PinCrewTmp.CrewInfoWindowAdapter(modalFragmentManager,
                getLayoutInflater(null), pincrewTeam, mapWrapperLayout);

        crewInfoWindowAdapter.setPreClickAction(new BiFunctionalResult<Boolean, View, Marker>() {
            @Override
            public void apply(View parent, Marker markerClicked, final Result<Boolean> result) {
                if (inappHelper == null) {
                    inappHelper = new InAppHelper(getActivity());
                }
                inappHelper.getPurchaseInfo(new InAppHelper.OnInfoReady() {
                    @Override
                    public void onInfoReady(InAppHelper.Info info) {
                        if (info.purchased || info.visited) {
                            result.onResult(null, Boolean.TRUE);
                        } else {
                            try {
                                InAppPromtSimple nag = new InAppPromtSimple();
                                nag.show(getFragmentManager(), "nag again");
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d(TAG, "onInfoReady ");
                    }
                });
            }
        });
        map.setInfoWindowAdapter(crewInfoWindowAdapter);
    }

    /**
     * Uses the Activity overload of onAttach. A non-matching activity leaves the field null.
     */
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


    /**
     * Only an unlock of a message that some marker currently shows triggers a reload. Locking, or
     * unlocking an id not on the map, is ignored.
     */
    public void onEvent(EngageMessageLockStatusEvent e) {
        String msgId = e.id;
        if (!e.isLocked && msgid_marker.keySet().contains(msgId)) {
            getLoaderManager().restartLoader(loaderId, null, LocationSubsectionExperienceMap2.this);
        }
    }

    /**
     * Remembers one marker and the icon to put back on it. update reuses the same holder for the
     * next highlighted marker.
     */
    private static class LastMarkerHolder {
        public LastMarkerHolder(Marker lastMarker, BitmapDescriptor lastMarkerIcon, int crew_index) {
            this.lastMarker = lastMarker;
            this.lastMarkerIcon = lastMarkerIcon;
            this.crew_index = crew_index;
        }

        Marker lastMarker = null;
        BitmapDescriptor lastMarkerIcon = null;
        int crew_index;

        /**
         * Exceptions are caught and printed, so callers such as the pulse finish callback always
         * continue.
         */
        public void restore() {
            try {
                lastMarker.setIcon(lastMarkerIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void update(Marker lastMarker, BitmapDescriptor lastMarkerIcon, int crew_index) {
            this.lastMarker = lastMarker;
            this.lastMarkerIcon = lastMarkerIcon;
            this.crew_index = crew_index;
        }
    }

    float lastMapZoom = 0f;
    boolean cameraMotionComplete = true;

    /**
     * Acts only when no preview is active. It zooms to the crew's coordinate at zoom 19 with the
     * location's configured bearing. If the animation is cancelled, for example by another camera
     * move, the preview ends. A tap anywhere on the map also ends it.
     */
    private void enableEditMode(PinCrewTmp.Crew crew) {
        if (!isPreviewMode) {
            isPreviewMode = true;
            lastMapZoom = mMap.getCameraPosition().zoom;
            float bearing = HardcodedMapsBounds.getCameraPosition(locationId).bearing;
            CameraPosition camerapos = CameraPosition.builder()
                    .target(crew.cordinate)
                    .bearing(bearing)
                    .zoom(19)
                    .build();
            cameraMotionComplete = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camerapos), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraMotionComplete = true;
                }

                @Override
                public void onCancel() {
                    isPreviewMode = false;
                    cameraMotionComplete = true;
                }
            });
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mMap.setOnMapLongClickListener(null);
                    exitEditMode();
                }
            });
        }
    }

    /**
     * Only clears the flag and the tap listener; the camera stays where the preview left it.
     */
    void exitEditMode() {
        isPreviewMode = false;
        mMap.setOnMapClickListener(null);
        isPreviewMode = false;
    }

    /**
     * Takes the first message id in the "locations" category with this location's info field,
     * reads its path points and draws them. An empty id list makes get(0) throw, which
     * onLoadFinished catches. The returned polylines are kept and handed back on the next draw.
     */
    private void drawPath() throws Exception {
        DbMesgHandler dbh = DbMesgHandler.getInstance(getActivity());
        String infoField = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
        String msgId = dbh.getMessagesIDByCathegoryAndInfo("locations", infoField).get(0);
        HiEngageMessage locationMessage = dbh.getMessageByID(msgId);
        InfoPraticheMetadata locationMetadata = InfoPraticheMetadata.from(locationMessage);
        ArrayList<MapPathMetadataEntry> pathPoints = locationMetadata.pathPoints;
        prevPath = MapPathMetadataEntry.drawPath(mMap, pathPoints, prevPath);
    }
}
