/*
 * Carries one proximity result or error to its receiver: byte constants name error and warning
 * kinds, two strings name region transitions, and public fields hold the beacon data.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

public class HiEngageEvent {
	


	public static final byte NO_ERROR = 0;
	public static final byte AUDIO_INIT_ERROR = 1;
	public static final byte LICENSE_EXPIRED_ERROR = 2;
	public static final byte SLOW_PROCESSOR_ERROR = 3;
	public static final byte SLOW_PROCESSOR_WARNING = 4;
	public static final byte BLUETOOTH_OFF = 5;
	public static final byte BLUETOOTH_LE_NOT_AVAILABLE = 6;
	public static final byte INIT_ERROR = 7;
	public static final byte OTHER_ERROR = 100;
	public static final String ENTERING_REGION = "ENTERING";
	public static final String EXITING_REGION = "EXITING";
	public static final byte TIMEOUT_ERROR = 8;
	public static final byte TOO_MANY_ERROR = 9;
	public static final byte SPOOFING_DETECTED = 10;

	


	/**
	 * Fields start at -1 or an empty string, and error at NO_ERROR, until a producer assigns them.
	 */
	public String code = "";
	public byte error = 0;
	public int proximity = -1;
	public int minor = -1;
	public int major = -1;
	public double accuracy = -1;
	public String UUID = "";
	
}
