/*
 * Base Application that starts and stops the proximity decoding services and holds the decoding
 * state shared by all activities. onCreate detects Bluetooth LE support, has the subclass set its
 * background service class and stores that name in shared preferences, registers the activity
 * lifecycle callbacks, and registers geofences read from a configuration file. The start methods
 * launch the Bluetooth service when LE is available and the audio legacy service when it is not or
 * power saving is off, each with a Messenger back to a message handler, and set progress to 1.
 * onFinishing stops them, arms a repeating wake-up alarm and hands over to the background service.
 * Subclasses supply the broadcast receiver class and the background service.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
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
import android.os.Handler;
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

public abstract class HiEngageApplication extends Application implements HiEngageInterface {

    static AudioCaptureManager decodingThread = null;
    private static final String SDKversion = "2.9.0";


    private EngageActivityLifecycleCallBacks engageLifeCycleCallBack;

    /**
     * Created in onCreate and passed to AudioCaptureManager by every start method, so those
     * methods depend on onCreate having run first.
     */
    private static FileUpdateMessageHandler msg;
//important to keep progress,level and timer static to allow interchange between different activities of the same application...
    static int progress=0;
    static int level=0;
    static int timer = 0;
    /**
     * Set in onCreate only when the API level is at least 18 and the device reports the Bluetooth
     * LE feature; it gates every Bluetooth service start.
     */
    private static boolean ble_available = false;
    public static final int SERVICE = 2;
    /**
     * Every start method sets this to SERVICE; stopDecoding stops the foreground services only
     * while it still equals SERVICE.
     */
    private int taskType = SERVICE;
public String classname;
public String packagename;
private String firstActclassname;
private int defaultDistance;
    /**
     * Set by the base performUpdates; updateProgress checks it to detect an override that skipped
     * the super call.
     */
    boolean mCalled = false;
    boolean autoStart=true;//by default set the autostart to true;
