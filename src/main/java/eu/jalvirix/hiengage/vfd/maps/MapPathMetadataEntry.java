package eu.jalvirix.hiengage.vfd.maps;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One point of the visit path in a location's metadata ("path": [{"lat":..,"lon":..}, ...]), in
 * the order the path walks them.
 */
public class MapPathMetadataEntry {
    private static final int PATH_COLOR = Color.parseColor("#6fa7cd");
    private static final float PATH_WIDTH = 8f;

    public double lat, lon;

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * Removes the previous polylines and draws the points as one line. Returns the polylines now on
     * the map (none when there are no points), to be passed in as previous on the next draw.
     */
    public static ArrayList<Polyline> drawPath(GoogleMap map, List<MapPathMetadataEntry> points, List<Polyline> previous) {
        if (previous != null) {
            for (Polyline p : previous) {
                p.remove();
            }
        }
        ArrayList<Polyline> drawn = new ArrayList<>();
        if (points != null && !points.isEmpty()) {
            PolylineOptions line = new PolylineOptions().color(PATH_COLOR).width(PATH_WIDTH);
            for (MapPathMetadataEntry point : points) {
                line.add(point.getLatLng());
            }
            drawn.add(map.addPolyline(line));
        }
        return drawn;
    }
}
