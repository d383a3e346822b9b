/*
 * Turns beacon sightings into map positions in place of GPS. Once activate registers it on the
 * default EventBus, an EventCodeSeen becomes a Location. The code is resolved to coordinates
 * through an LRU cache backed by the supplied converter, and the proximity sets the accuracy. The
 * result then goes to the map's listener. deactivate unregisters, drops the listener and empties
 * the cache, so a later activation resolves codes through the converter again.
 */
package eu.jalvirix.hiengage.vfd.maps.beaconprovider;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.LruCache;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;

public class BeaconProvider implements LocationSource {
    private static final String TAG = "BeaconProvider";
    OnLocationChangedListener onLocationChangedListener;
    float lastbearing = 0;
    Context cntx;
    BeaconLatLngCache beaconLatLngCache;
    private MsgLatLngConverter latLngConverter;
    private Location lastLocation;

    public BeaconProvider(Context cntx, @NonNull MsgLatLngConverter _latLngConverter) {
        this.cntx = cntx;
        this.latLngConverter = _latLngConverter;
        // At most 30 beacon codes keep their coordinates; the least recently used entry is evicted
        // first.
        beaconLatLngCache = new BeaconLatLngCache(30, latLngConverter);
    }

    Location generateLocation(String beaconCode, int proximity) {
        Location loco = new Location("Beacon Provider");

        // A cache miss calls the converter through create. If the converter returns null, get
        // returns null and reading latitude throws, which onEvent catches.
        LatLng ll = beaconLatLngCache.get(beaconCode);
        loco.setLatitude(ll.latitude);
        loco.setLongitude(ll.longitude);

        loco.setBearing(lastbearing);

        loco.setTime(System.currentTimeMillis());
        float rawAccuracy = getBeaconAccuracyInMetersFromIbeaconProximity(proximity);
        loco.setAccuracy(rawAccuracy);
        return loco;
    }

    /**
     * Grows the accuracy radius with the fix's age. For a 4 m fix taken 60 s ago, accuracyLose is
     * 60000/10000*0.1 = 0.6, giving 4.6 m. Radii above 20 m get accuracy 0; proximity 3 gives 50,
     * so it lands here. Fixes at least 1000 s old, where the loss reaches 10, also get 0. The
     * Location passed in is changed and returned.
     */
    Location degradeAccuracy(Location location) {


        float oldAccuracy = location.getAccuracy();

        long deltaMillis = System.currentTimeMillis() - location.getTime();
        if (deltaMillis > 0) Log.d(TAG, "deltaMillis " + deltaMillis);
        // 0.1m accuracy lost every 10 seconds
        float accuracyLose = (deltaMillis / 10000f) * .1f;

        if (oldAccuracy > 20) {
            //ignored
            location.setAccuracy(0);

        } else if (oldAccuracy > 0 && accuracyLose < 10) {
            location.setAccuracy(oldAccuracy + accuracyLose);
        } else {
            location.setAccuracy(0);
        }

        return location;
    }

    /**
     * @param iBeaconProximity 1-3
     * @return 0 if proximity is not valid
     */
    float getBeaconAccuracyInMetersFromIbeaconProximity(int iBeaconProximity) {
        float accuracyMeters;
        switch (iBeaconProximity) {
            case 1:
                accuracyMeters = 0.5f;
                break;
            case 2:
                accuracyMeters = 4f;
                break;
            case 3:
                accuracyMeters = 50f;
                break;
            default:
                accuracyMeters = 0f;
                break;
        }
        return accuracyMeters;
    }

    /**
     * EventBus calls this by its onEvent name while this object is registered. Any exception, from
     * a failed lookup or a missing listener, is caught and printed so it does not reach the code
     * that posted the event.
     */
    public void onEvent(EventCodeSeen codeSeen) {
        try {
            lastLocation = generateLocation(codeSeen.code, codeSeen.proximity);
            onLocationChangedListener.onLocationChanged(lastLocation);
            Log.d(TAG, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Registering before storing the listener means an event arriving in between finds a null
        // listener; onEvent catches the resulting exception.
        EventBus.getDefault().register(this);
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        EventBus.getDefault().unregister(this);
        onLocationChangedListener = null;
        beaconLatLngCache.evictAll();
    }

    public interface MsgLatLngConverter {
        LatLng getCoordinates(@NonNull String msgcode);
    }

    private static class BeaconLatLngCache extends LruCache<String, LatLng> {
        private MsgLatLngConverter latLngConverter;

        public BeaconLatLngCache(int maxSize, MsgLatLngConverter latLngConverter) {
            super(maxSize);
            this.latLngConverter = latLngConverter;
        }

        @Override
        protected LatLng create(String key) {
            return latLngConverter.getCoordinates(key);
        }
    }
}
