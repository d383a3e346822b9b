/*
 * Abstract broadcast receiver that adds no behaviour: onReceive passes each broadcast unchanged to
 * EngageBroadCasterReceiver.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import android.content.Context;
import android.content.Intent;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.EngageBroadCasterReceiver;

public abstract class HiengageMessagesBroadCasterReceiver extends EngageBroadCasterReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
