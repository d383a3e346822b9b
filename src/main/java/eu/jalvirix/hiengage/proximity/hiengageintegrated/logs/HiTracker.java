/*
 * Collects LogEvents and uploads them in batches to the logging server. The shared instance reads
 * its limits, URL and enabled flag from ConstantsDecoder in init, then tries to send any rows
 * still stored. send writes each event through LogDataSource, then autodispatch decides whether to
 * upload, based on row count or time since the last timed upload. dispatch serializes the stored
 * events into the shared LogCapsule and posts them on one background thread at a time. Only after
 * the server confirms the upload are that many oldest rows deleted; rows written in the meantime
 * stay.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HttpsConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HiTracker {
    private static final String TAG = "HiTracker";
    private static final boolean DEBUG = true;

    private static HiTracker mInstance;
    private static final Object mLock = new Object();


    private Thread dispacherThread;

    /**
     * These defaults are replaced in init by the ConstantsDecoder values.
     */
    private int MAX_LOG_BEFORE_DISPATCH = 50;
    private int MIN_LOG_BEFORE_DISPATCH = 5;


    /**
     * This default is also replaced in init; DISPATCH_TIME_MILLIS is derived from it there.
     */
    private int DISPATCH_TIME_SEC = 500;                                      // seconds to dispatch the data on server
    private long DISPATCH_TIME_MILLIS;
    /**
     * Starting at 0 means the first autodispatch that misses the row limit still passes the time
     * check, since the gap from 0 is far larger than any interval.
     */
    private long last_dispatch_millis = 0;

    private LogDataSource source;
    private LogCapsule capsule = null;
    private String loggerUrl = null;
    private boolean isLogEnabled = true;
    private final String androidId;
    /**
     * The thread from the most recent write, kept so forceDispatch can wait for it.
     */
    private Thread senderThread = null;

    /**
     * Holding the lock during construction means concurrent first calls build only one tracker;
     * the context given on later calls is ignored.
     */
    public static HiTracker getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new HiTracker(context);
            }
            return mInstance;
        }
    }

    private Context cntx;

    private HiTracker(Context context) {
        cntx = context;
        // The device's ANDROID_ID is used in the default key that send builds for events that have
        // none.
        androidId = Settings.Secure.getString(cntx.getContentResolver(), Settings.Secure.ANDROID_ID);
        init();
    }

    private void init() {
        source = new LogDataSource(cntx);


        String versionName = "unknow";
        try {
            // Any failure to read the version leaves the text "unknow" in the capsule.
            versionName = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0).versionName;
        } catch (Exception e2) {

        }
        String app_name = ConstantsDecoder.APP_NAME;


        capsule = new LogCapsule(app_name, ConstantsDecoder.getUSER_ID(), versionName);

        loggerUrl = ConstantsDecoder.getURL();

        isLogEnabled = ConstantsDecoder.isENABLE_LOG();

        MAX_LOG_BEFORE_DISPATCH = ConstantsDecoder.MAX_LOGS;

        MIN_LOG_BEFORE_DISPATCH = ConstantsDecoder.MIN_LOGS;

        DISPATCH_TIME_SEC = ConstantsDecoder.DISPATCH_TIME_SEC;

        // Example: 500 s becomes 500,000 ms.
        DISPATCH_TIME_MILLIS = TimeUnit.SECONDS.toMillis(DISPATCH_TIME_SEC);

        // Sends rows left from earlier runs, but only when at least the minimum count is stored.
        dispatch(MIN_LOG_BEFORE_DISPATCH);
    }


    private void autodispatch() {
        // The test is strictly greater than; with a limit of 50, the 51st stored row triggers an
        // upload.
        if (source.countRows() > MAX_LOG_BEFORE_DISPATCH) {
            dispatch();

        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - last_dispatch_millis > DISPATCH_TIME_MILLIS) {

                // The timer is reset before dispatch runs, even if dispatch then finds too few
                // rows. The row-count path above never resets it.
                last_dispatch_millis = System.currentTimeMillis();
                dispatch();

            }
        }
    }

    public void send(LogEvent e) {
        // While logging is disabled, events are dropped without being stored.
        if (isLogEnabled == false) {
            if (DEBUG) Log.e(TAG, "HiTracker will not dispatch event: logs was disabled in config, to override this method call init(URL loggingServiceUrl , String appName,String clientId, String version) method or contact HiEngage  ");
            return;
        }


        if (capsule == null) {
            throw new RuntimeException(" call init(int res , String appName,String clientId, String version) before send");
        }

        // Example default key: "Android-" + androidId + "-" + type + "-" + msg. An existing key is
        // kept.
        if (e.key == null)
            e.key = "Android-" + androidId + "-" + e.type + "-" + e.msg;

        // write returns the thread doing the write; it is kept so forceDispatch can wait for it.
        senderThread = source.write(e);

        if (DEBUG) Log.d(TAG, "Sending event" + e.toJson());

        autodispatch();
    }


    /**
     * Waits up to one second for the last write thread, if it is still alive, then sends with no
     * minimum row count.
     */
    public void forceDispatch() {
        // A local copy is used because a concurrent send may replace the field.
        Thread send_t = senderThread;
        if (send_t != null && send_t.isAlive()) {
            try {
                // Waits at most 1000 ms; after that, the dispatch goes ahead whether or not the
                // write has finished.
                send_t.join(1000);
            } catch (InterruptedException e) {
                Log.wtf(TAG, "The writing thread is spinning for more than one second - very strange..", e);
            }
        }
        // A minimum of 0 passes the row check even with an empty table; an empty event list then
        // sends nothing.
        dispatch(0);
    }

    public void dispatch() {
        dispatch(MIN_LOG_BEFORE_DISPATCH);
    }


    //excute the dispatch on new thread if is not alredy running
    private void dispatch(int minLogs) {
        // if the dispatch was disabled in config do not send anything
        int rows_on_db = source.countRows();

        // The row count is checked before the enabled flag, so a disabled tracker returns here
        // without logging when too few rows are stored.
        if (rows_on_db < minLogs) {
            if (DEBUG) Log.d(TAG, "to fiew rows: source.countRows(): " + source.countRows());
            return;
        }
        if (isLogEnabled == false) {
            if (DEBUG) Log.e(TAG, "HiTracker will not dispatch event: logs was disabled in config, to override this method call init(URL loggingServiceUrl , String appName,String clientId, String version) method or contact HiEngage  ");
            return;
        }

        if (capsule == null) {
            throw new RuntimeException(" call init(int res , String appName,String clientId, String version) before dispatch");
        }


        // Only one upload runs at a time. A call made while one is running is skipped, and its
        // rows wait for a later dispatch.
        if (dispacherThread != null && dispacherThread.isAlive()) {
            if (DEBUG) Log.w(TAG, "dispacherThread already running");
            return;
        } else {
            // A null or empty result sends nothing and starts no thread.
            List<LogEvent> eventsSince = source.getEvents();
            if (eventsSince == null || eventsSince.size() < 1) {

            } else {
                // The capsule is shared, so each dispatch replaces its event list.
                capsule.events = eventsSince;

                // The payload is serialized here, before the thread starts, so later changes to
                // the capsule do not affect this upload.
                final String jsonOut = new Gson().toJson(capsule);
                // This count serves twice: the server must report at least this many processed,
                // and this many oldest rows are deleted.
                final int rowNumber = eventsSince.size();

                if (DEBUG) Log.d(TAG, "" + jsonOut);

                // A local copy is captured by the runnable so the thread posts to the URL read at
                // dispatch time.
                final String loggerUrl = this.loggerUrl;

                dispacherThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            boolean httpResult = sendHttpsPost(loggerUrl, jsonOut, rowNumber);
                            if (httpResult) {
                                // Rows are deleted only after the server confirms, and only the
                                // rows sent: events written meanwhile stay. On failure or
                                // exception they all stay for the next dispatch.
                                wipeLogs(rowNumber);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                dispacherThread.start();

            }
        }
    }

    private void wipeLogs(int sentRows) {
        // Deletes only the number of rows sent, starting from the oldest.
        source.deleteOldestRows(sentRows);
    }

    /**
     * @return return true if the data was sent and accepted without errors.
     * @throws MalformedURLException
     * @throws IOException
     */
    private boolean sendPost(String url, String json, int sentRowsNumber) throws MalformedURLException, IOException {
        // Uses a plain HttpURLConnection. It reads the body only on a 200 reply and checks it with
        // the same rules as sendHttpsPost.
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");

        conn.setDoOutput(true);
        conn.connect();

        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(json);
        wr.flush();
        wr.close();

        // Any status other than 200 is logged and returns false.
        if (conn.getResponseCode() == 200) {
            BufferedReader br = null;

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();

            final String response = sb.toString();
            if (DEBUG) Log.i(TAG, "Log server: 200 " + response);


            int processed = 0;
            int errors = 0;
            try {
                JSONObject jObject = new JSONObject(sb.toString());
                processed = jObject.getInt("processed");
                errors = jObject.getInt("errors");
            } catch (JSONException e) {
                Log.e(TAG, "ERROR processing server response - expected format {\"errors\":1,\"processed\":0}");
                e.printStackTrace();
                return false;
            }

            // Example: 12 rows sent and 10 processed gives false; 12 processed with 0 errors gives
            // true.
            if (processed < sentRowsNumber) {
                Log.e(TAG, "some logging parameter is wrong");
                return false;
            } else if (errors > 0) {
                Log.e(TAG, "the format of json is wrong");
                return false;
            } else {
                return true;
            }

        } else {
            Log.e(TAG, "NOT 200 " + conn.getResponseMessage());
        }
        return false;

    }

    /**
     * @return return true if the data was sent and accepted without errors.
     * @throws MalformedURLException
     * @throws IOException
     */
    private boolean sendHttpsPost(String url, String json, int sentRowsNumber) throws MalformedURLException, IOException {


        // A response that is not a JSON object with integer "processed" and "errors" fields ends
        // in the JSONException branch and returns false, so nothing is deleted.
        String response = HttpsConnector.doPost(url,
                json, "application/json", false);
        if (DEBUG) Log.i(TAG, "Log server: 200 " + response);

        // check the response to be sure that the data was sent correctly
        int processed = 0;
        int errors = 0;
        try {
            JSONObject jObject = new JSONObject(response);
            processed = jObject.getInt("processed");
            errors = jObject.getInt("errors");
        } catch (JSONException e) {
            Log.e(TAG, "ERROR processing server response - expected format {\"errors\":1,\"processed\":0}");
            e.printStackTrace();
            return false;
        }

        // The server must confirm at least as many events as were sent, and report no errors,
        // before the rows may be deleted.
        if (processed < sentRowsNumber) {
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
