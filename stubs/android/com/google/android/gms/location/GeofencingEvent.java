// Stands in for Google Play services location: the transition a geofence broadcast carries.
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {
    /** The extra a geofence transition broadcast carries its transition in. */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";

    private final int transition;

    private GeofencingEvent(int transition) {
        this.transition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
