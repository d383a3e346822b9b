/*
 * Builds a Google Maps ground overlay that stretches a single white-pixel bitmap over a fixed
 * latitude/longitude box, so that area is covered in white.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import eu.jalvirix.hiengage.vfd.R;

public class MapsHelper {

    // white ground overlay stretched over fixed bounds
    public static GroundOverlayOptions getWhiteBg(Context cntx) {
        Bitmap bMap = BitmapFactory.decodeResource(cntx.getResources(), R.drawable.white_pixel);
        // The box runs from latitude 30, longitude -3 to latitude 52, longitude 23. LatLngBounds
        // takes the south-west corner first and the north-east corner second.
        LatLngBounds newarkBounds = new LatLngBounds(
                new LatLng(30, -3),       // South west corner
                new LatLng(52, 23));  // North east corner


        GroundOverlayOptions newarkMap = new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bMap))
                .positionFromBounds(newarkBounds);
        return newarkMap;
    }

}
