/*
 * Draws a set of message pins on a Google map and opens a detail screen from a tapped info window.
 * The setters must run before the map is ready, since initMap reads pinHolders, showRealMap and
 * locationName only once. initMap adds each marker, records its marker id against the message id
 * in markerId_msgId and centers on the pins' average position; StoreInfoWindowAdapter looks the
 * message up by marker id when it builds a window. The activity, when it implements
 * ModalFragmentManager, opens the store or POI detail.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;

import eu.jalvirix.hienegage.widget.infowindowclick.MapWrapperLayout;
import eu.jalvirix.hienegage.widget.infowindowclick.OnInfoWindowElemTouchListener;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.DuomoStoreMetadata2;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.interfaces.MCallback;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.maps.HardcodedMapsBounds;
import eu.jalvirix.hiengage.vfd.maps.MyTileProvider;
import eu.jalvirix.hiengage.vfd.utils.MapsHelper;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.viewholders.MapInfoContentsPinHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of the stores: one numbered pin per holder, the camera on their middle. A tap on a pin's
 * info window opens that store's detail (a POI detail when not set as the store).
 */
public class DuomoStoreMapMap extends Fragment {
    @LayoutRes
    private static final int LAYOUT = R.layout.duomo_store_map_map;
    @IdRes
    private static final int MAP_IN_LAYOUT = R.id.duomo_store_map_map_fragment;
    /**
     * Zoom level of the initial camera on the pins' center.
     */
    private static final float ZOOM = 16f;

    /**
     * Starts as an empty list, so without setPinHolders the map shows no pins and centers on the
     * store section's fixed center.
     */
    private Collection<DuomoStoreMetadata2.MSgHolder> pinHolders = new ArrayList<>();
    private boolean showRealMap;
    private boolean isstore;
    private String locationName;

    private GoogleMap mMap;
    private MapWrapperLayout mapWrapperLayout;
    private ModalFragmentManager modalFragmentManager;
    /**
     * Marker id to message id, filled in initMap, read by the info window adapter and cleared with
     * the view.
     */
    private final Map<String, String> markerId_msgId = new HashMap<>();

    public void setPinHolders(Collection<DuomoStoreMetadata2.MSgHolder> pinHolders) {
        this.pinHolders = pinHolders;
    }

    public void setShowRealMap(boolean showRealMap) {
        this.showRealMap = showRealMap;
    }

    public void setDuomoStore(boolean isStore) {
        isstore = isStore;
    }

    /** The info field name of the section, also the assets folder of its tiles. */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT, container, false);
        mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_wrapper_layout);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(MAP_IN_LAYOUT);
        // The map arrives asynchronously; until then mMap stays null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The callback can arrive after the view is gone.
                if (getActivity() != null && mapWrapperLayout != null) {
                    mMap = googleMap;
                    initMap(googleMap);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing removes markers and overlays; the id table is emptied too, since the next view
        // adds its markers again.
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
        markerId_msgId.clear();
        mapWrapperLayout = null;
        super.onDestroyView();
    }

    private void initMap(GoogleMap map) {
        mapWrapperLayout.init(map, Utils.getPixelsFromDp(getActivity(), 32));
        // Without the real map the base tiles are hidden, a white ground overlay covers the area
        // and tiles are read from the assets under locationName.
        if (!showRealMap) {
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            map.addGroundOverlay(MapsHelper.getWhiteBg(getActivity()));
            map.addTileOverlay(new TileOverlayOptions().tileProvider(new MyTileProvider(getResources().getAssets(), locationName)));
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Sums marker positions to average them, e.g. pins at (45.46, 9.18) and (45.48, 9.20) give
        // the center (45.47, 9.19).
        double lat = 0, lon = 0;
        for (DuomoStoreMetadata2.MSgHolder holder : pinHolders) {
            Marker marker = map.addMarker(holder.getMarker(getActivity()));
            markerId_msgId.put(marker.getId(), holder.getMsg().getId());
            lat += marker.getPosition().latitude;
            lon += marker.getPosition().longitude;
        }
        // With no pins the division would be by zero, so the store section's fixed center is used
        // instead.
        LatLng center = pinHolders.isEmpty() ? HardcodedMapsBounds.getCenterFor(LeftDrawerMenuItems.SECTION_STORE)
                : new LatLng(lat / pinHolders.size(), lon / pinHolders.size());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, ZOOM));
        map.setInfoWindowAdapter(new StoreInfoWindowAdapter());
    }

    /**
     * The store's image, title and description. The view of the marker shown last is kept, so
     * showing it again once its image has loaded does not build it anew.
     */
    private class StoreInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Id and view of the last built window; the cached view is returned while the same marker
         * is asked for again.
         */
        private String shownMarkerId;
        private View shownWindow;

        @Override
        public View getInfoWindow(final Marker marker) {
            // A different marker builds a new window; the same marker, asked again after
            // showInfoWindow from the holder's callback, reuses the filled view. Maps draws an
            // info window as a snapshot, so this redraw is what shows content that became ready
            // later.
            if (!marker.getId().equals(shownMarkerId)) {
                final String msgId = markerId_msgId.get(marker.getId());
                View window = getLayoutInflater(null).inflate(MapInfoContentsPinHolder.LAYOUT, null);
                try {
                    // The holder fills the window for msgId and calls back once its content is
                    // ready, re-showing the marker's window.
                    new MapInfoContentsPinHolder(window, msgId, new MCallback() {
                        @Override
                        public void onCallback() {
                            marker.showInfoWindow();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null lets Maps fall back to getInfoContents, which returns null
                    // too, so the default window is shown.
                    return null;
                }
                window.setOnTouchListener(new OnInfoWindowElemTouchListener(window) {
                    @Override
                    protected void onClickConfirmed(View v, Marker m) {
                        // Null when the activity does not implement ModalFragmentManager or after
                        // detach; the tap is then ignored.
                        if (modalFragmentManager == null) return;
                        if (isstore) {
                            modalFragmentManager.showStoreDetail(msgId, false);
                        } else {
                            modalFragmentManager.showPOIDetail(msgId);
                        }
                    }
                });
                mapWrapperLayout.setMarkerWithInfoWindow(marker, window);
                shownMarkerId = marker.getId();
                shownWindow = window;
            }
            return shownWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Not used while getInfoWindow returns a view, because Maps asks for contents only
            // when the whole window is null.
            return null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing ModalFragmentManager can open details from this map.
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
