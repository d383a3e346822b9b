package eu.jalvirix.hiengage.proximity.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Interface for a Class supporting the IBeacon service. This service must implement a 
 * lifecycle callback:onIBeaconServiceConnect()
  */
public interface IBeaconConsumer {
	/**
	 * Called when the service connection is ready. The three methods below share their signatures
	 * with android.content.Context, so any Activity or Service already implements them without
	 * extra code.
	 */
	public void onIBeaconServiceConnect();    
    
   /** 
    * Allows an Activity to unbind a Service to which it has 
    * been previously connected. The code for this method is always provided
    * for you in Android. 
    * @param connection
    */
	public void unbindService(ServiceConnection connection);

	/** 
     * Allows an Activity to bind to a Service. The code for this method is always provided
     * for you in Android. 
     * @param intent
     * @param connection
     * @param mode Context.BIND_AUTO_CREATE is all that is usually needed.
     * @return true if the binding was successful
     */
	public boolean bindService(Intent intent, ServiceConnection connection, int mode);

	/**
	 * Allows access to the application context for the Activity that is binding to the service. The code
     * for this method is always provided for you in Android. 
     * @return The application context.
	 */
	public Context getApplicationContext();
}
