/*
 * Supplies the base message service with its notification title, text, icon and target activity,
 * and turns each received HiEngageMessage into a notification of its own. The two hook methods
 * fill inherited fields, and onEngageMessagesReceived passes icon, activityClass and
 * runningMessage, along with the message body, to showNotification.
 */
package eu.jalvirix.hiengage.vfd.services;

import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.ui.HiengageMessagesBackGroundIntentService;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;

import java.util.ArrayList;

public class VFDBackGroundIntentService extends HiengageMessagesBackGroundIntentService {

    /**
     * Static, so one counter is shared by every instance and keeps rising for as long as the
     * process lives.
     */
    private static int notificationID=1000;
    @Override
    protected void setBackGroundServiceNotificationMessages() {
        runningMessage=context.getResources().getString(R.string.veneranda_app_name);
        contentText="TO BE INSERTED";
    }

    @Override
    protected void setIconAndActivity() {
        icon=R.drawable.ic_launcher;
        activityClass=MainActivityVFD.class;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }


    @Override
    protected void onErrorOccurred(byte error) {


    }

    @Override
    public void onEngageMessagesReceived(ArrayList<HiEngageMessage> messages) {

        Log.d("MESSAGE",  "sono nel metodo onEngageMessages Received in bk");

        // An empty list posts nothing.
        if (messages.size()!=0)
        {
            for (HiEngageMessage msg : messages)
            {
                showNotification(notificationID, icon, msg.getNotification_body(), runningMessage, "", activityClass);
                // Each message takes the current ID and then moves it on by one. Three messages
                // therefore get 1000, 1001 and 1002, and none replaces another.
                notificationID++;
            }

        }
    }



}
