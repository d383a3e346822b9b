/*
 * Contract for the host side of the service: callbacks for region entry and exit, found signals
 * and errors, plus wrappers for starting and stopping the background service and for registering
 * and unregistering broadcast receivers.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

public interface HiEngageExtendendInterface {

	void hieregisterActivityLifecycleCallbacks(
			HiEngageActivityLifecycleCallBacks hiEngageActivityLifecycleCallbacks);

	void onEnteringHiEngageRegion(String major);

	void onExitingHiEngageRegion(String major);

	void onEngageSignalFound(String code);

	void onErrorOccurred(byte code);

	ComponentName hieStartService(Intent intent);

	boolean hiestopService(Intent intent);
	
	Intent hieregisterReceiver(BroadcastReceiver receiver, IntentFilter filter);
	
	void unregisterReceiver(BroadcastReceiver receiver); 
}
