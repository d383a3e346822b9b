/*
 * Application class built on HiEngageApplication, with the same behaviour as VFDApplication. It
 * names the background service, the broadcast receiver and the first activity, and logs a session
 * start or end on each foreground or background change. On each reported beacon code it may set
 * one of the static unlock flags and then posts an EventCodeSeen on the default EventBus. Error
 * statuses are logged, and only the license-expired case reaches the user as a toast.
 */
package eu.jalvirix.hiengage.vfd;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.utils.AppStateDetector;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.LogBuilder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;
import eu.jalvirix.hiengage.vfd.inappheplers.InAppHelper;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VFDApplicationNew extends HiEngageApplication {

    /**
     * Same tag as VFDApplication, so log lines from the two classes cannot be told apart by tag.
     */
    private static final String TAG = "VFDApplication";
    private static final boolean DEBUG = false;


    /**
     * Static flags shared across instances for the life of the process; they are only ever set to
     * true here.
     */
    public static boolean unlockedTerrazes = false;
    public static boolean unlockedExperience = false;
    /**
     * Codes that unlock each feature. Both start empty in onCreate and must be filled elsewhere
     * before any unlock can happen.
     */
    public List<String> terrazzeBeacons;
    public List<String> experienceUnlock;
    Set<String> banList;
    DbMesgHandler dbMesgHandler = null;


    @Override
    public void onCreate() {
        // Allocated ahead of super.onCreate, so the lists exist before the base class runs its
        // startup.
        terrazzeBeacons = new ArrayList<>();
        experienceUnlock = new ArrayList<>();
        super.onCreate();
        reLoggingCb();


        setFirstActivityName(MainActivityVFD.class);
        Log.d(TAG, "onCreate ");

        MyImageLoader.inti(this);

    }

    // Logs session start/end when the app moves between foreground and background
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void reLoggingCb() {
        // The anonymous callback refers to this application. On going to the background, the
        // SessionEnd send comes before forceDispatch, so that record is included in the forced
        // dispatch.
        AppStateDetector.getInstance().init(this).registerCallback(new AppStateDetector.AppVisibilityCallback() {
            @Override
            public void goForeground() {
                HiTracker.getInstance(VFDApplicationNew.this).send(new LogBuilder.SessionStart().build());
            }

            @Override
            public void goBackground() {
                HiTracker.getInstance(VFDApplicationNew.this).send(new LogBuilder.SessionEnd().build());
                HiTracker.getInstance(VFDApplicationNew.this).forceDispatch();
            }
        }, 2000);
    }

    @Override
    protected void setClassBackGroundService() {
        // Tells the base class, through its backGroundService field, to use the VFD intent
        // service.
        backGroundService = VFDBackGroundIntentService.class;
    }

    @Override
    public Class<? extends BroadcastReceiver> getClassBroadcastReceiver() {
        return VFDBroadCasterReceiver.class;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onExitingHiEngageRegion(String regionId) {

    }

    @Override
    public void onEnteringHiEngageRegion(String regionId) {

    }


    @Override
    public void onEngageSignalFoundWithProximity(String beaconCode, int proximity) {
        Log.d(TAG, "onEngageSignalFoundWithProximity");
        if(dbMesgHandler == null){
            dbMesgHandler = DbMesgHandler.getInstance(this);
        }


        if (!unlockedTerrazes && terrazzeBeacons.contains(beaconCode)) {
            Toast.makeText(this, R.string.terrazza_disponibile, Toast.LENGTH_LONG).show();
            unlockedTerrazes = true;
        }

        if (!unlockedExperience && experienceUnlock.contains(beaconCode)) {
            unlockedExperience = true;
            InAppHelper.setVisited(this);
        }

        // Sent on every call, unlocked or not, so subscribers see each sighting with its
        // proximity.
        EventBus.getDefault().post(new EventCodeSeen(beaconCode, proximity));
    }

    @Override
    public void onEngageSignalFound(String decodedMessage) {
        Log.d(TAG, "onEngageSignalFound(final String decodedMessage)");
    }


    @Override
    public void onErrorOccurred(byte status) {
        Log.d("asdfasdf", "onErrorOccurred");
        String message = null;
        switch (status) {

            case 0:
                Log.d(TAG, " NO_ERROR");
                break;
            case 1:
                Log.d(TAG, " AUDIO_INIT_ERROR");
                break;
            case 2:
                Log.d(TAG, " LICENSE_EXPIRED_ERROR");
                message = getResources().getString(R.string.license_expired_error);
                break;
            case 3:
                Log.d(TAG, " SLOW_PROCESSOR_ERROR");
                break;
            case 4:
                Log.d(TAG, " SLOW_PROCESSOR_WARNING");
                break;
            case 5:
                Log.d(TAG, " BLUETOOTH_OFF");
                break;
            case 6:
                Log.d(TAG, " BLUETOOTH_LE_NOT_AVAILABLE");
                break;
            case 7:
                Log.d(TAG, " INIT_ERROR");
                break;
            case 8:
                Log.d(TAG, " TIMEOUT_ERROR");
                break;
            case 9:
                Log.d(TAG, " TOO_MANY_ERROR");
                break;
            case 10:
                Log.d(TAG, " SPOOFING_DETECTED");
                break;
            case 100:
                Log.d(TAG, " OTHER_ERROR");
                break;
        }
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
