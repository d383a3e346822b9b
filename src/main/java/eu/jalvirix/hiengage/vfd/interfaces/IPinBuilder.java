/*
 * Deprecated contract for objects supplying a map pin's geographic coordinates.
 */
package eu.jalvirix.hiengage.vfd.interfaces;

import com.google.android.gms.maps.model.LatLng;

@Deprecated
public interface IPinBuilder {

    LatLng getLatLng();
}
