/*
 * Runs beacon monitoring on the IntentService worker thread. onHandleIntent first checks the
 * geofence, the notification setting, Bluetooth, BLE and the license, then binds IBeaconManager
 * and parks the thread in an hourly hit-dispatch loop. onIBeaconServiceConnect starts monitoring
 * every configured region. Entering a region starts ranging, and exiting stops it. Ranged beacons
 * become codes that flow through the sendFoundCode overloads into the abstract callbacks a
 * subclass implements. onDestroy interrupts the parked thread, stops monitoring and ranging,
 * unbinds and flushes tracking, so these calls rely on the fields set in onHandleIntent.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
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
 * HiEngageBackGroundIntentService which manages the HiEngage monitoring in background
 * 
 * usage:
 * extend this class
 * Override  setIconAndActivity() 
 * Override  setBackGroundServiceNotificationMessages() setting at least activityClass, icon, runningMessage and contentText
 * set the HiEngageBackGroundIntentService in the app manifest file
 * 
 * you need to add the following lines in you manifest
 * <service android:name=".HiEngageBackGroundIntentService" >
 * </service>
 * 
 * 
 * get notified of found engage signal by implementing the
 * abstract methods: onErrorOccurred() and onEngageSignalFound() 
 * 
 * you can stop the monitoring background from the main UI Activity using
 * the method hiestopService passing the Service intent associated with this overridden class
 */

public abstract class HiEngageBackGroundIntentService extends IntentService implements IBeaconConsumer, ProgressableTask<Integer> {

	/**
	 * Set to 1 once the checks pass and to 4 in onDestroy; no other values are assigned here.
	 */
	int progress = 0;
	protected boolean started = false;
	protected boolean completed = false;
	HiEngageEvent result = null;
	private static final boolean DEBUG = false;
	/**
	 * Application context captured in onHandleIntent; showNotification needs it set before use.
	 */
	protected Context context;
	/**
	 * Default target activity for notifications; onHandleIntent throws if a subclass leaves it
	 * null.
	 */
	protected Class activityClass = null;
	/**
	 * -1 marks "not set"; onHandleIntent rejects it, so setIconAndActivity or
	 * setBackGroundServiceNotificationMessages must assign a real resource id.
	 */
	protected int icon = -1;
	protected String exitMessage = DEFAULT_EXIT_MESSAGE;
	static final String DEFAULT_RUNNING_MESSAGE = "Engage Service Running";
	static final String DEFAULT_CONTEXT_MESSAGE = "";
	static final String DEFAULT_REMINEDR_MESSAGE = "There are beacons here!";
	static final String DEFAULT_EXIT_MESSAGE = "No more in Engage beacon region";
	static final String DEFAULT_ENTERING_MESSAGE = "Entering Engage Beacon Region";
	static final String DEFAULT_EXITING_MESSAGE = "Exiting Engage Beacon Region";
	/**
	 * Scan length in milliseconds, converted from seconds; for example 5 s gives 5000 ms.
	 */
	private static final long BACK_GROUND_SCAN = ConstantsDecoder.BACK_GROUND_SCAN_SEC * 1000;
	/**
	 * Event codes that sendFoundCode(int, Region) switches on; they also appear in the tracked
	 * "BKMONITOR n" label.
	 */
	protected static final int ENTER_REGION = 0;
	protected static final int EXIT_REGION = 1;
	protected static final int CHANGING_STATE_REGION = 2;
	/**
	 * Pause between background scans while a region is occupied; a value of 0 also switches
	 * BackGroundRangeNotifier to findNearest.
	 */
	protected static final long BACK_GROUND_SHORT = ConstantsDecoder.BACK_GROUND_SHORT_SEC * 1000;

	/**
	 * Pause between background scans while no region is occupied, set on connect and again after
	 * each exit.
	 */
	protected static final long BACK_GROUND_LONG = ConstantsDecoder.BACK_GROUND_LONG_SEC *1000;
	
	
	public boolean running = false;
	
	protected  IBeaconManager iBeaconManager;
	public HiEngageRegionListManager hiEngageRegionList;
	HiEngageBackGroundIntentService runningIntent;
	protected String runningMessage = null;
	protected String reminderMessage;
	protected String enteringMessage = DEFAULT_ENTERING_MESSAGE;
	protected String exitingMessage = DEFAULT_EXITING_MESSAGE;
	protected String contentText = null;
	Intent intent;
	private NotificationManager notificationManager;
	/**
	 * Thread running onHandleIntent, kept volatile so onDestroy, called on another thread, can see
	 * it and interrupt it.
	 */
	private volatile Thread workerThread;
	
