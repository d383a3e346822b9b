/*
 * Turns beacon signals and region enter and exit events into message lists by asking
 * HiengageMessagesApplication for the messages that match a code, and passes any non-empty list to
 * onEngageMessagesReceived. Delayed messages go through startTimer, which posts them on a Handler
 * and sets message_delayed until they are delivered. onAllMessageReceived stops the service only
 * when the application asks to stop decoding and no delayed message is pending; each delayed
 * runnable runs that check again after it delivers. mLastCode holds the last code that produced
 * messages and is passed back on each lookup, while region events reset it to "".
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.interfaces.HiEngageMessageInterface;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageBackGroundIntentService;

import java.util.ArrayList;

public abstract class HiengageMessagesBackGroundIntentService extends HiEngageBackGroundIntentService
        implements HiEngageMessageInterface {

    /**
     * Set to this in onHandleIntent; the delayed runnable in startTimer reads all_message_received
     * through it, so it must be set before any timer fires.
     */
    private HiengageMessagesBackGroundIntentService mApplication;
    private Handler mHandler = new Handler();
    private String mLastCode = "";
    private boolean all_message_received = false;
    private boolean message_delayed = false;

    @Override
    public void onHandleIntent(Intent intent) {
        mApplication = this;
        // The stop check runs before the superclass handles the intent, so the service may already
        // have called stopSelf when super.onHandleIntent runs.
        if (HiengageMessagesApplication.allMessageReceived()) {
            onAllMessageReceived();
        }
        super.onHandleIntent(intent);
    }

    @Override
    protected void onExitingEngageRegion(String code) {
        // reimpostare il mLastcode a ""
        this.mLastCode = "";
        String event = "onExitRegion";
        // The lookup always gets an empty last code and proximity 0 here, and mLastCode is not
        // updated afterwards, unlike in onDecodedSignal.
        ArrayList<HiEngageMessage> msglist = HiengageMessagesApplication.getCurrentMessagesWithCode(code, this.mLastCode, this, mHandler, event,0);
        if (msglist != null && msglist.size() > 0) {
            onEngageMessagesReceived(msglist);
        }
    }

    @Override
    public void onAllMessageReceived() {
        // chiudo il servizio se non ci sono messaggi in attesa
        all_message_received = true;
        if (HiengageMessagesApplication.isStopDecodingOnAllMessageReceived()) {
            // Stopping is deferred while a delayed message is pending; the runnable posted by
            // startTimer calls this method again after delivery.
            if (!message_delayed) {
                stopSelf();

            }

        }

    }

    @Override
    protected void onEnteringEngageRegion(String code) {
        // resetto lastcode
        String event = "onEnterRegion";
        this.mLastCode = "";
        // Entering a region cancels everything already posted on mHandler and clears the delayed
        // flag, so earlier delayed messages no longer hold the service open.
        mHandler.removeCallbacksAndMessages(null);
        this.message_delayed = false;
        ArrayList<HiEngageMessage> msglist = HiengageMessagesApplication.getCurrentMessagesWithCode(code, this.mLastCode, this, mHandler, event,0);
        if (msglist != null && msglist.size() > 0) {
            onEngageMessagesReceived(msglist);
        }
    }

    protected void onDecodedSignal(String code, int proximity) {
        ArrayList<HiEngageMessage> msglist = HiengageMessagesApplication.getCurrentMessagesWithCode(code, this.mLastCode, this, mHandler, "",proximity);
        if (msglist != null && msglist.size() > 0) {
            // mLastCode only advances when the lookup produced at least one message.
            this.mLastCode = code;

            onEngageMessagesReceived(msglist);
        }
    }

    @Override
    protected void onEngageSignalFound(String code) {
        onDecodedSignal(code,0);

    }

    @Override
    protected void onEngageSignalFoundWithProximity(String code, int proximity) {
        onDecodedSignal(code,proximity);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void startTimer(final HiEngageMessage msg, long delay, HiEngageMessageInterface hiemI, Handler handler) {
        Log.d("MESSAGE", "sono nel metodo startTimer in bk");
        message_delayed = true;
        // The runnable delivers a one-element list through the given interface, then clears the
        // flag and repeats the stop check if all messages had already arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<HiEngageMessage> msglist = new ArrayList<HiEngageMessage>();
                msglist.add(msg);
                hiemI.onEngageMessagesReceived(msglist);
                message_delayed = false;
                if (mApplication.all_message_received) {
                    onAllMessageReceived();
                }
            }
        }, delay);
    }


}
