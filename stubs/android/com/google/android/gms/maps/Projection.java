// Stands in for Google Play services maps: screen points of the camera's Web Mercator view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final float centerX, centerY, density;

    Projection(CameraPosition camera, float centerX, float centerY, float density) {
        this.camera = camera;
        this.centerX = centerX;
        this.centerY = centerY;
        this.density = density;
    }

    /** 256 dp per tile at zoom 0, the camera target at the centre, turned by the bearing. */
    public Point toScreenLocation(LatLng location) {
        double scale = 256 * density * Math.pow(2, camera.zoom);
        double dx = (x(location) - x(camera.target)) * scale, dy = (y(location) - y(camera.target)) * scale;
        double b = Math.toRadians(camera.bearing);
        return new Point((int) Math.round(centerX + dx * Math.cos(b) + dy * Math.sin(b)),
                (int) Math.round(centerY - dx * Math.sin(b) + dy * Math.cos(b)));
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
