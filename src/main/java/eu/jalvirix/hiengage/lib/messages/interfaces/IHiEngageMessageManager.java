package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sync listener. MessageManager gives empty defaults for every method except
 * onAllMessagesAndAssetsSync.
 */
public interface IHiEngageMessageManager {

    /**
     * Called when all messages are downloaded
     */
    void onAllMessagesAndAssetsSync(DbMesgHandler db_mesg_handler);

    /**
     * Called when messages has been downloaded
     */
    void didRetrieveMessages(DbMesgHandler db_mesg_handler);

    /**
     * Called when media content are stored to internal storage
     */
    void didRetrieveMultimediaFiles();

    /**
     * Deprecated. MessageManager implements it as a no-op.
     */
    @Deprecated
    void didRetrieveMessagesForUsers(Map<String, ArrayList<String>> users);

    /**
     * When the remote settings are loaded
     *
     * @param settings map of remote settings
     */
    void didRetrieveSettings(Map<String, String> settings);

    /**
     * Error notification
     *
     * @param error  error code
     * @param errStr error description
     */
    void errorDidOccur(MessageManager.MESSAGE_ERROR error, String errStr);
}