protected Activity mActivity = null;
protected Class backGroundService = null;
    private ContextWrapper context;

    public HiEngageApplication() {
        super();
    }

    public Context getContext(){
        return this;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        msg = new FileUpdateMessageHandler(this);
        /*
         * we set ble_available = true only if API LVEL 18
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ble_available = true;
            }
        }
        if (ble_available) {

            // Runs only on LE devices and before backGroundService is read below; without LE the
            // class stays null unless setBackGroundService is called.
            setClassBackGroundService();
            //SHARE PREFERENCE
            if (backGroundService != null) {
                String name = null;

                    // For a nested service class the outer class name is stored; for example, a
                    // class Inner declared in Outer saves Outer's binary name.
                    Class encClass= backGroundService.getEnclosingClass();
                    if (encClass != null) {
                        name = encClass.getName();
                    } else {
                        name = backGroundService.getName();
                    }
                Log.d(ConstantsDecoder.LOGTAG,"back ground "+name);
                // commit writes the preference synchronously during startup.
                SharedPreferences data = getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
                Editor e = data.edit();
                e.putString("bgservicename", name);
                e.commit();
            }
        }

        //if API LEVEL >=14 then use callback
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerToCallBack();
        }

        AudioCaptureManager.initializeObject(msg, this);
        HiEngageTracker.startTracking(this, 10);
        try {
            // A missing or unreadable geofence file only prints the IOException, and startup
            // continues.
            registerGeofences(this.getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setNotificationEnabled(Context c,boolean value){
        SharedPreferences data = c.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
        Editor e = data.edit();
        e.putBoolean("notification_enabled", value);
        e.commit();
    }

    public static boolean getNotificationEnabled(Context c, boolean defaultValue){
        SharedPreferences data = c.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
        boolean value= data.getBoolean("notification_enabled", defaultValue);
        return value;
    }

    /**
     * Notifications count as enabled when the preference was never written.
     */
    public static boolean getNotificationEnabled(Context c){
        SharedPreferences data = c.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
        boolean value= data.getBoolean("notification_enabled", true);
        return value;
    }
    /**
     * register to the OnActivityCallBacks when the applications startup.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerToCallBack() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            engageLifeCycleCallBack = new EngageActivityLifecycleCallBacks(this);
            registerActivityLifecycleCallbacks(engageLifeCycleCallBack);
        }
    }

    /**
     * Calibration run: only the Bluetooth service starts, flagged with calibration=true, and
     * nothing starts without LE; unlike startHiEngageIntentService, it neither cancels the wake-up
     * alarm nor starts audio.
     */
    public void startBeaconCalibration(Region regionFilter) {//starts only BT
        taskType = SERVICE;
        Messenger m;
        Handler smh = new HiEngageMessageHandler(this);
        m = new Messenger(smh);

        AudioCaptureManager.initializeObject(msg, this);


        if (ble_available) {
            //lancia servizio BT
            Intent intentBT = new Intent(this, HiEngageIntentService.class);
            // With a null filter, no minor, major or UUID extras are sent to the service.
            if(regionFilter!=null){
                intentBT.putExtra("minor",regionFilter.getMinor().intValue());
                intentBT.putExtra("major",regionFilter.getMajor().intValue());
                intentBT.putExtra("UUID",regionFilter.getProximityUuid());
            }
            intentBT.putExtra("calibration", true);
            intentBT.putExtra("MESSENGER", m);

            startService(intentBT);
            // progress=1 marks decoding as started, which keeps the lifecycle callbacks from
            // starting it again.
            progress=1;
        }
    }

    public void startHiEngageIntentService(Region regionFilter) {//start BT and Decoder if BT is not enabled
        taskType = SERVICE;
        Messenger m;
        Handler smh = new HiEngageMessageHandler(this);
        m = new Messenger(smh);

        AudioCaptureManager.initializeObject(msg, this);

        if (ble_available) {
            //lancia servizio BT
            Intent intentBT = new Intent(this, HiEngageIntentService.class);
            if(regionFilter!=null){
                intentBT.putExtra("minor",regionFilter.getMinor().intValue());
                intentBT.putExtra("major",regionFilter.getMajor().intValue());
                intentBT.putExtra("UUID",regionFilter.getProximityUuid());
            }
            intentBT.putExtra("MESSENGER", m);
            // Cancels the repeating wake-up alarm that onFinishing set, so it stops firing while
            // foreground decoding runs.
            CancelAlarm(this);
            startService(intentBT);
            progress=1;
        }
        // Audio decoding runs as a fallback without LE, and alongside Bluetooth when power saving
        // is off; with power saving on and LE present, audio starts only through
        // startAudioWMDecoding.
        if (!ble_available || ConstantsDecoder.isPOWER_SAVING_CONF() == false) {
            //lancia servizio audio
            Intent intentAudio = new Intent(this, HiEngageIntentServiceLegacy.class);
            intentAudio.putExtra("MESSENGER", m);
            progress=1;
            // updateProgress throws if a subclass's performUpdates does not call super, which
            // would abort the audio start.
            updateProgress(progress, 0, timer);

            startService(intentAudio);
        }
    }

    protected boolean isMyServiceRunning(String serviceN) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match is a substring test, so a
        // short name such as "Service" matches any class containing it.
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(serviceN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without LE support, so the hand-over to the background service in onFinishing
     * happens only on LE devices.
     */
    public void startHiEngageBackGroundIntentService(Class bckgrndIntentServiceClass) {
        if (ble_available) {
            taskType = SERVICE;
            AudioCaptureManager.initializeObject(msg, this);

            Intent intent = new Intent(this, bckgrndIntentServiceClass);
            startService(intent);
        }
    }

    public void startHiEngageBackGroundIntentService() {
        if (backGroundService != null)
            startHiEngageBackGroundIntentService(backGroundService);
    }

    /**
     * Used to set the progress,level and Timer variable statics
     * the updata is performed calling the performUpdates.
     *
     * @param progressValue
     * @param levelValue
     * @param milliseconds
     */
    final public void updateProgress(int progressValue, int levelValue, int milliseconds) {
        // Reset before the call, so a true left from an earlier update cannot hide a missing super
        // call.
        mCalled = false;
        progress = progressValue;
        level = levelValue;
        timer = milliseconds;
        // performUpdates receives getRunningTime(), the timer scaled by 10, not the raw
        // milliseconds argument.
        performUpdates(progressValue, levelValue, getRunningTime());
        if (!mCalled) {
            throw new RuntimeException(
                    "super.updateProgress() Not Called Exception");
        }
    }

    /**
     * to be overriden so that UI (if present) is actually updated.
     *
     * @param progressValue
     * @param levelValue
     * @param timerValue
     */
    protected void performUpdates(int progressValue, int levelValue, long timerValue) {
        mCalled = true;
    }

    public void stopHiEngageIntentService() {
        if (ble_available) {
            Intent intentBT = new Intent(this, HiEngageIntentService.class);
            stopService(intentBT);
        }

        // The audio service is stopped whether or not LE is available, since it can run in either
        // case.
        Intent intentAudio = new Intent(this, HiEngageIntentServiceLegacy.class);
        stopService(intentAudio);
    }

    public void setIntent(HiEngageIntentService s) {

    }

    public void stopHiEngageBackGroundIntentService() { //BT for LE
        if (backGroundService != null) {
            Intent intent = new Intent(this, backGroundService);
            stopService(intent);
        }
   
    }

    public static int getProgress() {
        return progress;
    }

    protected static void setProgress(int progress) {
        HiEngageApplication.progress = progress;
    }

    public static int getLevel() {
        return level;
    }

    static void setLevel(int level) {
        HiEngageApplication.level = level;
    }

    /**
     * Falls back from the notification sound to the alarm sound to the ringtone, plays it on the
     * music stream, then blocks the calling thread in 1 ms sleeps until playback ends.
     */
    protected void playNotificationSound() {


        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (alert == null) {
            // alert is null, using backup
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alert == null) {  // I can't see this ever being null (as always have a default notification) but just incase
                // alert backup is null, using 2nd backup
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }

        }

        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);

        if (r != null) {
            r.setStreamType(AudioManager.STREAM_MUSIC);
            r.play();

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
     * With an activity set, the name is recomputed from it, using the enclosing class for nested
     * classes; without one, the last stored classname is returned, which may be null.
     */
    public String getActivityClass() {
        if (mActivity != null) {
            Class encClass= mActivity.getClass().getEnclosingClass();
            if (encClass != null) {
                classname = encClass.getName();
            } else {
                classname = mActivity.getClass().getName();
            }
        }
        return classname;
    }
    
    public String getFirstActivityClass(){
    	return firstActclassname;
    }




    /**
     * The lifecycle callbacks call this on the first resume; the name is kept in memory and also
     * written under "activityname" in shared preferences.
     */
    public void setActivity(Activity mActivty) {
        mActivity = mActivty;
        Class encClass= mActivty.getClass().getEnclosingClass();
        if (encClass != null) {
            classname = encClass.getName();
        } else {
            classname = mActivty.getClass().getName();
        }
        SharedPreferences data = getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
        Editor e = data.edit();
        e.putString("activityname", classname);
        e.commit();
    }
    
    public void setFirstActivityName(Class mActivity){
        Class encClass=mActivity.getEnclosingClass();
        if (encClass != null) {
            firstActclassname = encClass.getName();
        } else {
            firstActclassname = mActivity.getName();
        }
    }

    /**
     * @return the taskType
     */
    public int getTaskType() {
        return taskType;
    }

    /**
     * @param Task_type the taskType to set
     */
    public void setTaskType(int Task_type) {
        this.taskType = Task_type;
    }

    /**
     * Start scanning for a single beacon
     */

    public void startLookingForBeacon(String UUID, int minor, int major) {
        // Running services are stopped first; the services then start again with a Region named
        // "single" built from the given values.
        stopDecoding();
        Region singleRegion = new Region("single", UUID, major, minor);
        startHiEngageIntentService(singleRegion);
    }

    public void startAudioWMDecoding() {
        // Counterpart of startHiEngageIntentService, which skips the audio service when power
        // saving is on and LE is available; this starts audio only in exactly that case.
        if (ConstantsDecoder.isPOWER_SAVING_CONF() && ble_available) {
            // lancia servizio AUDIO WM
            Intent intentAudioWM = new Intent(this, HiEngageIntentServiceLegacy.class);
            Messenger m;
            Handler smh = new HiEngageMessageHandler(this);
            m = new Messenger(smh);
            intentAudioWM.putExtra("MESSENGER", m);
            progress=1;
            updateProgress(progress, 0, timer);
            startService(intentAudioWM);
        }
    }
 /**
     * Start decoding signals
     */
    public void startDecoding() { //BT for LE
        Log.i(ConstantsDecoder.LOGTAG, "starting Engage SDK version " + getSDKversion());
        // Sleeps one second between the stop and the start on the calling thread, so a call from
        // the main thread blocks it that long.
        stopDecoding();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startHiEngageIntentService(null);
    }

    /**
     * Stop decoding signals
     */
    public void stopDecoding() { //BT for LE
        // The background service is stopped whenever it is set; the foreground services are
        // stopped only while taskType is SERVICE.
        stopHiEngageBackGroundIntentService();
        if (taskType == SERVICE)
            stopHiEngageIntentService();
    }

    public void stopAudioWMDecoding() { //BT for LE, stops audio recording
        if (ConstantsDecoder.isPOWER_SAVING_CONF() && ble_available) {
            Intent intentAudioWM = new Intent(this, HiEngageIntentServiceLegacy.class);
            stopService(intentAudioWM);
        }

    }

    @Override
    public void stopAndRestart() {//BT for LE
        // Blocks for about three seconds in all: 2000 ms here plus the 1000 ms sleep inside
        // startDecoding.
        this.stopDecoding();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.startDecoding();
    }

    @Override
    public void onEngageSignalFoundWithProximity(String signal, int proximity) {

        onEngageSignalFound(signal);

    }

    @Override
    public void onEngageSignalFoundWithAccuracy(String signal, int proximity, double accuracy) {
        // Accuracy and then proximity are dropped, so all three callbacks end in
        // onEngageSignalFound with the signal alone.
        onEngageSignalFoundWithProximity(signal, proximity);
    }

    @Override
    public void setAutorestart(boolean restart) {//BT for LE
        ConstantsDecoder.setAUTORESTART(restart);
    }
/**
 * Empty by default; a subclass can override it to react to detected beacons.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBeaconDetected(String UUID,int minor,int major,double distance) {//BT for LE

    }
    /**
     * Converts the stored timer into the value passed to performUpdates; for example, a timer of
     * 250 gives 2500.
     */
    protected static long getRunningTime() {
        //in milisecound
        return timer*10; //nuovi timer HI1
    }

    /**
     * Order: decoding stops, the repeating wake-up alarm is armed, BeaconSeenDispatcher starts,
     * and then the given background service starts if it is not null.
     */
    public void onFinishing(Class backGroundService){
        stopDecoding();
        SetAlarm(this);
        Intent intent = new Intent(this, BeaconSeenDispatcher.class);
        startService(intent);

        if(backGroundService!=null){
            startHiEngageBackGroundIntentService(backGroundService);
        }

    }

    public void onFinishing(){
        onFinishing(backGroundService);
    }



    public void setAcceptedDistance(int distance){
        // The current distance is saved before it is overwritten, so a second call replaces the
        // saved default: from 5, setAcceptedDistance(3) then setAcceptedDistance(2) leaves
        // defaultDistance at 3.
        defaultDistance= ConstantsDecoder.getACCEPTED_DISTANCE();
        ConstantsDecoder.setACCEPTED_DISTANCE(distance);

    }
    public void setDefaultAcceptedDeistance(){
        // Restores the value captured by the last setAcceptedDistance; without such a call, it
        // applies the field's initial 0.
        ConstantsDecoder.setACCEPTED_DISTANCE(defaultDistance);
    }


    /**
     * Setter for Automatic start of the getBackgroundService()
     * @return
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public Class getBackGroundService() {
        return backGroundService;
    }

    public void setBackGroundService(Class backGroundService) {
        this.backGroundService = backGroundService;
    }


    public static String getSDKversionVerbose() {
        return(SDKversion+"(" + ConstantsDecoder.APP_NAME +")");
    }
    public static String getSDKversion() {
        return SDKversion;
    }

    /**
     * Registra i Geofences per la localizzazione
     * @throws IOException
     */


    private void registerGeofences(Context cntx) throws IOException {
        // Nothing is registered without a receiver class, and the JSON text must be at least two
        // characters long, so an empty file is rejected while "{}" or "[]" passes.
        Class<? extends BroadcastReceiver> br = getClassBroadcastReceiver();
        GeoFenceConfigurationFileReader gfc = new GeoFenceConfigurationFileReader(cntx);
        String jsonText = gfc.getGeoFenceString();
        if (br != null) {
            if ((jsonText != null) && (jsonText.length()>=2)) {
                if (br != null) {
                    // Geofence events go to the subclass receiver through getPi; the result status
                    // is only logged.
                    GeofenceRequester.addGeofences(this, getPi(cntx, br), jsonText, new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status arg0) {
                           Log.e(ConstantsDecoder.LOGTAG, ">>>>>>>>>>>>>>>>>"+arg0.toString());
                        }
                    });
                }
            }else{
                Log.e(ConstantsDecoder.LOGTAG, ">>>jsonText is null or empty ");
            }
        }
    }

    private PendingIntent getPi(Context cntx, Class<? extends BroadcastReceiver> recieverClass){
        Intent intent = new Intent(cntx, recieverClass);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per receiver class; it
        // has no action, so it stays distinct from the WAKE_UP alarm intent.
        PendingIntent pi = PendingIntent.getBroadcast(cntx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Receiver for both geofence and wake-up alarm broadcasts; returning null skips geofence
     * registration.
     */
    public abstract  Class<? extends BroadcastReceiver> getClassBroadcastReceiver();

    /**
     * static add all the class extends this object
     * @return
     */
    protected abstract void setClassBackGroundService();

    public static boolean isBle_available() {
        return ble_available;
    }

    public static void setBle_available(boolean ble_available) {
        HiEngageApplication.ble_available = ble_available;
    }

    public void SetAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, getClassBroadcastReceiver());
        intent.setAction("eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.WAKE_UP");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The first trigger and the repeat interval are both ALARM_INTERVAL minutes in
        // milliseconds, so 15 becomes 15*1000*60 = 900000; RTC_WAKEUP wakes the device to deliver
        // the broadcast.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ConstantsDecoder.ALARM_INTERVAL*1000*60,ConstantsDecoder.ALARM_INTERVAL*1000*60,pi); // Millisec * Second * Minute
    }

    public void CancelAlarm(Context context)
    {
        // Rebuilds the same component, action and request code as SetAlarm, so the PendingIntent
        // matches and AlarmManager cancels that alarm.
        Intent intent = new Intent(context, getClassBroadcastReceiver());
        intent.setAction("eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.WAKE_UP");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
