package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HttpsConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass that sends the collected beacon sightings
 * to the log server on a separate handler thread.
 */
public class BeaconSeenDispatcher extends IntentService {


    private static final String TAG = "BeaconSeenDispatcher";

    private boolean DEBUG = true;

    public BeaconSeenDispatcher() {
        super("BeaconSeenDispatcher");
    }

    public BeaconSeenDispatcher(String name) {
        super(name);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Nothing is posted while no beacon has been seen since the last confirmed send.
        if (!HiengageBeaconAliveLog.isLogToSend())
            return;

        ConstantsDecoder.getURL();
        String r = "";

        String json = HiengageBeaconAliveLog.createLogEvent(this).toJson();
        if (DEBUG)Log.d(TAG, json);
        // An empty string is treated as no response, and the list is kept for the next attempt.
        r = HttpsConnector.doPost(ConstantsDecoder.getURL(),
                json, "application/json", false);

        if (r.equals(""))
            return;

        // The list is cleared only after the server confirms. Otherwise sightings keep
        // accumulating and are sent again.
        if (checkResponse(r)) {
            HiengageBeaconAliveLog.clearList();
        }
    }

    /**
     * Accepts only a JSON body with processed >= 1 and errors == 0. Non-JSON or missing keys count
     * as failure. All beacons travel as one event, so one processed row is enough.
     */
    private boolean checkResponse(String str) {
        int processed = 0;
        int errors = 0;
        try {
            JSONObject jObject = new JSONObject(str);
            processed = jObject.getInt("processed");
            errors = jObject.getInt("errors");
        } catch (JSONException e) {
            Log.e(TAG, "ERROR processing server response - expected format {\"errors\":1,\"processed\":0}");
            if (DEBUG) e.printStackTrace();
            return false;
        }

        if (processed < 1) {
            Log.e(TAG, "some logging parameter is wrong");
            return false;
        } else if (errors > 0) {
            Log.e(TAG, "the format of json is wrong");
            return false;
        } else {
            return true;
        }

    }

}
