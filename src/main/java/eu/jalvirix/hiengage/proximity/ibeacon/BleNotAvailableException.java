package eu.jalvirix.hiengage.proximity.ibeacon;

/**
 * An exception signalling that Bluetooth LE is not available.
 *
 */
public class BleNotAvailableException extends RuntimeException {

	/**
	 * Fixed so serialized instances keep matching across class changes.
	 */
	private static final long serialVersionUID = 2242747823097637729L;

	/**
	 * @param message the exception message
	 */
	public BleNotAvailableException(String message) {
		super(message);
	}
}
