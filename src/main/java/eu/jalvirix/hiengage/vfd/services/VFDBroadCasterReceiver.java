/*
 * Binds the base message receiver to VFDBackGroundIntentService by filling the inherited
 * bckgrndIntentServiceClass field in its setup hook.
 */
package eu.jalvirix.hiengage.vfd.services;

import eu.jalvirix.hiengage.lib.messages.ui.HiengageMessagesBroadCasterReceiver;

public class VFDBroadCasterReceiver extends HiengageMessagesBroadCasterReceiver {
	@Override
	protected void setClassBackGroundService() {
    	bckgrndIntentServiceClass=VFDBackGroundIntentService.class;
		
	}

}
