package eu.jalvirix.hiengage.proximity.ibeacon;

import eu.jalvirix.hiengage.proximity.ibeacon.client.DataProviderException;

/**
 * Callback interface used to receive data from a 
 * {@link IBeaconData} instance.
 */
public interface IBeaconDataNotifier {
	/**
	 * This function is called when IBeacon data is retrieved and parsed to be provided to the
	 * application layer
	 * @param iBeacon  The IBeacon object creating the IBeaconData
	 * @param iBeaconData  The IBeaconData if retrieved successfully or null if error
	 * @param exception An exception with available error details if an error occured
	 */
	void iBeaconDataUpdate(IBeacon iBeacon, IBeaconData iBeaconData, DataProviderException exception);	
}
