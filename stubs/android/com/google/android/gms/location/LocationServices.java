// Stands in for Google Play services location: the location API entry points.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
