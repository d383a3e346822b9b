package eu.jalvirix.hiengage.proximity.ibeacon;

/**
 * <p>Communicates region state changes to an application when observing regions.</p>
 *
 */
public interface MonitorNotifier {

	/**
	 * This value is the value for {@code enterFlag} passed to functions of this interface to indicate an event 
	 * regarding a region moving into view.

	 */
	public static final int INSIDE = 1;

	/**
	 * This value is the value for {@code enterFlag} passed to functions of this interface to indicate an event 
	 * regarding a region moving out of view.
	 */
	public static final int OUTSIDE = 0;

	/**
	 * Called when at least one beacon in a <code>Region</code> has changed state.
	 *
	 * @param enterFlag {@code INSIDE} if at least one beacon in the <code>Region</code> is
	 * in range, {@code OUTSIDE} if no beacons in the <code>Region</code> are in range. 
	 * 
	 * @param region a <code>Region</code> object that contains the beacons (0 or more) that changed state.
	 *
	 */
	public void didDetermineStateForRegion(int enterFlag, Region region);

	/**
	 * Called when at least one beacon in a <code>Region</code> is in range.
	 *
	 * @param region a <code>Region</code> object that contains the beacons (0 or more) that changed state.
	 * 
	 */
	public void didEnterRegion(Region region);

	/**
	 * Called when all beacons in a <code>Region</code> are no longer in range.
	 * 
	 *
	 * @param region a <code>Region</code> object that contains the beacons (0 or more) that changed state.
	 * 
	 */
	public void didExitRegion(Region region);

}
