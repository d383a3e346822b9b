// Stands in for Google Play services location: keeps the geofences it is given and their PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();
    private PendingIntent pendingIntent;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list,
                                                           PendingIntent pi) {
        for (Geofence g : list)
            geofences.put(g.getRequestId(), g);
        pendingIntent = pi;
        return new PendingResult<Status>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pi) {
        if (pi != null && pi.equals(pendingIntent)) {
            geofences.clear();
            pendingIntent = null;
        }
        return new PendingResult<Status>(new Status(0));
    }

    /** The geofences kept, in the order they were first added. */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<Geofence>(geofences.values());
    }

    /** The PendingIntent the kept geofences report to. */
    public synchronized PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
