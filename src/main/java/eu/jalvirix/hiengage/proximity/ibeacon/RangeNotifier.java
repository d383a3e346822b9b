package eu.jalvirix.hiengage.proximity.ibeacon;

import java.util.Collection;

/**
 * <p>Communicates beacon ranging changes to an application when observing regions.</p>
 *
 */
public interface RangeNotifier {

	/**
	 * <p>Called with the beacons found in a ranging cycle.</p>
	 * @param iBeacons A collection of <code>IBeacon</code> instances
	 * updated in this ranging cycle.  Note: can be empty if no beacons are detected within range.
	 * @param region A unique identifier for the
	 * <code>Region</code> in which the ranging started, into which the
	 * reported beacons are inclusive
	 */
	public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);

}
