/*
 * Tracks whether any activity of the app is visible and notifies registered callbacks when that
 * changes. A resume cancels pending work and switches to foreground at once. A pause schedules the
 * switch to background 3000 ms later, so moving from one activity to another (a pause followed by
 * a resume) never reaches background. init must run before any lifecycle event, because it creates
 * the Handler. isInBg starts true, so the first resume fires goForeground.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Process foreground/background state detector.
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppStateDetector implements Application.ActivityLifecycleCallbacks {
    protected static final boolean DEBUG = false;
    private static final long FG_TO_BG_ISTERESIS_DELAY_MILLIS = 3000; // Time to wait to consider foreground to background the app
    private static final String TAG = "AppStateDetector";
    private static AppStateDetector mInstance;
    private static final Object mLock = new Object();
    /**
     * Maps each callback to an extra delay, in ms, between the switch to background and its
     * goBackground call.
     */
    private Map<AppVisibilityCallback, Long> cbMap = new HashMap<AppVisibilityCallback, Long>();
    private Handler hand = null;
    private Boolean isInBg = null;

    /**
     * Start assuming to be in bg
     */
    public AppStateDetector() {
        isInBg = true;
    }

    public static AppStateDetector getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new AppStateDetector();
            }
            return mInstance;
        }
    }

    /**
     * Creates the Handler on the calling thread and registers for lifecycle events; returns this
     * for chaining with getInstance.
     */
    public AppStateDetector init(Application app) {
        hand = new Handler();
        app.registerActivityLifecycleCallbacks(this);
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This also cancels goBackground callbacks already scheduled by goBackground, because they
        // are posted on the same Handler.
        hand.removeCallbacksAndMessages(null);
        goForeground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                goBackground();
            }
        }, FG_TO_BG_ISTERESIS_DELAY_MILLIS);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    public interface AppVisibilityCallback {
        // Delay is already checked
        void goBackground();
        void goForeground();
    }

    public void registerCallback(AppVisibilityCallback cb, long millisDelayToBg) {
        cbMap.put(cb, millisDelayToBg);
    }

    private void goBackground() {
        // Only a real transition notifies; repeated calls while already in background do nothing.
        if (isInBg == false) {
            isInBg = true;
            Map<AppVisibilityCallback, Long> map = Collections.synchronizedMap(cbMap);
            for (final AppVisibilityCallback callback : map.keySet()) {
                // For example, a callback registered with 5000 ms is called 8000 ms after the
                // pause (3000 + 5000), unless a resume comes first and cancels it.
                long delay = map.get(callback);
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions from a background callback are swallowed so that they
                            // cannot escape the Handler.
                            callback.goBackground();
                        } catch (Exception e) {
                        }
                    }
                }, delay);
            }
        }
    }

    private void goForeground() {
        if (isInBg) {
            isInBg = false;
            Set<AppVisibilityCallback> list = Collections.synchronizedMap(cbMap).keySet();
            for (AppVisibilityCallback callback : list) {
                // Foreground callbacks run at once on the calling thread; their exceptions are not
                // caught.
                callback.goForeground();
            }
        }
    }
}
