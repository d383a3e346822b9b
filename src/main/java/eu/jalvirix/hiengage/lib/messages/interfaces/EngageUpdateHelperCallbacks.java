package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.util.Date;

/**
 * Hooks for an update run: fetching a message and remote dates, storing messages with their date,
 * and signalling the end.
 */
public interface EngageUpdateHelperCallbacks {

    /**
     * Get HiEngageMessage for remote path
     */
    HiEngageMessage getMessageFromRemotePath(String remote_path);

    void insertMsgInDb(HiEngageMessage msg, Date msg_date);

    void updateMsgInDb(HiEngageMessage msg, Date msg_date);

    void onUpdateFinish();

    /**
     * Get lastUpdate stored value
     */
    Date getRemoteUpdateDateFromPath(String remote_url);

    /**
     * Get last message update date
     */
    Date getRemoteUpdateDateOfLastMessageFromPath(String remote_url);
}
