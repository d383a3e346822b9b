package eu.jalvirix.hiengage.proximity.ibeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Scans for iBeacon advertisements with the Bluetooth LE scan of the platform, in cycles of a scan
 * period followed by a pause. At the end of each cycle the beacons seen in every ranged region go to
 * the RangeNotifier; a monitored region is entered when one of its beacons is first seen and left
 * when none was seen for REGION_EXIT_MILLIS. Callbacks run on the main thread. Scanning runs while
 * at least one consumer is bound and a region is monitored or ranged; it uses the background periods
 * when every bound consumer is in background mode.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IBeaconManager {
	private static final String TAG = "IBeaconManager";
	private static final long REGION_EXIT_MILLIS = 10000;
	private static final long FOREGROUND_SCAN_PERIOD = 1100;
	private static final long FOREGROUND_BETWEEN_SCAN_PERIOD = 0;

	private static IBeaconManager client = null;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** bound consumers and whether each is in background mode */
	private final Map<IBeaconConsumer, Boolean> consumers = new HashMap<IBeaconConsumer, Boolean>();
	/** monitored regions and when one of their beacons was last seen (null: outside) */
	private final Map<Region, Long> monitoredRegions = new LinkedHashMap<Region, Long>();
	private final Set<Region> rangedRegions = new HashSet<Region>();
	/** beacons seen in the current scan cycle, the last reading of each */
	private final Map<IBeacon, IBeacon> cycleBeacons = new LinkedHashMap<IBeacon, IBeacon>();
	private MonitorNotifier monitorNotifier;
	private RangeNotifier rangeNotifier;
	private long backgroundScanPeriod = 10000;
	private long backgroundBetweenScanPeriod = 5 * 60 * 1000;
	private boolean scanning = false;

	/**
	 * The first caller's context is kept; nothing is asked of it before the first bind.
	 */
	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (client == null) {
			client = new IBeaconManager(context);
		}
		return client;
	}

	private IBeaconManager(Context context) {
		this.context = context;
	}

	/**
	 * @return true when Bluetooth is on
	 * @throws BleNotAvailableException when the device has no Bluetooth LE
	 */
	public boolean checkAvailability() throws BleNotAvailableException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
				|| !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new BleNotAvailableException("Bluetooth LE not supported by this device");
		}
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * onIBeaconServiceConnect follows on the main thread.
	 */
	public synchronized void bind(final IBeaconConsumer consumer) {
		if (consumers.containsKey(consumer)) {
			return;
		}
		consumers.put(consumer, false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isBound(consumer)) {
					consumer.onIBeaconServiceConnect();
				}
			}
		});
	}

	/**
	 * When the last consumer goes, all regions are dropped and scanning stops.
	 */
	public synchronized void unBind(IBeaconConsumer consumer) {
		consumers.remove(consumer);
		if (consumers.isEmpty()) {
			monitoredRegions.clear();
			rangedRegions.clear();
			stopScanning();
		}
	}

	public synchronized boolean isBound(IBeaconConsumer consumer) {
		return consumers.containsKey(consumer);
	}

	public synchronized void setBackgroundMode(IBeaconConsumer consumer, boolean backgroundMode) {
		if (consumers.containsKey(consumer)) {
			consumers.put(consumer, backgroundMode);
		}
	}

	public synchronized void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public synchronized void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public synchronized void setBackgroundScanPeriod(long millis) {
		backgroundScanPeriod = millis;
	}

	public synchronized void setBackgroundBetweenScanPeriod(long millis) {
		backgroundBetweenScanPeriod = millis;
	}

	public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		monitoredRegions.put(region, null);
		startScanning();
	}

	public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		monitoredRegions.remove(region);
	}

	public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		rangedRegions.add(region);
		startScanning();
	}

	public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.remove(region);
	}

	private void checkBound() throws RemoteException {
		if (consumers.isEmpty()) {
			throw new RemoteException("IBeaconManager is not bound");
		}
	}

	private boolean isBackground() {
		return !consumers.isEmpty() && !consumers.containsValue(false);
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	private void startScanning() {
		if (!scanning) {
			scanning = true;
			handler.post(cycleStart);
		}
	}

	private void stopScanning() {
		scanning = false;
		handler.removeCallbacks(cycleStart);
		handler.removeCallbacks(cycleEnd);
		stopLeScan();
		cycleBeacons.clear();
	}

	private void stopLeScan() {
		BluetoothAdapter adapter = getAdapter();
		try {
			if (adapter != null) {
				adapter.stopLeScan(leScanCallback);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "stopLeScan " + e);
		}
	}

	private final Runnable cycleStart = new Runnable() {
		@Override
		public void run() {
			synchronized (IBeaconManager.this) {
				if (!scanning) {
					return;
				}
				if (monitoredRegions.isEmpty() && rangedRegions.isEmpty()) {
					scanning = false;
					return;
				}
				BluetoothAdapter adapter = getAdapter();
				try {
					if (adapter != null && adapter.isEnabled()) {
						adapter.startLeScan(leScanCallback);
					}
				} catch (RuntimeException e) {
					Log.w(TAG, "startLeScan " + e);
				}
				handler.postDelayed(cycleEnd, isBackground() ? backgroundScanPeriod : FOREGROUND_SCAN_PERIOD);
			}
		}
	};

	private final Runnable cycleEnd = new Runnable() {
		@Override
		public void run() {
			synchronized (IBeaconManager.this) {
				stopLeScan();
				// Notifiers may start or stop regions, so copies are walked.
				for (Region region : new ArrayList<Region>(rangedRegions)) {
					if (rangeNotifier != null && rangedRegions.contains(region)) {
						List<IBeacon> inRegion = new ArrayList<IBeacon>();
						for (IBeacon b : cycleBeacons.values()) {
							if (matches(region, b)) {
								inRegion.add(b);
							}
						}
						rangeNotifier.didRangeBeaconsInRegion(inRegion, region);
					}
				}
				long now = SystemClock.elapsedRealtime();
				for (Map.Entry<Region, Long> e : new LinkedHashMap<Region, Long>(monitoredRegions).entrySet()) {
					Region region = e.getKey();
					if (e.getValue() != null && now - e.getValue() > REGION_EXIT_MILLIS && monitoredRegions.containsKey(region)) {
						monitoredRegions.put(region, null);
						if (monitorNotifier != null) {
							monitorNotifier.didExitRegion(region);
							monitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
						}
					}
				}
				cycleBeacons.clear();
				if (scanning) {
					handler.postDelayed(cycleStart, isBackground() ? backgroundBetweenScanPeriod : FOREGROUND_BETWEEN_SCAN_PERIOD);
				}
			}
		}
	};

	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			final IBeacon beacon = fromScanData(scanRecord, rssi);
			if (beacon != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onBeaconSeen(beacon);
					}
				});
			}
		}
	};

	private synchronized void onBeaconSeen(IBeacon beacon) {
		if (!scanning) {
			return;
		}
		cycleBeacons.put(beacon, beacon);
		long now = SystemClock.elapsedRealtime();
		for (Region region : new ArrayList<Region>(monitoredRegions.keySet())) {
			if (monitoredRegions.containsKey(region) && matches(region, beacon)) {
				boolean entering = monitoredRegions.get(region) == null;
				monitoredRegions.put(region, now);
				if (entering && monitorNotifier != null) {
					monitorNotifier.didEnterRegion(region);
					monitorNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
				}
			}
		}
	}

	private static boolean matches(Region region, IBeacon beacon) {
		return (region.getProximityUuid() == null || region.getProximityUuid().equalsIgnoreCase(beacon.getProximityUuid()))
				&& (region.getMajor() == null || region.getMajor().intValue() == beacon.getMajor())
				&& (region.getMinor() == null || region.getMinor().intValue() == beacon.getMinor());
	}

	/**
	 * Finds the iBeacon frame in an advertisement: a manufacturer specific data structure (type
	 * 0xFF, 26 bytes long) holding a company id, 0x02 0x15, the 16 byte uuid, major and minor (big
	 * endian) and the signed power at one metre. Anything else gives null.
	 */
	static IBeacon fromScanData(byte[] scanData, int rssi) {
		int i = 0;
		while (scanData != null && i < scanData.length) {
			int length = scanData[i] & 0xff;
			if (length == 0 || i + length >= scanData.length) {
				break;
			}
			int p = i + 2;
			if (length >= 26 && (scanData[i + 1] & 0xff) == 0xff
					&& (scanData[p + 2] & 0xff) == 0x02 && (scanData[p + 3] & 0xff) == 0x15) {
				ByteBuffer uuid = ByteBuffer.wrap(scanData, p + 4, 16);
				String proximityUuid = new UUID(uuid.getLong(), uuid.getLong()).toString();
				int major = ((scanData[p + 20] & 0xff) << 8) | (scanData[p + 21] & 0xff);
				int minor = ((scanData[p + 22] & 0xff) << 8) | (scanData[p + 23] & 0xff);
				int txPower = scanData[p + 24];
				return new IBeacon(proximityUuid, major, minor, txPower, rssi);
			}
			i += length + 1;
		}
		return null;
	}
}
