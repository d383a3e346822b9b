package eu.jalvirix.hiengage.vfd.maps;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;

/**
 * Fixed camera settings of each location's experience map: its centre, the start view, how far
 * the camera may wander and how close it may zoom.
 */
public class HardcodedMapsBounds {
    /** Farther than this from the location's centre the camera is brought back. */
    private static final float MAX_DISTANCE_METERS = 500f;
    private static final int MAX_ZOOM = 20;
    private static final float INITIAL_ZOOM = 18f;

    /** The cathedral square; also the centre for ids without one of their own. */
    private static final LatLng DUOMO = new LatLng(45.46416, 9.19186);

    public static LatLng getCenterFor(int locationId) {
        switch (locationId) {
            case LeftDrawerMenuItems.SUBSECTION_LOCATION_MUSEUM:
                return new LatLng(45.46320, 9.19140);
            case LeftDrawerMenuItems.SUBSECTION_LOCATION_TERRAZZA:
                return new LatLng(45.46422, 9.19101);
            case LeftDrawerMenuItems.SUBSECTION_LOCATION_SQUARE:
                return new LatLng(45.46420, 9.19000);
            default:
                return DUOMO;
        }
    }

    public static CameraPosition getCameraPosition(int locationId) {
        return CameraPosition.builder().target(getCenterFor(locationId)).zoom(INITIAL_ZOOM).build();
    }

    public static CameraUpdate getInitialPosition(int locationId) {
        return CameraUpdateFactory.newCameraPosition(getCameraPosition(locationId));
    }

    public static boolean isTooFar(int locationId, LatLng target) {
        LatLng center = getCenterFor(locationId);
        float[] meters = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, target.latitude, target.longitude, meters);
        return meters[0] > MAX_DISTANCE_METERS;
    }

    public static int getMaxZoomLevel(int locationId) {
        return MAX_ZOOM;
    }
}
