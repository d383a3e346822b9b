/*
 * Sends message lifecycle events to Google Analytics through a single shared instance.
 * startTracking creates that instance on its first call, under a lock, and later calls return the
 * same instance. Creating it sets up the tracker and registers a preference listener that switches
 * the Analytics opt-out. All state is static. trackMessageEvent drops repeats of the previous
 * event, then sends an event hit when analytics is enabled and a tracker exists. stopTracking and
 * dispatch send any hits that are still queued.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsNetwork;

public class HiEngageMessageTracker {



    public static final String MESSAGE_DELIVERED = "MESSAGE_DELIVERED";
    public static final String MESSAGE_SEEN = "MESSAGE_SEEN";
    public static final String MESSAGE_DELETED = "MESSAGE_DELETED";
    public static final String ERROR = "ERROR";
    /**
     * When the preference with this key changes, the Analytics opt-out is set to its boolean
     * value, with false as the default.
     */
    protected static final Object TRACKING_PREF_KEY = "TrackingPreferenceKey";
    private static final int GA_LOG_VERBOSITY = 1;
    private static final boolean GA_IS_DRY_RUN = false;
    private static final Object mLock = new Object();
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private static HiEngageMessageTracker mHiEngageMesageTracker;
    private static Context appContext;
    private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private static LogMessageEvent lastEvent = null;
    /**
     * Hits queued locally are sent every second.
     */
    private static int GA_DISPATCH_PERIOD = 1;

    private HiEngageMessageTracker(Context con, String GA_PROPERTY_ID) {

        // Get the GoogleAnalytics singleton. Note that the SDK uses
        // the application context to avoid leaking the current context.
        mGa = GoogleAnalytics.getInstance(con);
        if (mGa != null) {
            mTracker = mGa.newTracker(GA_PROPERTY_ID);
            // It can be useful to send the local hits more often for debugging.
            mGa.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
            mGa.setDryRun(GA_IS_DRY_RUN);
            mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
        }

        appContext = con;
        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(con);
        // The listener is kept in a static field because SharedPreferences holds its listeners
        // only weakly; an unreferenced listener could be collected and stop firing.
        userPrefs.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Check to see if the Google Analytics opt-out setting changed.
                if (key.equals(TRACKING_PREF_KEY)) {
                    // Get the Google Analytics singleton and set the app opt-out value
                    // accordingly.
                    GoogleAnalytics.getInstance(con)
                            .setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        });
    }


    /**
     * An event with the same type and message id as the last one kept, and no more than two
     * minutes after it, is dropped. Example: MESSAGE_SEEN for one message at 0 s and again at 90 s
     * sends once; a third at 200 s is sent. lastEvent changes even when analytics is disabled.
     */
    public void trackMessageEvent(String event, HiEngageMessage msg, Context con) {
        LogMessageEvent newEvent = new LogMessageEvent(event, msg);
        if (lastEvent != null && !lastEvent.isDifferent(newEvent)) {
            return;
        }
        lastEvent = newEvent;


        if (ConstantsNetwork.isAnalyticsEnabled()) {
            //Send Google Analytics
            if (mTracker != null) {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(newEvent.toString())
                        .setAction(event)
                        .setLabel(msg.getMsg_typeAsString())
                        .setValue(1)
                        .build());

            }
        }
    }


    public void stopTracking(Context context) {
            dispatch(context);
    }

    public static HiEngageMessageTracker startTracking(Context context, String GA_PROPERTY_ID) {
        // The lock makes sure that two threads calling at the same time create only one instance.
        // The arguments of every later call are ignored.
        synchronized (mLock) {
            if(mHiEngageMesageTracker==null)
            mHiEngageMesageTracker = new HiEngageMessageTracker(context, GA_PROPERTY_ID);
            return mHiEngageMesageTracker;
        }
    }

    public static void dispatch(Context context) {

        // mGa is null until startTracking has run, so calling this earlier does nothing.
        if (mGa != null) {
           mGa.dispatchLocalHits();
        }
    }


}
