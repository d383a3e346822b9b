/*
 * Gives shared access to the device's last known location through the fused location API, using
 * one GoogleApiClient owned by the instance. Creating the instance starts the connection.
 * getLastLocation returns a fix only while the client is connected and the fix is at most 30
 * minutes old; otherwise it returns null, and when the client is not connected it also starts a
 * reconnect. isFarFromAll and distanceTo both work from that fix. resultCb is told about
 * connection success or failure only if it has been set by the time the client reports.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.SimpleGeofence;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Singleton access to the last known device location through the fused location API.
 */
public class Locator {

    private static final String TAG = "Locator";
    /**
     * Created lazily on the first getInstance call; mLock guards the check and the creation.
     */
    private static Locator mInstance;
    private static final Object mLock = new Object();

    private GoogleApiClient gApiClient = null;
    private static final long TIMEOUT_IN_MINUTES = 30;
    /**
     * 30 minutes is 1,800,000 ms, the largest age a fix may have before getLastLocation treats it
     * as absent.
     */
    private static final long TIMEOUT_IN_MILLIS = TimeUnit.MINUTES.toMillis(TIMEOUT_IN_MINUTES);

    // Client code notified when the connection succeeds or fails
    ResultCallback<Status> resultCb = null;

    /**
     * The lock makes concurrent first calls create only one instance; the context given on any
     * later call is ignored.
     */
    public static Locator getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new Locator(context);
            }
            return mInstance;
        }
    }

    private Locator(Context context) {
        // Stored before connect runs, so getLastLocation can reconnect later without a caller's
        // context.
        cntx = context.getApplicationContext();
        connect(context);

    }

    private int mMyValue;

    public int getMyValue() {
        return mMyValue;
    }

    public void setMyValue(int i) {
        mMyValue = i;
    }


    /**
     * test all the given fences if the device distance is greater than their radius (false if there is an error, no location or no fence)
     */
    public boolean isFarFromAll(SimpleGeofence[] all_fences) {
        // A fence counts as near when the distance is below its radius plus the fix's accuracy,
        // and the first near fence ends the loop with false. A missing fix, a null array or any
        // exception also give false.
        try {
            Location me = this.getLastLocation();
            if (me == null)
                return false;

            Date date1 = new Date(me.getTime());

            if (all_fences == null)
                return false;

            for (SimpleGeofence geo : all_fences) {
                float radius = geo.getRadius();
                float distance = me.distanceTo(geo.toLocation());

                // Example: radius 100 m and accuracy 20 m give 120 m, so a distance of 110 m
                // counts as inside and the method returns false.
                float extRadius = radius + me.getAccuracy();

                if (distance < extRadius)
                    return false;
            }
            // An empty array passes the loop but returns false, so "far from all" needs at least
            // one fence.
            return all_fences.length > 0;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    /**
     * return the distance in meters
     */
    public float distanceTo(Location inl 	) {
        Location mLocation 	= getLastLocation();
        // -1 signals that no distance was computed because either location is missing; otherwise
        // the result is in meters.
        if (mLocation == null || inl==null)
            return -1;

        return inl.distanceTo(mLocation);
    }

    /**
     * return the last location found,  return null if not avaiable or too old (Threashod in time)
     */
    public Location getLastLocation() {
        Location mLocation = null;

        // A fix is read only from a connected client; any other state goes to the reconnect
        // branch.
        if (gApiClient != null && gApiClient.isConnected()) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(gApiClient);
            if (mLocation != null) {
                long locoTime = mLocation.getTime();
                long time_now = System.currentTimeMillis();
                // Example: a fix taken 31 minutes ago exceeds the limit and is returned as null.
                if (time_now - locoTime > TIMEOUT_IN_MILLIS) {
                    mLocation = null;
                }
            }

        }
        else {
            // Connecting is asynchronous, so this call still returns null; a later call can
            // succeed once onConnected has fired.
            connect(cntx);
            return null;
        }

        return mLocation;
    }

    public void setResultCb(ResultCallback<Status> cb) {
        resultCb = cb;
    }

    private Context cntx;
    private void connect(Context cntx) {
        // The client is built and its callbacks are registered only once; later calls reuse it.
        if (gApiClient == null) {
            gApiClient = new GoogleApiClient.Builder(cntx.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {


                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.i(TAG, "GoogleApiClient connected");
                            // Success is reported to resultCb as a Status with code 0.
                            if (resultCb != null)
                                resultCb.onResult(new Status(0));
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.e("requester", " google api ..connection suspended");
                        }

                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.w(TAG, "GoogleApiClient failed to conect");
                            // Failure is reported to resultCb as a Status with code 13.
                            if (resultCb != null)
                                resultCb.onResult(new Status(13));
                        }
                    }).build();
            gApiClient.connect();
        }

        // When the client already exists, this retries the connection if it is not connected.
        if (!gApiClient.isConnected()) {
            gApiClient.connect();
        }

    }



}
