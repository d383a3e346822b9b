package eu.jalvirix.hiengage.proximity.hiengageintegrated.network;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsNetwork;

/**
 * Sends the SDK's events (STARTED, DECODED..., errors) to Google Analytics under the property
 * ConstantsNetwork.GA_UUID, when analytics is enabled. One tracker per process.
 */
public class HiEngageTracker {

    private static final int DEFAULT_DISPATCH_PERIOD = 30;
    private static Tracker mTracker;

    public static void startTracking(Context context) {
        startTracking(context, DEFAULT_DISPATCH_PERIOD);
    }

    /**
     * @param dispatchPeriod seconds between automatic dispatches of the stored hits
     */
    public static synchronized void startTracking(Context context, int dispatchPeriod) {
        if (!ConstantsNetwork.isAnalyticsEnabled()) {
            return;
        }
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        if (mTracker == null) {
            mTracker = ga.newTracker(ConstantsNetwork.GA_UUID);
        }
        ga.setLocalDispatchPeriod(dispatchPeriod);
    }

    /**
     * The event goes out as the action, with the app name as category and the user id as label.
     * Nothing is sent before startTracking.
     */
    public static synchronized void trackEvent(String event, Context context) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(ConstantsDecoder.APP_NAME)
                    .setAction(event)
                    .setLabel(ConstantsDecoder.getUSER_ID())
                    .build());
        }
    }

    public static void dispatch(Context context) {
        if (mTracker != null) {
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        }
    }

    /**
     * Sends what is stored; the tracker stays for the next start.
     */
    public static void stopTracking(Context context) {
        dispatch(context);
    }
}
