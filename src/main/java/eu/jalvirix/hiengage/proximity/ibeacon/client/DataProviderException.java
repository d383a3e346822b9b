package eu.jalvirix.hiengage.proximity.ibeacon.client;

/**
 * An exception signalling that the data of a beacon could not be provided.
 */
public class DataProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the exception message
	 */
	public DataProviderException(String message) {
		super(message);
	}
}
