// Stands in for Google Analytics (Play services): hands out trackers that keep and print their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private boolean appOptOut = false;
    private boolean dryRun = false;
    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker t = new Tracker(this, trackingId);
        trackers.add(t);
        return t;
    }

    /** A tracker configured by an xml resource; the resource id names it. */
    public Tracker newTracker(int configResId) {
        return newTracker("xml:" + configResId);
    }

    /**
     * Only stored; unlike the real library, no dispatch runs on a timer.
     */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    boolean isAppOptOut() {
        return appOptOut;
    }

    /**
     * Unlike the real library, which sends queued hits, this only logs how many hits each tracker
     * holds; nothing is sent or removed.
     */
    public synchronized void dispatchLocalHits() {
        for (Tracker t : trackers)
            Log.i(TAG, "dispatch: tracker " + t.getTrackingId() + " holds " + t.getHits().size() + " hits"
                    + (dryRun ? " (dry run)" : ""));
    }
}
