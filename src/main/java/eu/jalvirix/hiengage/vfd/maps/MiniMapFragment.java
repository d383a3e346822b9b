/*
 * Shows a small map with one titled marker. newInstance packs the position and name into the
 * fragment's arguments, and onCreate reads them back; when the map is ready it adds the marker and
 * moves the camera there at zoom 16.
 */
package eu.jalvirix.hiengage.vfd.maps;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Small map with one marker, titled with the location name, and the camera on it.
 */
public class MiniMapFragment extends WorkaroundMapFragment {
    private static final String ARG_LAT = "ARG_LAT";
    private static final String ARG_LON = "ARG_LON";
    private static final String ARG_NAME = "ARG_NAME";
    private static final float ZOOM = 16f;

    public static MiniMapFragment newInstance(LatLng position, String name) {
        MiniMapFragment fragment = new MiniMapFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_LAT, position.latitude);
        args.putDouble(ARG_LON, position.longitude);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values come only from the arguments, so the fragment must be built through
        // newInstance.
        final LatLng position = new LatLng(getArguments().getDouble(ARG_LAT), getArguments().getDouble(ARG_LON));
        final String name = getArguments().getString(ARG_NAME);
        // The marker and camera wait for the asynchronous map, and position and name are final so
        // the callback can use them.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.addMarker(new MarkerOptions().position(position).title(name));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
            }
        });
    }
}
