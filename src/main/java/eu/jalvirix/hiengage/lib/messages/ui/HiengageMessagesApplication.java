/*
 * Application base that joins the message system to the signal decoding of HiEngageApplication.
 * onCreate checks a stored version string to decide whether to seed from an asset client. It then
 * sets up the shared db handler, beacon manager, message manager (which syncs the current clusters
 * in the current language) and tracker. Decoded signals and region enter or exit events all go
 * through getCurrentMessagesWithCode, which finds message IDs for the code and language, applies
 * each message's rule, and returns immediate messages or schedules delayed ones through
 * startTimer. The static state is filled by onCreate, so signals are only handled once it has run.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.interfaces.HiEngageMessageInterface;
import eu.jalvirix.hiengage.lib.messages.interfaces.IEngageNetworkClient;
import eu.jalvirix.hiengage.lib.messages.interfaces.MessageManager;
import eu.jalvirix.hiengage.lib.messages.logs.MsgLogBuilder;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessageManager;
import eu.jalvirix.hiengage.lib.messages.network.HiEngageAssetClient;
import eu.jalvirix.hiengage.lib.messages.network.HiEngageMessageTracker;
import eu.jalvirix.hiengage.lib.messages.utils.AppStateDetector;
import eu.jalvirix.hiengage.lib.messages.utils.BeaconManager;
import eu.jalvirix.hiengage.lib.messages.utils.MsgSysPrefsHolder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.LogBuilder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class HiengageMessagesApplication
        extends HiEngageApplication
        implements HiEngageMessageInterface {

    /**
     * Settings key for the tracking ID, read from the db at startup and again after each sync.
     */
    private static final String GOOGLE_TRACKING_CODE = "GATrackingID";
    private static Handler mHandler;
    private static DbMesgHandler dbMesgHandler = null;
    private static HiengageMessagesApplication mApplication;
    private static HiEngageMessageTracker mTracker;
    private static Context mContext;
    private static HiEngageMessageManager hemm;
    /**
     * SharedPreferences key holding versionName and versionCode from the last launch.
     */
    private static final String APP_VERSION = "APP_VERSION";
    /**
     * Last code that produced messages. getCurrentMessagesWithCode ignores a repeat of it until
     * region entry, region exit or finishing resets it to the empty string.
     */
    private String mLastCode = "";
    private static final String DEFAULT_CLUSTER = "default";
    /**
     * When null, getCurrentLanguage falls back to the device locale's language.
     */
    protected static String defaultLang = null;
    private static String GATrackingID;
    /**
     * Fallback language read from the db setting defaultLanguage in the sync callback. Lookups
     * retry with it when the current language matches nothing, and it stays null until that
     * callback runs.
     */
    private static String mDL;
    /**
     * When true, onAllMessageReceived stops decoding, but only once no delayed message is pending.
     */
    private static boolean stopDecodingOnAllMessageReceived = false;
    private boolean all_message_received = false;
    /**
     * True while a delayed message timer is pending. It holds back stopDecoding and is cleared
     * when the timer fires or on region entry.
     */
    private static boolean message_delayed = false;
    /**
     * Skips the cluster sync in onCreate and in the sync callback. Because onCreate reads it, it
     * has to be set before the application is created.
     */
    private static boolean disableSyncOnBoot = false;

    private static BeaconManager beaconManager;
    /**
     * Client handed to onCreate(IEngageNetworkClient); it is an asset client on a version's first
     * launch and null otherwise or if that client could not be built.
     */
    private IEngageNetworkClient mS3Client = null;

    static final boolean DEBUG = false;
    protected static final String TAG = "HiengageMessagesApplic";


    /**
     * Resolves the app label through its resource ID; the result is used as the SharedPreferences
     * file name.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Returns true once per app version. It compares versionName and versionCode joined as a
     * string (version 1.2 with code 5 gives "1.25") with the stored value and writes the new one,
     * so a second call for the same version returns false. If the package lookup fails, the string
     * stays "0".
     */
    private boolean isFirstLaunch() {
        SharedPreferences data = getSharedPreferences(getApplicationName(this), MODE_PRIVATE);
        boolean firstLaunch = false;
        String currentVersion = "0";
        try {
            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String storedVersion = data.getString(APP_VERSION, "");
        if (!currentVersion.equals(storedVersion)) {
            firstLaunch = true;

            SharedPreferences.Editor e = data.edit();
            e.putString(APP_VERSION, currentVersion);
            e.apply();

        }
        return firstLaunch;
    }

    /**
     * Sets the static flag that skips the cluster sync; to take effect it must be called before
     * onCreate runs.
     */
    protected static void disableSyncOnBoot() {
        disableSyncOnBoot = true;
    }

    private boolean downloadFilesFromAssets() {

        return isFirstLaunch();

    }

    /**
     * On the first launch of a version it builds a HiEngageAssetClient to seed the system, falling
     * back to a null client if that constructor throws IllegalStateException, and then continues
     * with onCreate(client).
     */
    @Override
    public void onCreate() {
        mS3Client = null;
        if (downloadFilesFromAssets()) {
            // to init the system we need an asset client, this will be the default one
            try {
                mS3Client = new HiEngageAssetClient(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mS3Client = null;
            }
        }
        // send that client to the logic  of this class
        onCreate(mS3Client);
    }

    /**
     * Initializes the message system with the given network client before starting the beacon system
     *
     * @param s3Client network client used to retrieve messages, may be null
     */
    public void onCreate(IEngageNetworkClient s3Client) {
        super.onCreate();
        all_message_received = false;
        // The Handler binds to the thread running onCreate. It carries delayed message timers, and
        // region entry and finishing clear it.
        mHandler = new Handler();
        mContext = this;
        HiengageMessagesApplication.setBeaconManager(new BeaconManager(this));
        dbMesgHandler = DbMesgHandler.getInstance(this);
        mLastCode = "";
        mApplication = this;
        // The manager gets its own Handler, so clearing mHandler does not cancel the manager's
        // work. Its MessageManagerMy callback later replaces dbMesgHandler and loads the fallback
        // language.
        hemm = new HiEngageMessageManager(mContext, new MessageManagerMy(), s3Client, new Handler());// getting always last messages
        try {
            // Sync errors are printed and ignored so that startup still finishes.
            if (!disableSyncOnBoot) hemm.retrieveMessagesClustersInLang(getCurrentClusters(), getCurrentLanguage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reads the tracking ID before any sync; the sync callback refreshes it.
        GATrackingID = dbMesgHandler.getSettings(GOOGLE_TRACKING_CODE);
        mTracker = HiEngageMessageTracker.startTracking(mContext, GATrackingID);
        // reLoggingCb is marked for API level 14, so older devices skip the session logging.
        if (Build.VERSION.SDK_INT >= 14) {
            reLoggingCb();
        }

    }

    @TargetApi(14)
    private void reLoggingCb() {
        // Coming to the foreground sends a session start. Going to the background sends a session
        // end and forces a dispatch so the queued logs are sent.
        AppStateDetector.getInstance().init(this).registerCallback(new AppStateDetector.AppVisibilityCallback() {

            @Override
            public void goForeground() {
                HiTracker.getInstance(HiengageMessagesApplication.this).send(new LogBuilder.SessionStart().build());
            }

            @Override
            public void goBackground() {
                HiTracker.getInstance(HiengageMessagesApplication.this).send(new LogBuilder.SessionEnd().build());
                HiTracker.getInstance(HiengageMessagesApplication.this).forceDispatch();
            }
        }, 2000);
    }

    /**
     * This method is called when a code has been decoded
     * It is responsible to check rules and to create list of all message
     *
     * @param decodedMessage decoded code
     */
    public void onDecodedSignal(String decodedMessage, int proximity) {

        // Handles every decoded signal with the onDecodeSignal event. mLastCode changes only when
        // messages come back, so a code that gave nothing is checked again next time: decoding A
        // with results sets A, a second A returns nothing, and B is evaluated.
        ArrayList<HiEngageMessage> msglist = null;
        String event = "onDecodeSignal";
        msglist = getCurrentMessagesWithCode(decodedMessage, mLastCode, this, mHandler, event, proximity);
        if (msglist != null && msglist.size() > 0) {
            onEngageMessagesReceived(msglist);
            mLastCode = decodedMessage;
        }
    }

    @Override
    public  void onEngageSignalFoundWithProximity(String decodedMessage, int proximity) {
        onDecodedSignal(decodedMessage, proximity);

    }

    @Override
    public  void onEngageSignalFound(String decodedMessage) {
        // With no proximity reported, 0 is passed.
        onDecodedSignal(decodedMessage,0);
    }

    /**
     * Get the list of all messages which should be shown in the current time
     *
     * @param code Current code of the unique message
     * @return List of messages which should be shown in the current time
     */
    public static ArrayList<HiEngageMessage> getCurrentMessagesWithCode(String code, String lastCode, HiEngageMessageInterface hiemI, Handler handler, String event, int proximity) {
        //get the messages according the current language
        Log.d(TAG, "getCurrentMessageWithCode " + code + " l " + getCurrentLanguage());
        // A repeat of the last delivering code returns null at once; lastCode must not be null.
        if (lastCode.equals(code))
            return null;
        // Returns null until the db handler exists.
        if (dbMesgHandler == null)
            return null;
        try {
            Date nowDate = new Date();
            ArrayList<String> idMsgByCode = dbMesgHandler.getIdMsgByCode(code, getCurrentLanguage(), nowDate, false);

            // If the current language has no match, the lookup is retried with the fallback
            // language from the settings.
            if (idMsgByCode.size() <= 0) {
                idMsgByCode = dbMesgHandler.getIdMsgByCode(code, mDL, nowDate, false);
            }
            ArrayList<HiEngageMessage> messages = new ArrayList<HiEngageMessage>();
            // IDs whose message cannot be loaded are skipped.
            for (String s : idMsgByCode) {
                HiEngageMessage msg = dbMesgHandler.getMessageByID(s);
                if (msg != null) {
                    messages.add(msg);
                }
            }
            // Applying the rules can unlock and track messages and schedule delayed ones as well
            // as filter them.
            ArrayList<HiEngageMessage> filteredMessages = applyRules(messages, hiemI, handler, event, proximity);
            // The beacon manager records the code only after the rules have been applied.
            getBeaconManager().receiveBeacon(code);
            // When no messages remain unvisualized, the interface is told that all messages have
            // been received.
            if (allMessageReceived()) {
                hiemI.onAllMessageReceived();
            }
            return filteredMessages;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Records that everything has been received. When stopping is enabled but a delayed message is
     * pending, decoding continues, and the timer calls this method again after delivering that
     * message.
     */
    @Override
    public void onAllMessageReceived() {
        // send notification that last message has been received
        all_message_received = true;
        if (isStopDecodingOnAllMessageReceived() && message_delayed == false) {
            stopDecoding();
        }

    }

    /**
     * Returns true if there are no messages left that have not been visualized
     *
     * @return true if there are no messages left that have not been visualized
     */
    static boolean allMessageReceived() {
        return dbMesgHandler.getCountNotViusalizedMsgs(true) == 0;
    }

    /**
     * Returns all the unlocked messages
     *
     * @return messages
     */
    public ArrayList<HiEngageMessage> getAllMessages() {
        // Loads each unlocked message by ID; any exception returns null instead of a list.
        try {
            ArrayList<String> allUnlockedIdMsg = dbMesgHandler.getAllUnlockedIdMsg();
            ArrayList<HiEngageMessage> messages = new ArrayList<HiEngageMessage>();
            for (String idMsg : allUnlockedIdMsg) {
                messages.add(dbMesgHandler.getMessageByID(idMsg));
            }
            return messages;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static String getCurrentLanguage() {

        // With no defaultLang and an Italian device locale, this returns "it".
        return defaultLang == null ? Locale.getDefault().getLanguage() : defaultLang;
    }

    /**
     * Messages whose rule fails are dropped. A null or empty rule becomes "{}", so every message
     * is still run through Rulers. Passing messages are unlocked, tracked and logged.
     */
    private static ArrayList<HiEngageMessage> applyRules(ArrayList<HiEngageMessage> messages, HiEngageMessageInterface hiemI, Handler handler, String event, int proximity) {
        ArrayList<HiEngageMessage> returnMessages = new ArrayList<HiEngageMessage>();
        for (HiEngageMessage msg : messages) {
            String ruleString = msg.getRule();
            if (ruleString == null || ruleString.equals(""))
                ruleString = "{}";
            if (ruleString.length() > 0) {
                Rulers r = new Rulers(ruleString);
                boolean ruleValid = r.applyRule(getBeaconManager(), event, proximity);
                if (ruleValid) {
                    // unlock message
                    try {
                        // An exception in unlocking, tracking or logging skips the remaining steps
                        // but does not stop delivery.
                        dbMesgHandler.unlockMessageByID(msg.getId());
                        mTracker.trackMessageEvent("MESSAGE_DELIVERED", msg, mContext);
                        HiTracker.getInstance(mContext).send(new MsgLogBuilder.MsgUnlock(msg.getId()).build());
                    } catch (Exception ex) {
                        //unlocking failed
                    }

                    //delay or directly to return messages on the basis of rule's timer
                    if (r.hasDelay() <= 0) {
                        // A delay of zero or less returns the message at once and logs it as
                        // opened.
                        returnMessages.add(msg);
                        HiTracker.getInstance(mContext).send(new MsgLogBuilder.MsgOpen(msg.getId()).build());
                        //in this case message will be seen immediatly
                    } else if (r.hasDelay() > 0) {
                        // this message should be delayed
                        message_delayed = true;
                        // The delay goes to Handler.postDelayed, so it is treated as milliseconds.
                        hiemI.startTimer(msg, r.hasDelay(), hiemI, handler);
                    }
                }
            }
        }
        return returnMessages;
    }

    /**
     * Posts a delivery on the given handler after the delay. When it runs, the single message is
     * delivered, the delayed flag is cleared, and, if everything was received earlier,
     * onAllMessageReceived is repeated so stopping can proceed.
     */
    @Override
    public void startTimer(final HiEngageMessage msg, long delay, final HiEngageMessageInterface hiemI, Handler handler) {
        //this method is used only when the delay is not 0

        Log.d("MESSAGE", "sono nel metodo startTimer in application");

        // start a delay timer with the requested delay

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // receive the message
                ArrayList<HiEngageMessage> msglist = new ArrayList<HiEngageMessage>();
                msglist.add(msg);
                onEngageMessagesReceived(msglist);
                message_delayed = false;
                if (all_message_received) {
                    onAllMessageReceived();
                }
            }
        }, delay);
    }

    /**
     * Clears mLastCode first so the exit code is never filtered as a repeat. Unlike entering a
     * region, pending timers are left running.
     */
    @Override
    public void onExitingHiEngageRegion(String decodedMessage) {

        ArrayList<HiEngageMessage> msglist = null;
        String event = "onExitRegion";
        mLastCode = "";
        int proximity = 0;
        msglist = getCurrentMessagesWithCode(decodedMessage, mLastCode, this, mHandler, event, proximity);
        if (msglist != null && msglist.size() > 0) {
            onEngageMessagesReceived(msglist);
        }
    }

    @Override
    public void onEnteringHiEngageRegion(String decodedMessage) {
        ArrayList<HiEngageMessage> msglist = null;
        String event = "onEnterRegion";
        mLastCode = "";
        int proximity = 0;
        // Entering a region cancels every pending delayed message and other posts on mHandler and
        // clears the delayed flag.
        mHandler.removeCallbacksAndMessages(null);
        message_delayed = false;
        msglist = getCurrentMessagesWithCode(decodedMessage, mLastCode, this, mHandler, event, proximity);
        if (msglist != null && msglist.size() > 0) {
            onEngageMessagesReceived(msglist);
        }
    }

    /**
     * Cancels pending timers, resets the last code, stops tracking and syncs the beacon manager
     * before the base class finishes.
     */
    @Override
    public void onFinishing() {
        //handle the stop decoding engages
        mHandler.removeCallbacksAndMessages(null);
        mLastCode = "";
        mTracker.stopTracking(mContext);
        getBeaconManager().sync();
        super.onFinishing();
    }

    /**
     * Add a new cluster
     *
     * @param cluster cluster
     */
    public void addCluster(String cluster) {
        // Because the clusters form a set, adding a cluster that is already there changes nothing.
        // The stored set is read again at the next sync.
        Set<String> newClusters = getCurrentClusters();
        newClusters.add(cluster);
        MsgSysPrefsHolder.setClusterss(this, newClusters);
    }

    /**
     * Remove the cluster
     *
     * @param cluster cluster name
     */
    public void removeCluster(String cluster) {
        // prepara una copia per non fare modifiche in place
        HashSet<String> clusters = new HashSet<String>(getCurrentClusters());
        // Removing a cluster that is not present leaves the set unchanged, but it is still written
        // back.
        clusters.remove(cluster);
        MsgSysPrefsHolder.setClusterss(this, clusters);
    }

    /**
     * Returns current set of clusters
     *
     * @return current set of clusters
     */
    public Set<String> getCurrentClusters() {
        // A missing or empty stored set becomes a new empty HashSet, so callers never get null.
        Set<String> setOfClusters = MsgSysPrefsHolder.getClusters(this);
        if (setOfClusters == null || setOfClusters.size() < 1) {
            setOfClusters = new HashSet<String>();
        }
        return setOfClusters;
    }


    /**
     * Deletes Message with given id
     *
     * @param idMsg messagge id
     * @return true if the message has been marked as deleted
     */
    public boolean deleteMsg(String idMsg) {
        // Returns true only when the db reports a count above zero; an unknown ID gives false.
        int result = dbMesgHandler.markMsgWithIDUserDeleted(idMsg);
        return (result > 0);
    }

    /**
     * Marks the message with a specific id as visualized in the database
     *
     * @param idMsg message id
     */
    public void markMsgVisualized(String idMsg) {
        dbMesgHandler.markMsgVisualized(idMsg);

    }

    /**
     * Count the not viusalized messages from the dabase
     *
     * @return the number of not visualizated messages
     */
    public int getCountNotViusalizedMsgs() {
        return dbMesgHandler.getCountNotViusalizedMsgs();
    }

    public int getCountNotViusalizedMsgsOfType(HiEngageMessage.MsgType msgType) {
        return dbMesgHandler.getCountNotViusalizedMsgsOfType(msgType);
    }

    /**
     * Set in onCreate; before that it is null.
     */
    public static BeaconManager getBeaconManager() {
        return beaconManager;
    }

    public static void setBeaconManager(BeaconManager beaconManager) {
        HiengageMessagesApplication.beaconManager = beaconManager;
    }

    /**
     * return the stopDecodingOnAllMessageReceived
     *
     * @return stopDecodingOnAllMessageReceived
     */
    public static boolean isStopDecodingOnAllMessageReceived() {
        return stopDecodingOnAllMessageReceived;
    }

    /**
     * set the stopDecodingOnAllMessageReceived
     *
     * @param lstopDecodingOnAllMessageReceived
     */
    public static void setStopDecodingOnAllMessageReceived(boolean lstopDecodingOnAllMessageReceived) {
        stopDecodingOnAllMessageReceived = lstopDecodingOnAllMessageReceived;
    }

    /**
     * return all_message_received
     *
     * @return all_message_received
     */
    public boolean isAll_message_received() {
        return all_message_received;
    }

    /**
     * set all_message_received
     *
     * @param lall_message_received
     */
    public void setAll_message_received(boolean lall_message_received) {
        all_message_received = lall_message_received;
    }

    /**
     * Getting that check if a message is delayed or not
     *
     * @return message_delayed
     */
    public static boolean isMessage_delayed() {
        return message_delayed;
    }

    /**
     * Set the information that a message is delayed
     *
     * @param message_delayed
     */
    public static void setMessage_delayed(boolean message_delayed) {
        HiengageMessagesApplication.message_delayed = message_delayed;
    }

    /**
     * Value read in onCreate and refreshed after each sync.
     */
    public static String getGATrackingID() {
        return GATrackingID;
    }

    /**
     * Callback for the end of a sync. It adopts the db handler the manager passes in, reports
     * completion if nothing is left unvisualized, refreshes the tracking ID and fallback language,
     * and may start a follow-up sync.
     */
    private class MessageManagerMy extends MessageManager {

        @Override
        public void onAllMessagesAndAssetsSync(DbMesgHandler dbHandler) {
            dbMesgHandler = dbHandler;
            if (dbMesgHandler == null) {
                Log.e(TAG, "DbMesgHandler is null: internal error");
            }
            // Goes through mApplication because the flag it sets belongs to the running instance.
            if (allMessageReceived())
                mApplication.onAllMessageReceived();

            GATrackingID = dbMesgHandler.getSettings(GOOGLE_TRACKING_CODE);
            // Same key string as SettingsModel.DEFAULT_LANGUAGE_KEY.
            mDL = dbMesgHandler.getSettings("defaultLanguage");


            // The same first-launch check that writes the version guards the follow-up sync, which
            // uses a no-op callback and no client.
            if (downloadFilesFromAssets()) {
                hemm = new HiEngageMessageManager(mContext, new MessageManager() {

                    @Override
                    public void onAllMessagesAndAssetsSync(DbMesgHandler dbHandler) {
                    }

                }, null, new Handler());
                try {
                    if (!disableSyncOnBoot)
                        hemm.retrieveMessagesClustersInLang(getCurrentClusters(), HiengageMessagesApplication.getCurrentLanguage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void errorDidOccur(MessageManager.MESSAGE_ERROR error, String errDescription) {
            // Sync errors are only logged; the application state is left as it was.
            Log.e(TAG, "ERROR: " + error.name() + " - " + errDescription);
        }
    }

}
