package eu.jalvirix.hiengage.proximity.hiengageintegrated.network;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;

/**
 * Keeps the device position as "latitude,longitude" in locationString (empty while unknown), for
 * the logs. Updates come from the network provider while started.
 */
public class HiEngageLocationManager {

    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;

    public static String locationString = "";
    private static LocationManager locationManager = null;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private static void setLocation(Location location) {
        if (location != null) {
            locationString = location.getLatitude() + "," + location.getLongitude();
        }
    }

    public static synchronized void startLocationUpdate(Context context) {
        stopLocationUpdate();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        getLocationString();
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                        listener, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            // no permission or no such provider: the position stays as it is
            Log.w(ConstantsDecoder.LOGTAG, "location updates not available " + e);
        }
    }

    public static synchronized void stopLocationUpdate() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (RuntimeException e) {
                Log.w(ConstantsDecoder.LOGTAG, "location updates not removed " + e);
            }
        }
    }

    /**
     * Refreshes locationString from the newest last known position of the enabled providers.
     */
    public static synchronized String getLocationString() {
        if (locationManager != null) {
            try {
                Location best = null;
                for (String provider : locationManager.getProviders(true)) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
                setLocation(best);
            } catch (RuntimeException e) {
                Log.w(ConstantsDecoder.LOGTAG, "last location not available " + e);
            }
        }
        return locationString;
    }
}
