/*
 * Tracks which of the application's activities are in the foreground and uses that to start and
 * stop decoding. Each resume raises a counter and each pause lowers it. When the counter reaches 1
 * on the activity recorded as first, decoding starts through the application, and on API 18 and up
 * a Bluetooth state receiver is registered so decoding restarts when Bluetooth turns on. When the
 * counter drops to 0 on that activity, decoding finishes at once if the activity is finishing, or
 * after a two-minute delay that a later resume cancels. Every resume also stops the configured
 * background service.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class HiEngageActivityLifecycleCallBacks implements Application.ActivityLifecycleCallbacks{
    private static final boolean DEBUG =false;
    /**
     * Resumed activities minus paused ones; the start logic runs only when it reaches 1 and the
     * finish logic only when it returns to 0.
     */
    private int activtyCounter=0;
    private HiEngageSingleton application;
    private String firstActivityName=null;
    private Class backGroundService;
    /**
     * Static, so the last instance built sets it for all; this object registers and unregisters
     * the Bluetooth receiver and stops the background service.
     */
    public static HiEngageExtendendInterface app=null;
    private  CallOnFinishingRunnable conf;
    /**
     * Public static foreground flag: true after any resume and false after any pause, so other
     * code can read it without holding this object.
     */
    public static boolean activityVisibilityState_isFg=false;

    public HiEngageActivityLifecycleCallBacks(HiEngageSingleton application) {
        super();
        this.application = application;
        this.app = application.getMain();
        backGroundService=application.backGroundService;
        firstActivityName=application.getActivityClass();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //assegno la prima attivita? avviata per effettuare il controllo e avviare tutto il resto dei servizi solo per la prima
       firstActivityName=application.getActivityClass();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityVisibilityState_isFg=false;
       	activtyCounter--;
        Log.d(ConstantsDecoder.LOGTAG, activity.getClass().getCanonicalName() + " ACT PAUSED " + activtyCounter);
        if (application.isAutoStart()) {
          // The finish path runs only when no activity remains resumed and the one pausing is the
          // recorded first activity, compared by canonical class name.
          if ((activtyCounter == 0) && firstActivityName.equals(activity.getClass().getCanonicalName())) {
            // A finishing activity ends decoding now; otherwise the stop is deferred, and a resume
            // within the delay cancels it.
            if (activity.isFinishing())  {
              application.onFinishing();
              try {
               // The receiver may never have been registered (no auto start, or API below 18), so
               // the IllegalArgumentException from unregistering is ignored.
               app.unregisterReceiver(mReceiver);
              } catch (IllegalArgumentException iae) {
              }
            } else {
              /**
               * A timer reschedules the finish.
               *
               * On double click we may want to restart the decoding process.
               *
               * */
              startTimer(2 * 60 * 1000,mHandler);
            }
          }
        }
    }


    /**
     * Schedules the finishing of the decoding after the given delay.
     */
    public   void startTimer(long time,Handler mHandler) {
        Log.d("MESSAGE","sono nel metodo startTimer in application");
        // Each call replaces conf with a new runnable, and onActivityResumed removes whatever conf
        // holds; the delay passed from onActivityPaused is 2 * 60 * 1000 = 120000 ms.
        conf = new CallOnFinishingRunnable();
        mHandler.postDelayed(conf, time);
    }



    @Override
    public void onActivityResumed(Activity activity) {

        // Cancels a pending deferred finish, so returning within two minutes keeps decoding
        // running.
        mHandler.removeCallbacks(conf);
        activityVisibilityState_isFg=true;
        killBGService();
        // Refreshed on every resume; when the application has no recorded activity name, the
        // resumed activity becomes the first one.
        firstActivityName = application.getActivityClass();
        if (firstActivityName==null)
           firstActivityName=activity.getClass().getCanonicalName();

        activtyCounter++;
        Log.d(ConstantsDecoder.LOGTAG, activity.getClass().getCanonicalName() + " ACT RESUMED " + activtyCounter);
        //start bluetooth es only for API_LEVEL >= JELLY_BEAN_MR2
        if(activtyCounter==1){
          //starts the decoding only when the first activity becomes visible
          if (application.progress != 1 && firstActivityName.equals(activity.getClass().getCanonicalName())) {
            application.setActivity(activity);
            if(application.isAutoStart()) {
              application.startDecoding();
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                // Registered only on this auto-start path, so switching Bluetooth on restarts
                // decoding only after an auto start.
                app.hieregisterReceiver(mReceiver, filter);
             }
           }
          }
        }
    }



    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Any exception while stopping the service is swallowed, so a resume never fails because of
     * it.
     */
    private void killBGService(){
      try{
            Class serviceClass=application.getBackGroundService();
            Intent i2 = new Intent(application.getContext(), serviceClass);
            app.hiestopService(i2);

       }catch (Exception e){
        }
    }

    /**
     * Posted by startTimer; it performs the same finishing as the immediate path in
     * onActivityPaused.
     */
    private class CallOnFinishingRunnable implements Runnable {

        public void run() {
            application.onFinishing();
            try {
                app.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException iae) {
            }
        }
    }
    /**
     * Created with the field initializers, so it posts to the looper of the thread that builds
     * this object.
     */
    private Handler mHandler = new Handler();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);

                // Only STATE_ON reacts, by restarting decoding; the off and intermediate states
                // are ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        application.startDecoding();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                    default:
                        // Ignore
                        break;
                }
            }
        }
    };

}