	public HiEngageBackGroundIntentService() {
		super("HiEngageBackGroundIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
	    // The two hooks run before validation; setIconAndActivity comes before context is
	    // assigned, so it must not rely on the context field.
	    Log.d(ConstantsDecoder.LOGTAG,	"STARTED BG");
	    setIconAndActivity();
		context = getApplicationContext();
		setBackGroundServiceNotificationMessages();
		if (activityClass == null || runningMessage == null
				|| contentText == null || icon == -1)
			throw new IllegalArgumentException(
					"activityClass, runningMessage, contentText and icon must have a value");
		// Must be set before showNotification is called from any callback.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The -20 does not reach the tracker, because this overload always passes 0.
		startTracking(this, -20);
		
		// Records the ACTION extra from the starting intent; a missing extra is tracked as "null".
		trackEvent("BKSTARTED " + intent.getStringExtra("ACTION"),this);
		
		// Each early exit stops tracking, which also dispatches queued hits, and then returns. The
		// service then finishes without binding or looping.
		if(exitIfNotInGeolocation(this))
		{
			
			trackEvent("BKSTOPPED OUT AREA",this);
			stopTracking(this);
		}
		else
		{
		
			if(!HiEngageApplication.getNotificationEnabled(this,true))
			{
				
					trackEvent("NOTIFICATION DISABLED",this);
					stopTracking(this);
			}
			else
			{
			
				progress = 1;
				// Both Bluetooth on and BLE support are required; otherwise the method returns
				// without binding or looping.
				if (ConstantsDecoder.isBT_ON()
						&& HiEngageApplication.isBle_available()) {
					started = true;
					completed = false;
					result = new HiEngageEvent();
					this.intent = intent;
					
					progress = 1;
					
					hiEngageRegionList = new HiEngageRegionListManager(this);
					
					// When the license check fails, nothing is bound, but control still falls
					// through to the dispatch loop below.
					if (hiEngageRegionList.isLicenseValid()) {
						
						iBeaconManager = IBeaconManager
								.getInstanceForApplication(this);
						
						try {
							
							// Error 5 marks a failed availability check and error 6 marks the
							// exception path. Both reach onErrorOccurred through
							// sendFoundCode(event, intent) before stopping.
							if (!iBeaconManager.checkAvailability()) {
								HiEngageEvent result = new HiEngageEvent();
								result.code = "";
								result.error = 5;
								sendFoundCode(result, intent);
								trackEvent("BKSTOPPED",this);
								stopTracking(this);
								return;
							} else {
								// Unbinds an earlier binding first so bind starts fresh and
								// triggers onIBeaconServiceConnect again.
								if(iBeaconManager.isBound(this))
								{
									iBeaconManager.unBind(this);
								}
								
								// calls back onIBeaconServiceConnect once the service is connected
								iBeaconManager.bind(this);
							}
						} catch (BleNotAvailableException e) {
							HiEngageEvent result = new HiEngageEvent();
							result.code = "";
							result.error = 6;
							sendFoundCode(result, intent);
							trackEvent("BKSTOPPED",this);
							stopTracking(this);
							return;
						}
					}

					// Keeps onHandleIntent from returning, which would end the IntentService and
					// drop the binding. The loop dispatches tracked hits once an hour until
					// onDestroy interrupts this thread, and re-setting the interrupt flag ends the
					// loop.
					workerThread = Thread.currentThread();
					while (!Thread.currentThread().isInterrupted()) {
						try {
							dispatchHits();
							Thread.sleep(3600000L);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}
		}
	}
	private void dispatchHits()
	{
		HiEngageTracker.dispatch(this);
		
	}
	
	/**
	 * Region callbacks from IBeaconManager. Entering switches to the short scan pause and starts
	 * ranging, and exiting restores the long pause and stops ranging. The region list tracks the
	 * ranging flag so stopAllMonitoring knows what to stop.
	 */
	private class HiEngageBackGroundMonitorNotifier implements MonitorNotifier
	{

		@Override
		public void didEnterRegion(Region region) {
			Log.d(ConstantsDecoder.LOGTAG,"I just saw an iBeacon for the firt time!");
			sendFoundCode(ENTER_REGION, region);
			// The range notifier is set before ranging starts, so the first ranging results go to
			// BackGroundRangeNotifier.
			iBeaconManager.setBackgroundBetweenScanPeriod(BACK_GROUND_SHORT);
			iBeaconManager.setRangeNotifier(new BackGroundRangeNotifier());
			try {
				iBeaconManager.startRangingBeaconsInRegion(region);
				hiEngageRegionList.setStartedRanging(region, true);
			} catch (RemoteException e) {
			}
		}

		@Override
		public void didExitRegion(Region region) {
			Log.d(ConstantsDecoder.LOGTAG,"I no longer see an iBeacon");
			sendFoundCode(EXIT_REGION, region);
			try {
				// The flag is cleared before stopRanging, so a RemoteException still leaves the
				// region marked as not ranging.
				hiEngageRegionList.setStartedRanging(region, false);
				iBeaconManager.setBackgroundBetweenScanPeriod(BACK_GROUND_LONG);
				iBeaconManager.stopRangingBeaconsInRegion(region);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void didDetermineStateForRegion(int state, Region region) {
			Log.d(ConstantsDecoder.LOGTAG,
					"I have just switched from seeing/not seeing iBeacons: "
							+ state);
			// A state change is only tracked; sendFoundCode takes no action for this event.
			sendFoundCode(CHANGING_STATE_REGION, region);

		}
		
	}
	
	/**
	 * Range handler that reports the first nearest beacon found by findNearestInBackGround, using
	 * max proximity and average accuracy. Its code has the form "b" + major + "m" + minor, for
	 * example major 3 and minor 7 give "b3m7". After a hit it hands ranging over to
	 * BackGroundRangeNotifier. Background mode is re-asserted whether or not a beacon qualified.
	 */
	private class FirstBackGroundRangeNotifier implements RangeNotifier {
		@Override
		public void didRangeBeaconsInRegion(Collection iBeacons, Region region) {
			if (iBeacons.size() > 0) {
				IBeacon ib = ((IBeacon) (iBeacons.iterator().next()));
				Log.d(ConstantsDecoder.LOGTAG, "The first iBeacon of "
						+ iBeacons.size() + " I see is " + ib.getMajor() + " "
						+ ib.getMinor());

				HiEngageBeacon nearest = hiEngageRegionList
						.findNearestInBackGround(iBeacons, region);

				if (nearest != null && nearest.getProximity() != 0) {
					result = new HiEngageEvent();
					result.code = "b"
							+ nearest.getMajor() + "m"+ Integer.toString(nearest.getMinor());
					result.proximity = nearest.getProximity_max();
					result.accuracy = nearest.getAccuracy_average();
					 HiEngageLocationManager.getLocationString();

					sendFoundCode(result.code, result.proximity,
							result.accuracy);
					Log.d(ConstantsDecoder.LOGTAG, "The strong  iBeacon is "
							+ ib.getMinor());

					iBeaconManager.setRangeNotifier(new BackGroundRangeNotifier());
					iBeaconManager.setBackgroundMode(runningIntent, true);
				} else
					iBeaconManager.setBackgroundMode(runningIntent, true);

			}
			
		}
	}

	@Override
	public void onIBeaconServiceConnect() {
		iBeaconManager.setBackgroundBetweenScanPeriod(BACK_GROUND_LONG);
		iBeaconManager.setBackgroundScanPeriod(BACK_GROUND_SCAN);
		iBeaconManager.setBackgroundMode(this, true);
		
		iBeaconManager.setMonitorNotifier(new HiEngageBackGroundMonitorNotifier());
		Region currentRegion;
		for (HiEngageBeaconListManager heblm : hiEngageRegionList.hERLM) {
			currentRegion = heblm.getMonitoringRegion();
			Log.d(ConstantsDecoder.LOGTAG,"starting Monitoring " + currentRegion.getUniqueId());
			try {
				iBeaconManager.startMonitoringBeaconsInRegion(currentRegion);
			} catch (RemoteException e) {
			}
		}
		
	}
	/**
	 * Range handler used while inside a region; it reports the chosen beacon with a code of the
	 * form "m" + major + "b" + minor, for example "m3b7".
	 */
	@SuppressWarnings("rawtypes")
	private class BackGroundRangeNotifier implements RangeNotifier {
		@SuppressWarnings("unchecked")
		@Override
		public void didRangeBeaconsInRegion(Collection iBeacons, Region region) {
			if (iBeacons.size() > 0) {
				IBeacon ib = ((IBeacon) (iBeacons.iterator().next()));
				Log.d(ConstantsDecoder.LOGTAG, 
				"The first iBeacon of "
						+ iBeacons.size() + " I see is " + ib.getMajor() + " "
						+ ib.getMinor());
				// 0 and -1.0 are sentinels meaning "not taken from findNearest". The weak-nearest
				// branch leaves them as they are, so the beacon's own getProximity and getAccuracy
				// are reported instead.
				int prox =0;
				double acc = -1.0;
				HiEngageBeacon nearest;
				if(BACK_GROUND_SHORT == 0)
				{
					nearest = hiEngageRegionList
							.findNearest(iBeacons, region);
					if (nearest != null) {
						prox = nearest.getProximity_max();
						acc = nearest.getAccuracy_average();
					}
				}
				else
				{
					
					nearest = hiEngageRegionList
							.findWeakNearestInBackGround(iBeacons, region);
				}
				
				// Beacons whose proximity is 0 are not reported.
				if (nearest != null && nearest.getProximity() != 0) {
					result = new HiEngageEvent();
					result.code ="m" + nearest.getMajor() + "b"
							+ Integer.toString(nearest.getMinor());
					result.proximity = prox > 0 ? prox : nearest.getProximity();
					result.accuracy = acc == -1 ? nearest.getAccuracy() : acc;

					HiEngageLocationManager.getLocationString();
					Log.d(ConstantsDecoder.LOGTAG, "The weak  iBeacon is "
							+ nearest.getMinor());
					
					sendFoundCode(result.code, result.proximity,
							result.accuracy);
				}
			}
		}
	}

	/**
	 * Turns monitor events into "m" + region major, for example major 12 gives "m12", and passes
	 * it to the subclass enter or exit hook. Every event is tracked first, including the state
	 * change that has no hook.
	 */
	protected void sendFoundCode(int event, Region region) {
		trackEvent("BKMONITOR " + event,this);

		switch (event) {
		case ENTER_REGION:
			
			onEnteringEngageRegion("m" + region.getMajor());
			break;

		case EXIT_REGION:
			onExitingEngageRegion("m" + region.getMajor());
			break;
		case CHANGING_STATE_REGION:
			break;

		}

	}

	/**
	 * Start of a chain that drops detail step by step: accuracy, then proximity, then only the
	 * code reaches onEngageSignalFound. A subclass overrides the level whose detail it needs, and
	 * overriding a higher level cuts off the lower ones.
	 */
	public void sendFoundCode(String code, int proximity, double accuracy) {
		trackEvent("BKDECODED "+ code,this);
		onEngageSignalFoundWithAccuracy(code, proximity, accuracy);

	}


	protected abstract void onExitingEngageRegion(String string);

	

	protected abstract void onEnteringEngageRegion(String string);

	protected abstract void setIconAndActivity();
	
	
	// called when an error occurred on the Engage code
	protected abstract void onErrorOccurred(byte code);

	

	protected void onEngageSignalFoundWithAccuracy(String code, int proximity ,double accuracy)
	{
		
		onEngageSignalFoundWithProximity(code,proximity);
	}
	
	protected void onEngageSignalFoundWithProximity(String code, int proximity)
	{
		onEngageSignalFound(code);
	}

	protected abstract void onEngageSignalFound(String code);

	protected abstract void setBackGroundServiceNotificationMessages();

	/**
	 * A null activity falls back to activityClass. All notifications share PendingIntent request
	 * code 0 with FLAG_UPDATE_CURRENT, so an older notification opens with the most recent code
	 * extra. Each notification cancels itself when tapped and uses the default sound and lights.
	 */
	public void showNotification(int notificationId, int icon,
			String messageContent, final String messageTitle,
			final String code, Class activity) {
		if (activity == null)
			activity = activityClass;

		Intent notificationIntent = new Intent(context, activity);
		notificationIntent.putExtra(ConstantsUI.CODE_TAG, code);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final Notification notification = new NotificationCompat.Builder(
				context)
				.setContentTitle(messageTitle)
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(messageContent))
				.setContentText(messageContent).setSmallIcon(icon)
				.setContentIntent(pendingIntent).build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d(ConstantsDecoder.LOGTAG,	"INTENT BG SERVICE ON DESTROY()");
		// Interrupting the saved worker ends the hourly loop in onHandleIntent and lets the
		// IntentService thread finish.
		Thread worker = workerThread;
		if (worker != null) {
			worker.interrupt();
		}
		
		if(ConstantsDecoder.isBT_ON())
		{
			// The manager is null when onHandleIntent returned before binding, so monitoring is
			// only torn down when it was created.
			if(iBeaconManager!= null) {
				stopAllMonitoring();
				iBeaconManager.unBind(this);
			}
		}
		
		stopForeground(false);

		running = false;
		progress = 4;
		trackEvent("BKSTOPPED", this);
		// stopTracking dispatches pending hits before it stops, so the BKSTOPPED event just
		// tracked is included.
		stopTracking(this);
		started = false;
		HiEngageLocationManager.stopLocationUpdate();
		
	}
	/**
	 * Stops monitoring for every region, and also stops ranging where the region is flagged as
	 * ranging. A RemoteException skips the rest of that region's work and the loop continues.
	 */
	private void stopAllMonitoring()
	{
		Region currentRegion;
		for (HiEngageBeaconListManager heblm : hiEngageRegionList.hERLM) {
			currentRegion = heblm.getMonitoringRegion();
			
			try {
				iBeaconManager.stopMonitoringBeaconsInRegion(currentRegion);
				if(heblm.isStartedRanging())
				{
					iBeaconManager.stopRangingBeaconsInRegion(currentRegion);
					hiEngageRegionList.setStartedRanging(currentRegion, false);
				}
			} catch (RemoteException e) {
			}
		}
	}

	 /**
	  * Uses the default notification sound, falling back to the alarm sound and then the ringtone.
	  * It plays on the music stream and blocks the caller, polling every millisecond until
	  * playback ends.
	  */
	 protected void playNotificationSound(){
		      Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		      if(alert == null){
		            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		            if(alert == null){
		                  alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		            }
		      }
		      Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alert);
		      if(r != null){
		            r.setStreamType(AudioManager.STREAM_MUSIC);
		            r.play();
		            while(r != null && r.isPlaying()){
		                  try {
		                        Thread.sleep(1);
		                  } catch (InterruptedException e) {
		                        e.printStackTrace();
		                  }
		            }
		            if(r != null) r.stop();
		      }
	 }
	
	/**
	 * Only arg1 == 6 acts, removing the foreground notification and stopping the service. Every
	 * message reports as handled.
	 */
	public boolean handleMessage(Message message) {

		if (message.arg1 == 6) {

			Log.d(ConstantsDecoder.LOGTAG,	"stopped BGSERVICE");

			stopForeground(true);

			stopSelf();

		}
		return true;
	}
	@Override
	public void sendFoundCode(HiEngageEvent hiEngageEvent) {
		if(hiEngageEvent.error == 0)
		{
			trackEvent("BKDECODED "+ hiEngageEvent.code,this);
		}
		else
		{
			
			trackEvent("BKERROR " + hiEngageEvent.error,this);
		}

	}
	 /**
	  * Unlike the single-argument overload, this one also forwards a non-zero error to
	  * onErrorOccurred.
	  */
	 public void sendFoundCode(HiEngageEvent hiEngageEvent,Intent intent) {
		if(hiEngageEvent.error == 0)
		{
			trackEvent("BKDECODED "+ hiEngageEvent.code,this);
		
		}
		else
		{
			
			trackEvent("BKERROR " + hiEngageEvent.error,this);
			onErrorOccurred(hiEngageEvent.error);
		}

	}
	@Override
	public boolean checkCancelled() {
		// Never reports cancellation; doProgress below ignores progress values.
		return false;
	}
	@Override
	public void doProgress(Integer... value) {
		
		
	}
	public void startTracking(Context appContext, int dispatchP) {
		HiEngageTracker.startTracking(appContext, 0);
		
	}
	@Override
	public void startTracking(Context appContext) {
		HiEngageTracker.startTracking(appContext);
		
	}
	@Override
	public void stopTracking(Context appContext) {
		dispatchHits();
		HiEngageTracker.stopTracking(appContext);
		
	}
	@Override
	public void trackEvent(String event, Context appContex) {
		HiEngageTracker.trackEvent(event, appContex);
		
	}
	
	/**
	 * Returns true only when the locator finds the device far from every configured geofence. Any
	 * exception while reading or parsing the geofence JSON yields false, so monitoring goes on.
	 */
	private boolean exitIfNotInGeolocation(Context cntx)
	{
		boolean isFar=false;
		try {
			Locator locator = Locator.getInstance(cntx);
			GeoFenceConfigurationFileReader cfgFileReader = new GeoFenceConfigurationFileReader(
					cntx);
			String geoFenceString = cfgFileReader.getGeoFenceString();
			SimpleGeofence[] geofences = SimpleGeofence
					.simpleGeofenceFromJsonArray(geoFenceString);
			
		    isFar= locator.isFarFromAll(geofences);
		

		} catch (Exception e) {
		}
		return isFar;
		}
	
}
