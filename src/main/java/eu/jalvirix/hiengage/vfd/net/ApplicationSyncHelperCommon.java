/*
 * Syncs messages from an S3 bucket into the local message database on a new background thread
 * prepared with its own Looper. It first reads remote settings for a comma-separated language
 * list. It then builds a HiEngageMessageManager with two hooks: one stores beacon codes for the AR
 * and experience unlockers on the application object after a full sync, and one copies each
 * inserted or updated "events" message into EventHandler. Finally it starts retrieval of cluster
 * "c0" in those languages.
 */
package eu.jalvirix.hiengage.vfd.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.interfaces.IEngageNetworkClient;
import eu.jalvirix.hiengage.lib.messages.interfaces.MessageManager;
import eu.jalvirix.hiengage.lib.messages.interfaces.SyncCallback;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessageManager;
import eu.jalvirix.hiengage.lib.messages.network.EngageS3Client;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Synchronize messages from the amazon S3 bucket to local sqlite database
 *
 */
public class ApplicationSyncHelperCommon {

    private static final String TAG = "ASHelperCom";

    static ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private static final String S3_KEY = "YOUR_S3_ACCESS_KEY";
    private static final String S3_PASS = "YOUR_S3_SECRET_KEY";
    private static final String S3_BUCKET = "vfd-messages";


    private static MessageManager messageManager;
    private static HiEngageMessageManager hemm;
    private static EngageS3Client s3;
    private static IEngageNetworkClient assetClient;
    private static final String EVENTS_CATHEGORY = "events";

    public static void syncWithServer(final Context cntx) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Prepares a Looper on this fresh thread so a Handler can be bound to it. Any
                    // exception during the sync is printed and stops the thread without reaching
                    // the caller.
                    Looper.prepare();
                    Handler h = new Handler(Looper.myLooper());
                    sycn(cntx, h);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, "syncWithServer apphelp").start();

    }

    private static void sycn(final Context cntx, Handler h) throws IOException {

        // A new S3 client is built on every sync call.
        s3= new EngageS3Client(S3_KEY, S3_PASS, S3_BUCKET);

        String HARDCODED_REMOTE_PREFS_KEY = "available_lang";
        Map<String, String> stringStringMap = s3.getRemoteSettingsSync();
        String lagsStringComaSeparated = "";
        if(stringStringMap!=null){
            String remoteLangs = stringStringMap.get(HARDCODED_REMOTE_PREFS_KEY);
            if (remoteLangs != null) {
                lagsStringComaSeparated = remoteLangs;
            }
        }
        // Example: "en,it" gives [en, it]. Arrays.asList returns a fixed-size list, so langs
        // cannot be grown later.
        List<String> langs = Arrays.asList(lagsStringComaSeparated.split(","));

        HiEngageMessageManager hemm = new HiEngageMessageManager(cntx,
                s3,
                new MessageManager() {
                    @Override
                    public void setRetriverThread(HiEngageMessageManager.RetriverThread retriverThread) {
                        super.setRetriverThread(retriverThread);
                        // Priority 1 is Thread.MIN_PRIORITY, so the retriever thread yields to
                        // other threads.
                        retriverThread.setPriority(1);
                    }

                    @Override
                    public void onAllMessagesAndAssetsSync(DbMesgHandler dbh) {
                        // Runs after messages and assets are synced. Both application fields are
                        // replaced with the fresh lists on each sync.
                        ArrayList<String> arUnlocker = dbh.getBeaconCodeFromMetadataFultextSerch("ARUnlocker");
                        ArrayList<String> experienceUnlocker = dbh.getBeaconCodeFromMetadataFultextSerch("ExperienceUnlocker");
                        ((VFDApplication) cntx.getApplicationContext()).terrazzeBeacons = arUnlocker;
                        ((VFDApplication) cntx.getApplicationContext()).experienceUnlock = experienceUnlocker;
                    }

                    @Override
                    public void errorDidOccur(MESSAGE_ERROR error, String errDescription) {
                        super.errorDidOccur(error, errDescription);
                    }
                }
        );


        final EventHandler vfdEventHandler = EventHandler.getInstance(cntx);
        hemm.setiMessageManagerCallback(
                new SyncCallback() {
                    @Override
                    public void onInsertMessage(HiEngageMessage newMsg) {
                        onUpdateOrInsert(newMsg);
                    }

                    @Override
                    public void onUpdateMessage(HiEngageMessage newMsg) {
                        onUpdateOrInsert(newMsg);
                    }

                    // Inserts and updates share this path, so an event is written to EventHandler
                    // whether the message is new or changed. An exception here, including a null
                    // category, is printed so the sync callback keeps running.
                    private void onUpdateOrInsert(HiEngageMessage newMsg) {
                        try {
                            if(newMsg.getCategory().equals(EVENTS_CATHEGORY)){
                                    vfdEventHandler.insert(HiEngageMetadataEvent.from(newMsg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );


        // Only cluster "c0" is requested, in every language from the remote settings.
        hemm.retrieveMessagesClustersInLangWorker(Collections.singleton("c0"), langs);
    }

    /**
     * Copies every stored "events" message into EventHandler. The IDs go into a set first, so a
     * repeated ID is inserted once. A message that fails to load or convert is printed and
     * skipped, and the loop goes on.
     */
    private static void insertEventsWorker(Context cntx, final DbMesgHandler dbh, List<String> langs) {
        EventHandler vfdEventHandler = EventHandler.getInstance(cntx);
        Set<String> msgIds = new HashSet<>();
        msgIds.addAll(dbh.getMessagesIDByCathegory(
                EVENTS_CATHEGORY,
                null
        ));
        for (String mId : msgIds) {
            try {
                HiEngageMessage msg = dbh.getMessageByID(mId);
                vfdEventHandler.insert(HiEngageMetadataEvent.from(msg));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
