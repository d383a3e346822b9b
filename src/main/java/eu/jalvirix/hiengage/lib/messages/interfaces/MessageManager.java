package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessageManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Only onAllMessagesAndAssetsSync must be implemented; the other callbacks do nothing unless
 * overridden. Also keeps the retriever thread so stopSync can reach it.
 */
public abstract class MessageManager implements IHiEngageMessageManager {

    private HiEngageMessageManager.RetriverThread retriverThread;

    @Override
    public void didRetrieveMessages(DbMesgHandler db_mesg_handler) {
        // implemented only in subclass
    }

    @Override
    public void didRetrieveMultimediaFiles() {
        // implemented only in subclass
    }

    @Override
    public abstract void onAllMessagesAndAssetsSync(DbMesgHandler db_mesg_handler);

    @Override
    public void errorDidOccur(MESSAGE_ERROR error, String errDescription) {
        // implemented only in subclass
    }

    @Override
    @Deprecated
    public void didRetrieveMessagesForUsers(Map<String, ArrayList<String>> cluster_lang) {
        // implemented only in subclass
    }

    @Override
    public void didRetrieveSettings(Map<String, String> remoteSettings) {
        // implemented only in subclass
    }

    /**
     * Store thread reference
     */
    public void setRetriverThread(HiEngageMessageManager.RetriverThread thread) {
        retriverThread = thread;
    }

    /**
     * Interrupt thread
     */
    public void stopSync() {
        // Only a live, not yet interrupted thread is interrupted and dropped; otherwise the
        // reference is kept. Interrupting only sets the flag, so the thread must check it to stop.
        if (retriverThread != null && (retriverThread.isAlive() && !retriverThread.isInterrupted())) {
            retriverThread.interrupt();
            retriverThread = null;
        }
    }

    /**
     * All errors that can occur during message sync
     */
    public enum MESSAGE_ERROR {
        CONNECTION_UNAVAILABLE, NO_LANGUAGE_AVAILABLE, CLUSTER_UNAVAILABLE, DEFAULT_LANGUAGE_UNAVAILABLE, DEFAULT_CLUSTER_UNAVAILABLE
    }
}
