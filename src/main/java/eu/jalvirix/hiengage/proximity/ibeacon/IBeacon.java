package eu.jalvirix.hiengage.proximity.ibeacon;

/**
 * A beacon seen in a scan: its identifiers (uuid, major, minor), the calibrated power at one metre
 * (txPower) and the signal strength it was received with (rssi), from which distance (accuracy)
 * and proximity follow. Two beacons are equal when uuid, major and minor are.
 */
public class IBeacon {
	public static final int PROXIMITY_UNKNOWN = 0;
	public static final int PROXIMITY_IMMEDIATE = 1;
	public static final int PROXIMITY_NEAR = 2;
	public static final int PROXIMITY_FAR = 3;

	protected String proximityUuid;
	protected int major;
	protected int minor;
	protected Integer proximity;
	protected Double accuracy;
	protected int rssi;
	protected int txPower;
	protected Double runningAverageRssi = null;
	protected int battLevel;

	public IBeacon() {
	}

	public IBeacon(IBeacon other) {
		this.proximityUuid = other.proximityUuid;
		this.major = other.major;
		this.minor = other.minor;
		this.proximity = other.proximity;
		this.accuracy = other.accuracy;
		this.rssi = other.rssi;
		this.txPower = other.txPower;
		this.runningAverageRssi = other.runningAverageRssi;
		this.battLevel = other.battLevel;
	}

	public IBeacon(String proximityUuid, int major, int minor) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = -59;
		this.rssi = 0;
	}

	public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
	}

	/**
	 * Distance in metres from the log-distance path loss model (exponent 2): at rssi == txPower
	 * the beacon is 1 m away, every 6 dB less doubles it. -1 when there is no signal.
	 */
	public static double calculateAccuracy(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0;
		}
		return Math.pow(10.0, (txPower - rssi) / 20.0);
	}

	/**
	 * IMMEDIATE under 0.5 m, NEAR up to 4 m, FAR beyond, UNKNOWN without a distance.
	 */
	public static int calculateProximity(double accuracy) {
		if (accuracy < 0) {
			return PROXIMITY_UNKNOWN;
		}
		if (accuracy < 0.5) {
			return PROXIMITY_IMMEDIATE;
		}
		if (accuracy <= 4.0) {
			return PROXIMITY_NEAR;
		}
		return PROXIMITY_FAR;
	}

	public double getAccuracy() {
		if (accuracy == null) {
			accuracy = calculateAccuracy(txPower, runningAverageRssi != null ? runningAverageRssi : rssi);
		}
		return accuracy;
	}

	public int getProximity() {
		if (proximity == null) {
			proximity = calculateProximity(getAccuracy());
		}
		return proximity;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	public int getBattLevel() {
		return battLevel;
	}

	@Override
	public boolean equals(Object that) {
		if (!(that instanceof IBeacon)) {
			return false;
		}
		IBeacon other = (IBeacon) that;
		return other.major == major && other.minor == minor
				&& (proximityUuid == null ? other.proximityUuid == null : proximityUuid.equals(other.proximityUuid));
	}

	@Override
	public int hashCode() {
		return (proximityUuid == null ? 0 : proximityUuid.hashCode()) * 31 * 31 + major * 31 + minor;
	}

	@Override
	public String toString() {
		return "IBeacon " + proximityUuid + " major " + major + " minor " + minor + " rssi " + rssi + " txPower " + txPower;
	}
}
