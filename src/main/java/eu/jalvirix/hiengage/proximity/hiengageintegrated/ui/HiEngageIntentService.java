/*
 * Runs an Android IntentService that scans for iBeacons and reports each finding to the caller
 * through the Messenger stored under "MESSENGER" in the start intent's extras. onHandleIntent
 * checks Bluetooth, starts a TimerThread that sends progress messages about every ten seconds,
 * builds the region list (a single region in calibration mode), binds to IBeaconManager and then
 * parks the worker thread. Once the binding connects, onIBeaconServiceConnect starts monitoring;
 * entering a region starts ranging, and ranging picks the nearest beacon and sends a code. Events
 * are also logged through HiEngageTracker. stopHiEngageIntentService and onDestroy undo
 * monitoring, binding, timer and tracking, and onDestroy interrupts the parked worker so
 * onHandleIntent can return.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageBeacon;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageBeaconListManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageRegionListManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ProgressableTask;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.GeoFenceConfigurationFileReader;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.SimpleGeofence;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.location.Locator;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageLocationManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageTracker;
import eu.jalvirix.hiengage.proximity.ibeacon.BleNotAvailableException;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeaconConsumer;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeaconManager;
import eu.jalvirix.hiengage.proximity.ibeacon.MonitorNotifier;
import eu.jalvirix.hiengage.proximity.ibeacon.RangeNotifier;
import eu.jalvirix.hiengage.proximity.ibeacon.Region;

import java.util.Collection;

/**
 * Acts as its own IBeaconConsumer, so bind, isBound and unBind are all called with this; as a
 * ProgressableTask it lets TimerThread call back doProgress.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HiEngageIntentService extends IntentService implements IBeaconConsumer, ProgressableTask<Integer>, Handler.Callback{
	private static final boolean DEBUG = true;
	/**
	 * Shared by every instance; while true, the first accepted nearest beacon stops the service
	 * even with auto-restart on, and stopHiEngageIntentService resets it to false.
	 */
	private static boolean registering = false;
    HiEngageRegionListManager hiEngageRegionList;
	protected IBeaconManager iBeaconManager;
	/**
	 * Sent as arg2 of progress messages by the timer and onDestroy; this class only ever sets it
	 * to 0.
	 */
	short level; 
	protected TimerThread timer;
	/**
	 * Number of timer ticks, roughly ten seconds each, since the scan started; sent as what in
	 * each message.
	 */
	protected int runningTime;
	/**
	 * Phase sent as arg1 of each message: 1 while scanning, 2 once a beacon is decoded and the
	 * service is stopping, 4 once stopped.
	 */
	int progress;
	protected boolean cancelled;
	protected boolean completed;
	/**
	 * The intent being handled; sendFoundCode, doProgress and the stop path read its MESSENGER
	 * extra, so it must be set before any beacon callback fires.
	 */
	Intent intent;
	/**
	 * Last event built by a callback; the stop message sends it as obj.
	 */
	HiEngageEvent result;
	protected boolean started;
	private boolean calibration;
	/**
	 * Incremented for each handled intent and decremented only on the Bluetooth or BLE early exit,
	 * then logged as a diagnostic count.
	 */
	private static int contatore = 0;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread to interrupt it.
	 */
	private volatile Thread workerThread;
	
	public HiEngageIntentService() {
		super("HiEngageIntentservice");
		progress = 0;
		started = false;
		level = 0;
		cancelled = false;
		completed = false;
		result = null;
		calibration = false;  
	}

    public HiEngageIntentService(String name) {

        super(name);
        progress = 0;
		started = false;
        level = 0;
        cancelled = false;
        completed = false;
        result = null;
        calibration = false;        
	}
	@Override
    protected void onHandleIntent(Intent intent) {   
		Log.e(">>> CONTATORE >>> ",contatore+"");
		contatore++;
		this.intent=intent;
		Bundle extras;
        synchronized(intent) {
            extras = intent.getExtras();        
        }
		
        // Tracking starts with a dispatch time of -20 before the Bluetooth check, so it is on even
        // for intents that end early.
        startTracking(this, -20);
        
		// Calibration mode watches one exact beacon and later raises every list's distance to
		// 100.0.
		calibration  = intent.getBooleanExtra("calibration", false);
		boolean isBT_ON = ConstantsDecoder.isBT_ON();
		boolean isBT_Avail = HiEngageApplication.isBle_available();
		
		progress=1;

		// When Bluetooth is off or BLE is missing, no timer starts, STARTED is not tracked and the
		// intent simply ends.
		if (!isBT_ON || !isBT_Avail ) {
			contatore--;
			return;
		}
        
		
		started = true;
		completed=false;
		result = new HiEngageEvent();
		progress=1;

		trackEvent("STARTED",this);
		runningTime = 0;
		// runningTime is reset before the timer starts, so its first tick reports 1.
		timer = new TimerThread(System.currentTimeMillis(), this);
		timer.start();

		
		if (calibration) {

			String uuid = intent.getStringExtra("UUID");
			Integer minor= null;
			Integer major= null;
			
			// Builds the region singlecal from exactly this beacon's UUID, major and minor; a
			// missing major or minor extra becomes -1.
			if (uuid!=null) {
				minor = intent.getIntExtra("minor", -1);
				major = intent.getIntExtra("major", -1);
				Region r =new Region("singlecal",uuid,major,minor);
				
				hiEngageRegionList = new HiEngageRegionListManager(this, r);				
			}
			   
			  
	    } else {
			// Normal mode starts from the default region list and, when a UUID is passed, also
			// monitors that single major and minor.
			hiEngageRegionList = new HiEngageRegionListManager(this);
			String uuid = intent.getStringExtra("UUID");
			Integer minor = null;
			Integer major = null;
				 if (uuid!=null) {
					minor = intent.getIntExtra("minor", -1);
					major = intent.getIntExtra("major", -1);
					hiEngageRegionList.addSingleMinorMonitoring(uuid,major,minor);
				 }
				
			
	    }		
		
		// Without a valid license the manager is never bound, so no monitoring starts and the
		// worker just waits below.
		if(hiEngageRegionList.isLicenseValid()){
			iBeaconManager = IBeaconManager.getInstanceForApplication(this);
			try {
				// An unavailable manager reports error 5 and a BleNotAvailableException error 6;
				// both use the intent-taking sendFoundCode and end the intent.
				if(!iBeaconManager.checkAvailability()) {
					HiEngageEvent result = new HiEngageEvent();
					result.code ="";
					result.error=5;
					sendFoundCode(result,intent);
					return;
				}else{
					// Any earlier binding of this service is dropped first, so only one binding is
					// held.
					if (iBeaconManager.isBound(this))
						iBeaconManager.unBind((IBeaconConsumer)this);

					iBeaconManager.bind(this);
				}
			} catch (BleNotAvailableException e) {
				HiEngageEvent result = new HiEngageEvent();
				result.code ="";
				result.error=6;
				sendFoundCode(result,intent);
				return;
			}
		}
		
		
		// Blocks the worker thread for good so the service never finishes on its own; beacon
		// callbacks keep arriving while it waits. It flushes the tracker once an hour (3600000
		// ms), until onDestroy interrupts it.
		workerThread = Thread.currentThread();
		while (!Thread.currentThread().isInterrupted()) {
			try {
				dispatch();
				Thread.sleep(3600000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
    }

	/**
	 * Flushes queued tracker events; called on each pass of the hourly wait loop.
	 */
	private void dispatch() {
		HiEngageTracker.dispatch(this);
		
	}
	
	/**
	 * Called once the bind in onHandleIntent connects, so hiEngageRegionList must already be
	 * built. Both notifiers are set before monitoring starts, so the first region events already
	 * have a handler, and background mode is switched off while bound.
	 */
	@Override
	public void onIBeaconServiceConnect() {
		if (iBeaconManager.isBound(this))
			this.iBeaconManager.setBackgroundMode(this, false);
		this.iBeaconManager.setMonitorNotifier(new HiEngageMonitorNotifier());
		this.iBeaconManager.setRangeNotifier(new HiEngageRangeNotifier());
        
        for (HiEngageBeaconListManager heblm : hiEngageRegionList.hERLM) {
			final Region currentRegion = heblm.getMonitoringRegion();
			
			if(calibration  ){
					heblm.setDistance(100.0);
			}
			if(DEBUG) Log.d(ConstantsDecoder.LOGTAG, "starting Monitoring "+currentRegion.getUniqueId());
			// A RemoteException for one region is ignored and the loop goes on to the next.
			try {

				iBeaconManager.startMonitoringBeaconsInRegion(currentRegion);

			} catch (RemoteException e) {
			}
		}
        
	}
	
	/**
	 * Turns region entry and exit into ENTERING and EXITING events; entry also starts ranging,
	 * which feeds HiEngageRangeNotifier.
	 */
	private class HiEngageMonitorNotifier implements MonitorNotifier {
		@Override
		public void didEnterRegion(Region region) {
			if (DEBUG) 
				Log.d(ConstantsDecoder.LOGTAG, "I just saw an iBeacon for the firt time!");				
			result = new HiEngageEvent();
			result.code ="ENTERING";
			result.proximity=-1;
			// A region with no major reports major 0.
			if (region.getMajor()!=null)
				result.major=region.getMajor();
			else
				result.major=0;			
			HiEngageLocationManager.getLocationString();
			hiEngageRegionList.clearRegion(region);
			sendFoundCode(result);
		
			try {
				iBeaconManager.startRangingBeaconsInRegion(region);				
				// Marking the region as ranging tells stopAllMonitoring that it must also stop
				// ranging there.
				hiEngageRegionList.setStartedRanging(region, true);
			} catch (RemoteException e) {
	        }
		}

		@Override
		public void didExitRegion(Region region) {
			if (DEBUG) Log.d(ConstantsDecoder.LOGTAG, "I no longer see an iBeacon");
			
			result = new HiEngageEvent();
			result.code="EXITING";
			result.proximity=-1;
			if (region.getMajor()!=null)
				result.major=region.getMajor();
			else
				result.major=0;
			HiEngageLocationManager.getLocationString();
			hiEngageRegionList.clearRegion(region);
			sendFoundCode(result);					

			try {
				iBeaconManager.stopRangingBeaconsInRegion(region);
			} catch (RemoteException e) {   }

		}
		
		@Override
		public void didDetermineStateForRegion(int state, Region region) {
			if (DEBUG) Log.d(ConstantsDecoder.LOGTAG, "I have just switched from seeing/not seeing iBeacons: "+state);					
		}			
	}

	/**
	 * Handles two cases: for a region without a fixed minor it reports the nearest beacon's code;
	 * for a single-minor region seeing exactly one beacon it reports that beacon's own accuracy.
	 */
	private class HiEngageRangeNotifier implements RangeNotifier {
		
		
		@Override 
		public void didRangeBeaconsInRegion(Collection iBeacons, Region region) { 
			// Only regions spanning several minors take this branch, and the size check guarantees
			// iterator().next() has an element.
			if (iBeacons.size() > 0 && region.getMinor()==null) { 

				IBeacon ib = (IBeacon) iBeacons.iterator().next();
				
				if(DEBUG) Log.d(ConstantsDecoder.LOGTAG, "The first iBeacon of "+iBeacons.size()+" I see is "+ib.getMajor()+" "+ib.getMinor());    					
				
				// When findNearest gives null, nothing is sent for this ranging round.
				HiEngageBeacon nearest = hiEngageRegionList.findNearest(iBeacons, region);

				if (nearest!=null) {

		            // With anti-spoofing on, a nearest beacon that fails the check against the
		            // beacon list's length is reported as error 10 instead of a code.
		            if (ConstantsDecoder.isANTI_SPOOFING_ENABLED() && !nearest.checkAntiSpoofing(hiEngageRegionList.getHiEngageBeaconList().length)) {
						result = new HiEngageEvent();
						result.code ="";
						result.error=10;				
						HiEngageLocationManager.getLocationString();
						sendFoundCode(result);
		            } else {
						// here I see the beacon
						result = new HiEngageEvent();
						// Code is m, the major, b, the minor; major 3 and minor 12 give m3b12.
						result.code ="m"+ nearest.getMajor()+"b"+Integer.toString(nearest.getMinor());
						result.proximity=nearest.getProximity_max();
						result.accuracy=nearest.getAccuracy_average();
						HiEngageLocationManager.getLocationString();
						sendFoundCode(result);						        	
			        
		            	if(DEBUG)Log.d(ConstantsDecoder.LOGTAG, "The  iBeacon is "+ result.code);

			            // With auto-restart off, or while registering, the first decoded beacon
			            // ends the scan with progress 2; otherwise scanning continues and keeps
			            // sending codes.
			            if( !ConstantsDecoder.isAUTORESTART()|| isRegistering()) {

							progress=2;
				            stopHiEngageIntentService();
	
			            
			            }

		            }
				}
			} else if(iBeacons.size()==1 && region.getMinor()!=null){
				// here I see the beacon but not range
				result = new HiEngageEvent();
				// A single-minor region seeing exactly one beacon sends an empty code carrying the
				// region's major, minor and UUID and that beacon's accuracy.
				result.code ="";
				HiEngageLocationManager.getLocationString();
	            result.major = region.getMajor();
	            result.minor = region.getMinor();
	            result.UUID = region.getProximityUuid();
	            result.accuracy =((IBeacon) iBeacons.iterator().next()).getAccuracy();
	            
				sendFoundCode(result);

			}
		}		
	}	
	protected boolean isRegistering() {
		return registering;
	}

    /**
     * Ends a scan from inside the service: undoes monitoring and binding, sends a last message
     * with arg1 4 and the last result, resets shared static state and calls stopSelf, which leads
     * to onDestroy and its interrupt of the waiting worker.
     */
    protected void stopHiEngageIntentService() {
        if (ConstantsDecoder.isBT_ON()==true) {
			stopAllMonitoring();
			if (iBeaconManager != null) {
                if (iBeaconManager.isBound(this)) {
					iBeaconManager.unBind((IBeaconConsumer) this);

                }


            }
        }
		level=0;
		trackEvent("STOPPED",this);
		progress=4;
        stopTracking(this);
		if(timer!=null)
			timer.setCancelled(true);
        
		// Reads the stored intent, so this must only run after onHandleIntent has set it.
		Bundle extras = intent.getExtras();
		if (extras!=null) {
    		Messenger messenger = (Messenger)extras.get("MESSENGER");
    		Message msg = Message.obtain();
   		 	msg.arg1 = progress;    		 	
   		 	msg.obj = result;
   		 	try {
   		 		messenger.send(msg);
   		 	} catch (android.os.RemoteException e1) {
   		 		Log.w(getClass().getName(), "Exception sending message", e1);
   		 	}
		} 	
		// Puts the shared accepted proximity back to 1000 for the next scan.
		HiEngageBeaconListManager.setAccepted_proximity(1000);
        registering=false;
        
        started=false;
        this.stopSelf();
       
    }

	/**
	 * Stops monitoring for every region list, and ranging only where it was marked started; a
	 * RemoteException moves on to the next region instead of ending the loop.
	 */
	private void stopAllMonitoring() {
		if (iBeaconManager != null && hiEngageRegionList != null
				&& hiEngageRegionList.hERLM != null) {
			for (HiEngageBeaconListManager heblm : hiEngageRegionList.hERLM) {
				final Region currentRegion = heblm.getMonitoringRegion();

				try {
					iBeaconManager.stopMonitoringBeaconsInRegion(currentRegion);
					if (heblm.isStartedRanging()) {
						iBeaconManager.stopRangingBeaconsInRegion(currentRegion);
						hiEngageRegionList.setStartedRanging(currentRegion, false);
					}
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Runs on the main thread when the service stops. Interrupting the worker ends the hourly loop
	 * so onHandleIntent returns. It then repeats the teardown of stopHiEngageIntentService, marks
	 * the task cancelled and sends a final progress message with arg1 4 and arg2 0.
	 */
	@Override
    public void onDestroy() {

	  if(DEBUG) Log.d(ConstantsDecoder.LOGTAG,"INTENT SERVICE BT ON DESTROY()");
      super.onDestroy();
      Thread worker = workerThread;
      if (worker != null) {
          worker.interrupt();
      }

       if (ConstantsDecoder.isBT_ON()==true) {

			if (iBeaconManager != null) {

				stopAllMonitoring();

				if (iBeaconManager.isBound(this))
					iBeaconManager.unBind((IBeaconConsumer) this);
            }
        }

       cancelled=true;
       progress=4; 

       stopSelf();

      trackEvent("STOPPED",this);
		stopTracking(this);
      
      // The timer sees the flag within one 2 s sleep and exits.
      if(timer!=null)
		timer.setCancelled(true);
      level=0;
	  doProgress((int) level);     	  
      started=false;      

      HiEngageLocationManager.stopLocationUpdate();
      
     
    }
    /**
     * Static, so it changes the behaviour of whichever instance is scanning.
     */
    public static void setRegistering(boolean registering) {
		HiEngageIntentService.registering = registering;
	}
	
	/**
	 * Sends arg1 progress, arg2 the first argument and what the tick count; value must hold at
	 * least one element, and nothing is sent without an intent or extras.
	 */
	public void doProgress(Integer ... value) { 
		if (intent!=null) {
			Bundle extras = intent.getExtras();
			if (extras!=null) { 
				Messenger messenger = (Messenger)extras.get("MESSENGER");
				Message msg = Message.obtain();
	   		 	msg.arg1 = progress;
	   		 	msg.arg2=value[0].intValue();
	   		 	msg.what=runningTime;
	   		 	
	   		 	try {
	   		 		messenger.send(msg);
	   		 	} catch (android.os.RemoteException e1) {
	   		 		Log.w(getClass().getName(), "Exception sending message", e1);
	   		 	}
			}
		} 	
	}
	
	/**
	 * True once onDestroy has run.
	 */
	public boolean  checkCancelled() { 
		return cancelled;
	}
	
    /**
     * Background ticker that polls every 2 s and, once more than 10 s have passed since the last
     * tick, bumps runningTime and calls doProgress with the current level. It keeps its own
     * cancelled flag, separate from the service's.
     */
    class TimerThread extends Thread {
    	private long startTime;
		private boolean cancelled;
    	private long interval;
    	private ProgressableTask<Integer> caller;
    	
    	
    	TimerThread(long timeStart, ProgressableTask<Integer> task) {
    		cancelled = false;
    	
    		this.interval = 10000L;

    		startTime = timeStart;
    		caller = task;
    	}
    	
    	public boolean isCancelled() {
			return cancelled;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}


		public void run() {
    		long currentTime;
    		// start thread
    		long thisTime = startTime;
    		
    		while (!cancelled) {
    			 currentTime = System.currentTimeMillis();
    			 // Strictly greater: starting at 0 and polling at 2, 4, ... s, the poll at 10 s
    			 // sees exactly 10000 and waits, so the first tick comes at about 12 s.
    			 if (currentTime - thisTime > interval) { 
    				 thisTime = currentTime;
    				 if (runningTime+1 > Integer.MAX_VALUE) {
    					 runningTime = 0;
    				 } else {
    					 runningTime = runningTime+1;
    				 }
    				 caller.doProgress((int) level);     				 
    			 }
    			 try {
    				
    				Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

    		}
    	}

    }

	public void trackEvent(String event, Context appContex) {
		HiEngageTracker.trackEvent(event, appContex);		
	}

	/**
	 * Sends the event through the Messenger in the stored intent, then tracks DECODED with the
	 * code when error is 0 and ERROR with the number otherwise.
	 */
	public void sendFoundCode(HiEngageEvent hiEngageEvent) {
		
		Bundle extras = intent.getExtras();
		if (extras!=null) {
    		Messenger messenger = (Messenger)extras.get("MESSENGER");
    		Message msg = Message.obtain();
   		 	msg.arg1 = progress;    		 	
   		 	msg.obj = hiEngageEvent;
   		 	msg.what=runningTime;
   		 	if (DEBUG) Log.d(ConstantsDecoder.LOGTAG, "FOUND "+hiEngageEvent.code);
   		 	
   		 	try {
   		 		messenger.send(msg);
   		 	} catch (android.os.RemoteException e1) {
   		 		Log.w(getClass().getName(), "Exception sending message", e1);
   		 	}
		} 	
		if (hiEngageEvent.error==0) {
			trackEvent("DECODED "+ hiEngageEvent.code,this);
		} else {
			trackEvent("ERROR "+ hiEngageEvent.error, this);
		}
	}
    /**
     * Same as the other overload but reads the Messenger from the given intent; the error exits of
     * onHandleIntent use it.
     */
    public void sendFoundCode(HiEngageEvent hiEngageEvent, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras!=null) {
    		Messenger messenger = (Messenger)extras.get("MESSENGER");
    		Message msg = Message.obtain();
   		 	msg.arg1 = progress;    		 	
   		 	msg.obj = hiEngageEvent;
   		 	msg.what=runningTime;
   		 	if (DEBUG) Log.d(ConstantsDecoder.LOGTAG, "FOUND "+hiEngageEvent.code);
   		 	
   		 	try {
   		 		messenger.send(msg);
   		 	} catch (android.os.RemoteException e1) {
   		 		Log.w(getClass().getName(), "Exception sending message", e1);
   		 	}
		} 	
		if (hiEngageEvent.error==0) {
			trackEvent("DECODED "+ hiEngageEvent.code,this);
		} else {
			trackEvent("ERROR "+ hiEngageEvent.error, this);
		}

    }

	public void startTracking(Context appContext) {
		HiEngageTracker.startTracking(appContext);
		
	}
    public void startTracking(Context appContext, int dispatchTime) {
        HiEngageTracker.startTracking(appContext, dispatchTime);

    }

	/**
	 * Dispatches before stopping, so pending events go out first.
	 */
	public void stopTracking(Context appContext) {
		HiEngageTracker.dispatch(appContext);
		HiEngageTracker.stopTracking(appContext);
		
	}

	/**
	 * Stops the service on a message whose arg1 is 6; every message is reported as handled by
	 * returning true.
	 */
	@Override
	public boolean handleMessage(Message message) {
		if (message.arg1==6){
			Log.d(ConstantsDecoder.LOGTAG,"stopped SERVICE");
			stopSelf();

		}
		return true;
	}
	
	/**
	 * Loads the geofence JSON through the configuration reader, parses it and asks Locator whether
	 * the device is far from all fences; any exception yields false.
	 */
	private boolean exitIfNotInGeolocation(Context cntx){
		boolean isFarFromAll = false;
		try{
		Locator l = Locator.getInstance(cntx);
		String geoFenceString = new GeoFenceConfigurationFileReader(cntx)
				.getGeoFenceString();
	
    	
		
		SimpleGeofence[] siGe = SimpleGeofence.simpleGeofenceFromJsonArray(geoFenceString);
		
			isFarFromAll = l.isFarFromAll(siGe);
		
			}catch(Exception e){
	    		e.printStackTrace();
	    	}
		return isFarFromAll;		
	}

}
