// Stands in for Google Analytics (Play services): keeps and prints the hits sent through it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Unlike the real tracker, hits are only kept in memory and logged, never sent; with app
     * opt-out set, the hit is dropped before it is kept.
     */
    public void send(Map<String, String> params) {
        if (analytics.isAppOptOut())
            return;
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null)
            hit.put("&cd", screenName);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i(GoogleAnalytics.TAG, "hit " + hit);
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
