package eu.jalvirix.hiengage.proximity.hiengageintegrated.ui;

/**
 * What the detection services report to the app through HiEngageMessageHandler, and the controls
 * the SDK calls back on it.
 */
public interface HiEngageInterface {

	/**
	 * @param progress ConstantsUI state: 1 searching, 2 code found, 3 none found or error, 4 stopped
	 * @param level signal level
	 * @param timer running time of the search
	 */
	void updateProgress(int progress, int level, int timer);

	void onEngageSignalFound(String code);

	void onEngageSignalFoundWithProximity(String code, int proximity);

	void onEngageSignalFoundWithAccuracy(String code, int proximity, double accuracy);

	/**
	 * @param code one of the HiEngageEvent error codes
	 */
	void onErrorOccurred(byte code);

	void onEnteringHiEngageRegion(String regionUniquecode);

	void onExitingHiEngageRegion(String regionUniquecode);

	/**
	 * A beacon of a single-beacon search is in range.
	 */
	void onBeaconDetected(String UUID, int minor, int major, double distance);

	void stopAndRestart();

	void setAutorestart(boolean restart);
}
