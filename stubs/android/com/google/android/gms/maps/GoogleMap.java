// Stands in for Google Play services maps: keeps what is put on the map, its camera and listeners; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL, markerCount;
    private int[] padding = new int[4];
    private OnCameraChangeListener onCameraChange;
    private OnMapClickListener onMapClick;
    private OnMapLongClickListener onMapLongClick;
    private OnInfoWindowClickListener onInfoWindowClick;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private boolean renderingInfoWindow;
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void addGroundOverlay(GroundOverlayOptions options) {
        groundOverlays.add(options);
    }

    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        markers.clear();
        circles.clear();
        polylines.clear();
        groundOverlays.clear();
        tileOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once and tells the camera listener. */
    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (onCameraChange != null) onCameraChange.onCameraChange(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** No animation: the camera arrives at once and the callback finishes. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0, height = view != null ? view.getHeight() : 0;
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        // The centre is the middle of the view inside the padding, and the camera's tilt plays no
        // part, whereas the real map's projection takes tilt into account.
        return new Projection(camera, padding[0] + (width - padding[0] - padding[2]) / 2f,
                padding[1] + (height - padding[1] - padding[3]) / 2f, density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChange = listener;
    }

    /**
     * The click, long-click and info-window-click listeners are only kept; nothing here ever calls
     * them, whereas the real map calls them on user touches.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClick = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // What the map holds, for tests (the real map has no such getters).
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<GroundOverlayOptions> getGroundOverlays() {
        return groundOverlays;
    }

    public List<TileOverlayOptions> getTileOverlays() {
        return tileOverlays;
    }

    /** The shown info window's view, measured and laid out as the real map does before drawing it. */
    public View getInfoWindow() {
        return infoWindow;
    }

    // Used by Marker and Polyline.
    public void remove(Object shape) {
        if (shape == infoWindowMarker) hideInfoWindow(infoWindowMarker);
        markers.remove(shape);
        polylines.remove(shape);
    }

    /** The adapter's window, else its contents; a request made while the adapter builds the window is dropped. */
    public void showInfoWindow(Marker marker) {
        if (renderingInfoWindow) return;
        renderingInfoWindow = true;
        try {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) window = infoWindowAdapter.getInfoContents(marker);
            }
            // With no adapter, or with both adapter methods giving null, no view is kept, whereas
            // the real map shows its default window with title and snippet; the marker still
            // counts as shown.
            if (window != null) {
                window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            infoWindowMarker = marker;
            infoWindow = window;
        } finally {
            renderingInfoWindow = false;
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
