/*
 * Runs one shared controller that starts and stops beacon and audio-watermark decoding services
 * and relays their results to a host object. getInstance builds it once and calls initialize,
 * which records the context and host in static fields, checks for Bluetooth LE, saves the
 * background service name, registers lifecycle callbacks, starts tracking and registers geofences.
 * Start methods build Intents carrying a Messenger so results come back through the host's
 * hieStartService. Static progress, level and timer values, the BLE flag and the host are shared
 * by all callers, so getInstance must run before any method that reads mContext, mMainElement or
 * the broadcast receiver class.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Messenger;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.AudioCaptureManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.FileUpdateMessageHandler;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.GeoFenceConfigurationFileReader;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.GeofenceRequester;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.BeaconSeenDispatcher;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageTracker;
import eu.jalvirix.hiengage.proximity.ibeacon.Region;

import java.io.IOException;

public class HiEngageSingleton implements HiEngageInterface{

    /**
     * Task type for the scanning service; it is also the default taskType, so stopDecoding stops
     * that service unless setTaskType changes it.
     */
    public static final int SERVICE = 2;
    private static final String SDKversion = "2.9.0";
    private static boolean ble_available = false;
    /**
     * Progress state shared with every caller; updateProgress writes all three, and getRunningTime
     * derives elapsed milliseconds from timer.
     */
    static int progress = 0, level = 0, timer = 0;
    static AudioCaptureManager decodingThread = null;
    protected static Class backGroundService = null;
    /**
     * Set only by initialize, so getContext returns null until getInstance has run once.
     */
    private static Context mContext;
    private static HiEngageActivityLifecycleCallBacks engageLifeCycleCallBack;
    private static HiEngageExtendendInterface mMainElement;
    private static FileUpdateMessageHandler msg;
    private int taskType = 2; //as default launch the service.
    private ContextWrapper context;
    private int defaultDistance;
    /**
     * Receiver class used both as the geofence target and as the target of the repeating WAKE_UP
     * alarm.
     */
    private Class<? extends EngageBroadCasterReceiver> broadCaster;
    public String classname;
    public String packagename;
    /**
     * Reset by updateProgress and set by the base performUpdates, so an override that skips the
     * super call is caught.
     */
    boolean mCalled = false;
    /**
     * Only stored and returned here; no start path in this class reads it.
     */
    boolean autoStart = true;
    protected Activity mActivity = null;

    static HiEngageSingleton mInstance = null;

    // Constructor
    public HiEngageSingleton(Context context, HiEngageExtendendInterface main) {
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore all four
     * arguments. background and broadcaster are stored before initialize runs, which saves the
     * service name and registers the geofences with them.
     */
    public static HiEngageSingleton getInstance(Context context, HiEngageExtendendInterface main, Class background, Class broadcaster) {

        if (mInstance == null) {
            mInstance = new HiEngageSingleton(context, main);

            mInstance.backGroundService = background;
            mInstance.broadCaster = broadcaster;
            mInstance.initialize(context, main);
        }

        return mInstance;
    }


    /**
     * this function sets internally a global status enable notification flag
     *
     * @param c       the current context
     * @param enabled the value to be set
     */
    public static void setNotificationStatus(Context c, boolean enabled) {
        // Uses the same private preferences file as the background service and activity names;
        // commit writes synchronously before returning.
        SharedPreferences data = c.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
        Editor e = data.edit();
        e.putBoolean("notification_enabled", enabled);
        e.commit();
    }

    /**
     * get global status of beacon receiving notifications.
     *
     * @param c          the current android <code> Context</code>
     * @param defaultVal the defaultValue is status is unknown
     * @return true if the notification should be sent.
     */
    public static boolean getNotificationStatus(Context c, boolean defaultVal) {
        // Returns defaultVal until setNotificationStatus has stored a value once.
        return (c.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE)
                .getBoolean("notification_enabled", defaultVal));
    }


    protected static void setClassBackGroundService() {
    }

    /**
     * register to activty callbacks
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void registerToCallBack() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Builds the callbacks with mInstance, which is already assigned because initialize is
            // only reached after getInstance stores the new object.
            engageLifeCycleCallBack = new HiEngageActivityLifecycleCallBacks(mInstance);

            mMainElement.hieregisterActivityLifecycleCallbacks(engageLifeCycleCallBack);
        }
    }

    public void initialize(Context context, HiEngageExtendendInterface main) {
        // The handler is passed to AudioCaptureManager on every later start call, so it must exist
        // before any decoding begins.
        msg = new FileUpdateMessageHandler(mInstance);

        Context c = context;

        mContext = context;

        mMainElement = main;

        // BLE needs API 18 and the hardware feature; the flag is only ever raised here, never
        // cleared, and the application-level copy is kept in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

                ble_available = true;

                HiEngageApplication.setBle_available(true);
            }
        }

        // here we check if the class has been set, if so we sve it to
        // shared preferences in order to restart it after the service sleep
        // here set the class for backgroundservice if BLE is available


        if (ble_available) {
            setClassBackGroundService();

            if (backGroundService != null) {

                String name;

                // A nested class is stored under its outer class's name, so a restart after the
                // service sleeps targets the top-level class.
                Class<?> enclosingClass = backGroundService.getEnclosingClass();
                if (enclosingClass != null) {
                    name = enclosingClass.getName();
                } else {
                    name = backGroundService.getName();
                }
                Log.d(ConstantsDecoder.LOGTAG, "back ground " + name);

                SharedPreferences data = context.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);

                Editor e = data.edit();

                e.putString("bgservicename", name);
                e.commit();
            }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerToCallBack();
        }

        AudioCaptureManager.initializeObject(msg, context);

        HiEngageTracker.startTracking(context, 10);

        // A failure to read the geofence file is printed and swallowed, so setup still completes
        // without geofences.
        try {

            registerGeofences(mContext);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a BLE calibration metsod
     *
     * @param r the single region to calibrate on, or null
     */
    public void startBeaconCalibration(Region r) {

        // Marks the scanning service as active so stopDecoding will stop it later.
        taskType = SERVICE; // choose the service

        // inizialize the message handler and the handler to get back the found
        // signal.
        HiEngageMessageHandler smh = new HiEngageMessageHandler(this);

        Messenger messenger = new Messenger(smh);

        AudioCaptureManager.initializeObject(msg, mContext);

        if (ble_available) {

            // Start the service
            Intent intentBT = new Intent(mContext, HiEngageIntentService.class);

            // With a region, the service receives minor, major and UUID extras for one beacon;
            // with null none are added.
            if (r != null) {
                intentBT.putExtra("minor", r.getMinor().intValue());
                intentBT.putExtra("major", r.getMajor().intValue());
                intentBT.putExtra("UUID", r.getProximityUuid());

            }

            // The calibration flag is the only extra that sets this apart from
            // startHiEngageIntentService, and unlike that method the WAKE_UP alarm is left
            // running.
            intentBT.putExtra("calibration", true);
            intentBT.putExtra("MESSENGER", messenger);

            mMainElement.hieStartService(intentBT);

            progress = 1; // to show the animation
        }
    }

    public void startHiEngageIntentService(Region r) {

        taskType = SERVICE; // choose the service

        // inizialize the message handler and the handler to get back the found
        // signal.
        HiEngageMessageHandler smh = new HiEngageMessageHandler(this);

        Messenger messenger = new Messenger(smh);

        AudioCaptureManager.initializeObject(msg, getContext());

        if (ble_available) {
            // Start the service
            Intent intentBT = new Intent(getContext(),
                    HiEngageIntentService.class);

            if (r != null) {
                intentBT.putExtra("minor", r.getMinor().intValue());
                intentBT.putExtra("major", r.getMajor().intValue());
                intentBT.putExtra("UUID", r.getProximityUuid());

            }

            // Results come back through this Messenger to a HiEngageMessageHandler bound to this
            // object.
            intentBT.putExtra("MESSENGER", messenger);

            // The repeating wake-up alarm set by onFinishing is cancelled before a foreground scan
            // begins.
            CancelAlarm(getContext());

            mMainElement.hieStartService(intentBT);

            progress = 1; // to show the animation
        }

        // The audio service also runs when BLE is missing or power saving is off; with BLE and
        // power saving on it is left to startAudioWMDecoding. For example, BLE present and power
        // saving off starts both services.
        if (!ble_available || !ConstantsDecoder.isPOWER_SAVING_CONF()) {
            Intent intentAudio = new Intent(getContext(), HiEngageIntentServiceLegacy.class);

            intentAudio.putExtra("MESSENGER", messenger);

            progress = 1; // to show the animation

            //update the progress
            updateProgress(1, 0, timer);

            mMainElement.hieStartService(intentAudio);
        }
    }

    /**
     * Check if a service is currently running on the phone.
     *
     * @param serviceClass the name or part of the name of the service
     * @return a boolean to check if service is running (true) or not (false)
     */
    protected boolean isMyServiceRunning(String serviceClass) {

        ActivityManager manager = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        // Match is by substring, so any running service whose class name contains the argument
        // counts.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(serviceClass)) {
                return true;
            }
        }
        return false;
    }

    public void startHiEngageBackGroundIntentService(Class bckgrndIntentServiceClass) {
        // Does nothing without BLE, even when a class is supplied.
        if (ble_available) {
            taskType = SERVICE; // choose the service

            AudioCaptureManager.initializeObject(msg, getContext());


            Intent intent = new Intent(getContext(),
                    bckgrndIntentServiceClass);

            mMainElement.hieStartService(intent);

        }
    }

    public void startHiEngageBackGroundIntentService() {
        if (backGroundService != null)
            startHiEngageBackGroundIntentService(backGroundService);
    }

    @Override
    public final void updateProgress(int progress, int level, int timer) {
        // Subclasses override performUpdates; the base version sets mCalled, so an override that
        // does not call super makes this throw.
        mCalled = false;

        // The parameters shadow the static fields, so the class name is needed to write the shared
        // values.
        HiEngageSingleton.progress = progress;
        HiEngageSingleton.level = level;
        HiEngageSingleton.timer = timer;

        performUpdates(progress, level, getRunningTime());

        if (!mCalled) {
            throw new RuntimeException(
                    "super.updateProgress() Not Called Exception");
        }

    }

    protected void performUpdates(int progress, int level, long getRunningTime) {
        mCalled = true;
    }

    public void stopHiEngageIntentService() {

        // The BLE service is only stopped when BLE was detected, but the audio service is always
        // stopped.
        if (ble_available) {
            // Stop the service
            Intent intentBT = new Intent(getContext(), HiEngageIntentService.class);

            mMainElement.hiestopService(intentBT);

        }

        // Stop the service
        Intent intentAudio = new Intent(getContext(), HiEngageIntentServiceLegacy.class);

        mMainElement.hiestopService(intentAudio);

    }


    public void setIntent(HiEngageIntentService i) {

    }

    public void stopHiEngageBackGroundIntentService() {
        // Does nothing until a background service class has been given through getInstance or
        // setBackGroundService.
        if (backGroundService != null) {

            Intent intent = new Intent(getContext(),
                    backGroundService);

            mMainElement.hiestopService(intent);

        }
    }

    public static int getProgress() {
        return progress;
    }

    static void setProgress(int aprogress) {
        progress = aprogress;
    }

    public static int getLevel() {
        return level;
    }

    static void setLevel(int alevel) {
        level = alevel;
    }

    protected void playNotificationSound() {
        // Falls back from the notification sound to the alarm sound and then the ringtone when no
        // default is set.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        Ringtone r = RingtoneManager.getRingtone(getContext(), alert);
        if (r != null) {
            r.setStreamType(AudioManager.STREAM_MUSIC);
            r.play();
            // Polls in 1 ms sleeps until playback ends, so the calling thread is held for the
            // length of the sound; an interrupt is printed and polling continues.
            while (r != null && r.isPlaying()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (r != null) {
                r.stop();
            }
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Without a stored activity this returns the last name set by setActivity or
     * setFirstActivityName, or null if neither ran.
     */
    public String getActivityClass() {

        if (mActivity != null) {
            Class<?> enclosingClass = mActivity.getClass().getEnclosingClass();
            if (enclosingClass != null) {
                classname = enclosingClass.getName();
            } else {
                classname = mActivity.getClass().getName();
            }
        }

        return classname;

    }

    /**
     * The activity must be non-null; its top-level class name is also saved as activityname in
     * preferences, which setFirstActivityName does not do.
     */
    public void setActivity(Activity mActivty) {

        this.mActivity = mActivty;


        Class<?> enclosingClass = mActivty.getClass().getEnclosingClass();

        if (enclosingClass != null) {
            classname = enclosingClass.getName();
        } else {
            classname = mActivty.getClass().getName();
        }

        SharedPreferences data = getContext().getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);

        Editor e = data.edit();

        e.putString("activityname", classname);
        e.commit();

    }

    public void setFirstActivityName(Class c) {


        Class<?> enclosingClass = c.getEnclosingClass();

        if (enclosingClass != null) {
            classname = enclosingClass.getName();
        } else {
            classname = c.getName();
        }

    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int task) {
        taskType = task;
    }

    /**
     * Stops any running decoding first, then starts the scanning service limited to one beacon
     * through the region's extras.
     */
    public void startLookingForBeacon(String proximityuuidString, int minor, int major) {

        //stop current action
        stopDecoding();

        Region r = new Region("single", proximityuuidString, major, minor);

        startHiEngageIntentService(r);

    }

    /**
     * Starts the audio wm decoding legacy
     */
    public void startAudioWMDecoding() {
        // Runs only in the case that startHiEngageIntentService skipped, BLE present with power
        // saving on, so the audio service is not started twice.
        if (ConstantsDecoder.isPOWER_SAVING_CONF() && ble_available) {

            Intent intentAudio = new Intent(getContext(), HiEngageIntentServiceLegacy.class);


            HiEngageMessageHandler smh = new HiEngageMessageHandler(this);

            Messenger messenger = new Messenger(smh);
            intentAudio.putExtra("MESSENGER", messenger);

            progress = 1; // to show the animation

            //update the progress
            updateProgress(1, 0, timer);

            mMainElement.hieStartService(intentAudio);
        }
    }

    public void startDecoding() {


        // Blocks the calling thread for one second between stopping and starting; the null region
        // means no single-beacon extras are sent.
        Log.i(ConstantsDecoder.LOGTAG, "starting Engage SDK version " + getSDKversion());

        // stop current Action
        stopDecoding();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startHiEngageIntentService(null);

    }

    public void stopDecoding() {
        stopHiEngageBackGroundIntentService();
        // The background service is stopped whenever one is set, but the scanning services only
        // when the task type is SERVICE.
        if (taskType == SERVICE) {
            stopHiEngageIntentService();
        }
    }

    public void stopAudioWMDecoding() {
        // Uses the same condition as startAudioWMDecoding, so it only stops the audio service that
        // method could have started.
        if (ConstantsDecoder.isPOWER_SAVING_CONF() && ble_available) {

            Intent intentAudio = new Intent(getContext(), HiEngageIntentServiceLegacy.class);

            mMainElement.hiestopService(intentAudio);

        }
    }


    public void stopAndRestart() {

        // Together with the one-second pause inside startDecoding, which also stops again, the
        // calling thread is held about three seconds.
        stopDecoding();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startDecoding();

    }

    /**
     * The proximity value is dropped; only the message reaches the host.
     */
    public void onEngageSignalFoundWithProximity(String decodedMessage,
                                                 int proximity) {
        onEngageSignalFound(decodedMessage);
    }

    public void onEngageSignalFoundWithAccuracy(
            String decodedMessage, int proximity, double accuracy) {
        // Accuracy is dropped here and proximity one step later, so both overloads end in
        // onEngageSignalFound.
        onEngageSignalFoundWithProximity(decodedMessage, proximity);
    }

    public void setAutorestart(boolean autorestart) {

        ConstantsDecoder.setAUTORESTART(autorestart);

    }

    /**
     * @param proximityuuidString
     * @param major
     * @param minor
     * @param accuracy            user-defined callback
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onBeaconDetected(String proximityuuidString,
                                 int major, int minor, double accuracy) {

    }

    //calculating the runningTime on the Base of the timer value
    //the timer value is increased every 10ms
    protected static long getRunningTime() {
        // Converts ticks of 10 ms to milliseconds; for example timer 50 gives 500.
        return timer * 10;
    }

    public void onFinishing(Class className) {
        // Foreground scanning stops, the wake-up alarm is armed, the dispatcher service starts,
        // and the background class runs only if given and BLE is present.
        stopDecoding();

        SetAlarm(getContext());

        Intent i = new Intent(getContext(), BeaconSeenDispatcher.class);

        mMainElement.hieStartService(i);

        if (className != null) {

            startHiEngageBackGroundIntentService(className);

        }
    }

    public void onFinishing() {

        onFinishing(backGroundService);

    }

    /**
     * this method is usually called in...
     * {@link EngageBroadCasterReceiver#onBeaconDetected(String, int, int, double)} method
     * to set a different accepted distance from before.
     * The user is responsible to call {@link HiEngageSingleton#setDefaultAcceptedDeistance()}
     * when the beacon condition is not verified anymore.
     **/
    public void setAcceptedDistance(int accepted) {

        // Saves the current value before overwriting it, so two calls in a row lose the first
        // value: default 3, set 5 saves 3, set 7 saves 5, and restoring yields 5.
        defaultDistance = ConstantsDecoder.getACCEPTED_DISTANCE();
        ConstantsDecoder.setACCEPTED_DISTANCE(accepted);

    }

    /**
     * Used to restore the default accepted Distance.
     * should be called in..
     * {@link EngageBroadCasterReceiver#onBeaconDetected(String, int, int, double)}
     * when the user condition is not verified anymore...
     */
    public void setDefaultAcceptedDeistance() {

        // Before any setAcceptedDistance call, defaultDistance is still 0 and that is what gets
        // restored.
        ConstantsDecoder.setACCEPTED_DISTANCE(defaultDistance);

    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean auto) {
        autoStart = auto;
    }

    public Class getBackGroundService() {
        return backGroundService;
    }

    public void setBackGroundService(Class back) {
        backGroundService = back;
    }

    public static String getSDKversionVerbose() {
        return SDKversion + "(" + ConstantsDecoder.APP_NAME + ")";
    }

    public static String getSDKversion() {
        return SDKversion;
    }

    /**
     * returns class name of the broadcastreceiver...
     *
     * @return the broadcast receiver class set at instance creation
     */
    public static Class<? extends BroadcastReceiver> getClassBroadcastReceiver() {
        // Reads through mInstance, so it is only usable after getInstance has built the object.
        return mInstance.broadCaster;
    }

    /**
     * Registers the geofences read from the configuration file.
     *
     * @param cntx the context used to read the geofence configuration
     */
    private static void registerGeofences(final Context cntx) throws IOException {

        final Class<? extends BroadcastReceiver> br = HiEngageSingleton.getClassBroadcastReceiver();

        GeoFenceConfigurationFileReader gfc = new GeoFenceConfigurationFileReader(cntx);

        String jsonText = gfc.getGeoFenceString();

        if (br != null) {

            // Text shorter than two characters is treated as empty and no geofences are added; the
            // status of a request is only logged.
            if (jsonText == null || jsonText.length() < 2 || br == null) {
                Log.e(ConstantsDecoder.LOGTAG, ">>>jsonText is null or empty ");
            } else {
                GeofenceRequester.addGeofences(mContext, getPi(cntx, br), jsonText,
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.e(ConstantsDecoder.LOGTAG, ">>>>>>>>>>>>>>>>>" + status.toString());
                            }
                        });
            }
        }
    }

    /**
     * Request code 0 with no action, so this PendingIntent stays distinct from the WAKE_UP alarm
     * one; FLAG_UPDATE_CURRENT refreshes extras of a matching earlier one.
     */
    private static PendingIntent getPi(Context cntx, Class<? extends BroadcastReceiver> recieverClass) {

        Intent intent = new Intent(cntx, recieverClass);
        PendingIntent pi = PendingIntent.getBroadcast(
                cntx,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pi;

    }

    public static boolean isBle_available() {
        return ble_available;
    }

    public static void setBle_available(boolean lble_available) {
        ble_available = lble_available;
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HiEngageSingleton.getClassBroadcastReceiver());
        intent.setAction("eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.WAKE_UP");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // ALARM_INTERVAL is in minutes; for example 15 gives 900000 ms, used both as the first
        // delay and the repeat period, waking the device each time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ConstantsDecoder.ALARM_INTERVAL * 60 * 1000, ConstantsDecoder.ALARM_INTERVAL * 60 * 1000, pi); // Millisec *Sec*min

    }

    public void CancelAlarm(Context context) {
        // Without an instance or receiver class there is no PendingIntent to match, so nothing is
        // cancelled.
        Class<? extends BroadcastReceiver> receiver = mInstance != null ? HiEngageSingleton.getClassBroadcastReceiver() : null;
        if (receiver == null) {
            return;
        }
        // must match the PendingIntent built in SetAlarm to cancel it
        Intent intent = new Intent(context, receiver);
        intent.setAction("eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.WAKE_UP");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public HiEngageExtendendInterface getMain() {

        return mMainElement;
    }

    @Override
    public void onEngageSignalFound(String decodedMessage) {
        // Every result callback is forwarded unchanged to the host given to getInstance.
        mMainElement.onEngageSignalFound(decodedMessage);
    }

    @Override
    public void onErrorOccurred(byte code) {
        mMainElement.onErrorOccurred(code);
    }

    @Override
    public void onExitingHiEngageRegion(String regionUniquecode) {
        mMainElement.onExitingHiEngageRegion(regionUniquecode);
    }

    @Override
    public void onEnteringHiEngageRegion(String regionUniquecode) {
        mMainElement.onEnteringHiEngageRegion(regionUniquecode);
    }

}
