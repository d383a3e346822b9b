// Stands in for Google Play services maps: the map's control switches, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButton, compass, mapToolbar = true, zoomControls;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
