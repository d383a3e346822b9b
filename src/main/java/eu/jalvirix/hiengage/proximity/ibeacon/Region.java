package eu.jalvirix.hiengage.proximity.ibeacon;

/**
 * A region of beacons: a null uuid, major or minor matches any value.
 */
public class Region {
	protected String uniqueId;
	protected String proximityUuid;
	protected Integer major;
	protected Integer minor;

	/**
	 * @param uniqueId a name for the region
	 * @param proximityUuid the uuid of its beacons, or null for any
	 * @param major the major of its beacons, or null for any
	 * @param minor the minor of its beacons, or null for any
	 */
	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.uniqueId = uniqueId;
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	@Override
	public String toString() {
		return "Region " + uniqueId + " uuid " + proximityUuid + " major " + major + " minor " + minor;
	}
}
