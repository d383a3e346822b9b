package eu.jalvirix.hiengage.lib.messages.interfaces;

import android.os.Handler;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.util.ArrayList;

/**
 * Messages may arrive in several batches before onAllMessageReceived signals the end.
 */
public interface HiEngageMessageInterface {

    /**
     * Method to get messages from Engage
     * @param messages arrayList of HiEngageMessage
     */
    void onEngageMessagesReceived(ArrayList<HiEngageMessage> messages);

    /**
     * Called when the batch operation is over
     */
    void onAllMessageReceived();

    void startTimer(HiEngageMessage msg, long endOfMsgTime, HiEngageMessageInterface listener, Handler languageHandler);

}
