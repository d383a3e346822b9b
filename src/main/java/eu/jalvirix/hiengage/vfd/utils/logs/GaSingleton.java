/*
 * Keeps one process-wide holder of Google Analytics trackers and sends screen-view hits through
 * it. getInstance creates the holder once with the application context. getTracker builds each
 * tracker lazily on first request and caches it by TrackerName, so later calls reuse the same
 * tracker. Every send method in this class uses APP_TRACKER, while MESSAGE_TRACKER can only be
 * built after setMessageTrackingId has stored an id. Message-based hits turn a HiEngageMessage
 * into an ecommerce Product impression attached to the screen view.
 */
package eu.jalvirix.hiengage.vfd.utils.logs;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;

import java.util.HashMap;

/**
 * Singleton holding the Google Analytics trackers
 */
public class GaSingleton {
    String engageMessageTrackingId = null;
    String engageDebugMessageTrackingId = null;
    /**
     * Cache of built trackers, read and written only inside the synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static GaSingleton mInstance;
    private Context cntx;
    private final static Object mLock = new Object();

    /**
     * Method to handle 'safe' access
     */
    public static GaSingleton getInstance(Context context) {
        // Locking on the static mLock makes creation happen once even when several threads ask at
        // the same time. The application context is kept so the singleton does not hold on to an
        // Activity.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new GaSingleton(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    private GaSingleton(Context context) {
        this.cntx = context;
    }

    public void setMessageTrackingId(String trackid) {
        this.engageMessageTrackingId = trackid;
    }

    public void setDebugMessageTrackingId(String trackid) {
        this.engageDebugMessageTrackingId = trackid;
    }

    public enum TrackerName {
        /**
         * Tracker configured from the app's tracker xml.
         */
        APP_TRACKER,

        MESSAGE_TRACKER,

    }

    /**
     * Throws RuntimeException for MESSAGE_TRACKER when no message id has been set. Once built, a
     * tracker stays cached, so a later setMessageTrackingId does not change it.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            if (trackerId == TrackerName.MESSAGE_TRACKER && engageMessageTrackingId == null) {
                throw new RuntimeException("to use Trac kerName.MESSAGE_TRACKER you must call setMessageTrackingId() before");
            }

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(cntx);

            Tracker t = (trackerId == TrackerName.APP_TRACKER) ?
                    analytics.newTracker(R.xml.app_tracker)
                    : analytics.newTracker(engageMessageTrackingId);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * Concatenates with no separator, so "Evento" and "42" send "Evento42".
     */
    public void sendScreenView(String screenName, String detail) {
        sendScreenView(screenName + detail);
    }

    public void sendScreenView(String screenName) {

        Tracker t = getTracker(TrackerName.APP_TRACKER);

        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static void example() {
    }

    /**
     * Sends a fixed sample product impression under the screen name "searchResults", independent
     * of any app data.
     */
    public void sendImpression() {
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");


        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder()
                        .addImpression(product, "Search Results");
        Tracker t = getTracker(TrackerName.APP_TRACKER);

        t.setScreenName("searchResults");
        t.send(builder.build());

    }

    /**
     * Maps message fields onto a Product: id, title, type as category and message key as coupon
     * code. Group id, language and category become custom dimensions 1 to 3.
     */
    public Product product(HiEngageMessage msg) {
        Product product = new Product()
                .setId(msg.getId())
                .setName(msg.getTitle())
                .setCategory(msg.getMsg_typeAsString())
                .setCouponCode(msg.getMsg_key())
                .setCustomDimension(1, msg.getGroup_id())
                .setCustomDimension(2, msg.getLanguage())
                .setCustomDimension(3, msg.getCategory());
        return product;
    }

    public void sendScreenView(HiEngageMessage msg) {
        Product product = product(msg);

        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder()
                        .addImpression(product, "Screen View");
        Tracker t = getTracker(TrackerName.APP_TRACKER);

        t.setScreenName(msg.getTitle());
        t.send(builder.build());
    }

    public void sendScreenView(String title, HiEngageMessage msg) {
        Product product = product(msg);

        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder()
                        .addImpression(product, "Screen View");
        Tracker t = getTracker(TrackerName.APP_TRACKER);

        // The screen name joins both titles with a hyphen, so "Map" and "Duomo" give "Map-Duomo".
        t.setScreenName(title + "-" + msg.getTitle());
        t.send(builder.build());
    }


}
