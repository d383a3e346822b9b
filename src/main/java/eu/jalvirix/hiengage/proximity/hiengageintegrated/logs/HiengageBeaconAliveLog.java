/*
 * Keeps one static list of beacon sightings, shared by the whole process and holding at most one
 * entry per "m<major>b<minor>" code. addBeacons adds new codes and refreshes the time of known
 * ones. A sender checks isLogToSend, builds a ListOfBeaconLogEvent from the list with
 * createLogEvent, and calls clearList once the server accepts it.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import android.content.Context;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;

import java.util.ArrayList;
import java.util.Collection;

public class HiengageBeaconAliveLog {

    private static final String TAG = "BeaconLOG";
    static ArrayList<BeaconSeenLogEvent> beaconSeen = new ArrayList<BeaconSeenLogEvent>();


    public static void addBeacons(Collection iBeacons) {
        // Each element of the collection must be an IBeacon, or the array copy fails.
        IBeacon[] bl = new IBeacon[iBeacons.size()];
        bl = (IBeacon[]) iBeacons.toArray(bl);
        for (IBeacon b : bl) {
            // Example: major 12 and minor 7 give the code "m12b7".
            String code = "m" + b.getMajor() + "b" + b.getMinor();
            BeaconSeenLogEvent bs = new BeaconSeenLogEvent(code);
            // indexOf relies on BeaconSeenLogEvent.equals, so a code already in the list is
            // matched and only its time is refreshed.
            int indexOf = beaconSeen.indexOf(bs);
            if (indexOf > -1) {
                beaconSeen.get(indexOf).updateDate();
            } else
                beaconSeen.add(bs);

            Log.d(TAG, code);
        }
    }


    public static ListOfBeaconLogEvent createLogEvent(Context c, ArrayList<BeaconSeenLogEvent> beacons) {
        return new ListOfBeaconLogEvent(c, beacons);
    }

    public static ListOfBeaconLogEvent createLogEvent(Context c) {
        // Passes the static list itself; the constructor reads its contents at call time.
        return new ListOfBeaconLogEvent(c, beaconSeen);
    }


    public static boolean isLogToSend() {
        return beaconSeen.size() > 0;
    }

    public static void clearList() {
        // Removes every sighting, including any added after the upload payload was built.
        beaconSeen.clear();
    }


}
