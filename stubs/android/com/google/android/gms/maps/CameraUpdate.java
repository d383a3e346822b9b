// Stands in for Google Play services maps: a camera change; null parts keep the current value.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom, tilt, bearing;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition now) {
        return new CameraPosition(target != null ? target : now.target, zoom != null ? zoom : now.zoom,
                tilt != null ? tilt : now.tilt, bearing != null ? bearing : now.bearing);
    }
}
