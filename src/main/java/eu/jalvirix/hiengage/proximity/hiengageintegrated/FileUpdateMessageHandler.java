package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.os.Handler;
import android.os.Message;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageInterface;

/**
 * Handler to update the application in the main thread and reboot it
 */
public class FileUpdateMessageHandler extends Handler {
    HiEngageInterface mActivity;

    public FileUpdateMessageHandler(HiEngageInterface activity) {
        mActivity = activity;
    }

    public void handleMessage (Message message){
        if (message.arg1 == 2 && mActivity != null) {
            mActivity.stopAndRestart();
        }
    }
}
