package eu.jalvirix.hiengage.proximity.ibeacon;

/**
 * IBeaconData holds a list of key, value string properties that can describe a beacon.
 *
 */
public interface IBeaconData {
	/**
	 * Returns the value stored for the given key.
	 * @param key
	 */
	public String get(String key);

	public boolean isDirty();

	public void set(String key, String value);

	/**
	 * Boxed Double, so null can be passed here and returned by the getters.
	 */
	public void setLatitude(Double latitude);

	public void setLongitude(Double longitude);

	public Double getLatitude();

	public Double getLongitude();
	
	/**
	 * Results come back through the notifier, not a return value.
	 */
	public void sync(IBeaconDataNotifier notifier);
}
