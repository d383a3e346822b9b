/*
 * Forwards broadcasts to the base receiver only when a login method is stored, and names
 * VFDBackGroundIntentService as the background service for it to use.
 */
package eu.jalvirix.hiengage.vfd;

import android.content.Context;
import android.content.Intent;

import eu.jalvirix.hiengage.lib.messages.ui.HiengageMessagesBroadCasterReceiver;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;

public class VFDBroadCasterReceiver extends HiengageMessagesBroadCasterReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(MLoginActivity.getLogInMethod(context) != null)
            super.onReceive(context, intent);
    }

    @Override
    protected void setClassBackGroundService() {
        bckgrndIntentServiceClass = VFDBackGroundIntentService.class;
    }
}
