/*
 * Requests data for a beacon; the result arrives through the given IBeaconDataNotifier, not a
 * return value.
 */
package eu.jalvirix.hiengage.proximity.ibeacon.client;

import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeaconDataNotifier;

public interface IBeaconDataFactory {
	public void requestIBeaconData(IBeacon iBeacon, IBeaconDataNotifier notifier);
}
