package eu.jalvirix.hiengage.vfd.ar;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;

/**
 * Metadata of an "augmentedRealityPOI" message, parsed by Gson: the POI position, in the same
 * "coordinates" {x: latitude, y: longitude} form as PoiMetadata.
 */
public class ArMetadata {

    public PoiMetadata.Coordinates coordinates;

    /**
     * Throws when the metadata is missing or unparsable.
     */
    public static ArMetadata from(HiEngageMessage msg) {
        return new Gson().fromJson(msg.getMetadata(), ArMetadata.class);
    }

    /**
     * Initial great-circle bearing from origin to this POI, in degrees clockwise from north
     * (-180..180].
     */
    public float bearingFrom(LatLng origin) {
        LatLng to = coordinates.getLatLng();
        double lat1 = Math.toRadians(origin.latitude), lat2 = Math.toRadians(to.latitude);
        double dLon = Math.toRadians(to.longitude - origin.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
