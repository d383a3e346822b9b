/*
 * Packs a whole list of beacon sightings into a LogCapsule that holds one LogEvent of type "a".
 * That event's code joins every beacon code, each followed by a comma, and its date is the time of
 * construction rather than the time of each sighting. toJson serializes the capsule with Gson for
 * upload. App name, client id and version come from ConstantsDecoder and the package info.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import android.content.Context;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ListOfBeaconLogEvent extends LogCapsule{


    public ListOfBeaconLogEvent(Context c, ArrayList<BeaconSeenLogEvent> beacons) {

        // An empty version is sent if the package info cannot be read.
        String versionName = "";
        try {
            versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {}

        this.app    = ConstantsDecoder.APP_NAME;
        this.client = ConstantsDecoder.getUSER_ID();
        this.ver    = versionName;

        LogEvent e = new LogEvent();
        e.code  = "";
        // Example: codes m1b2 and m3b4 give "m1b2,m3b4,". An empty list gives "".
        for (BeaconSeenLogEvent b : beacons) {
            e.code += b.code+  ",";
        }
        e.date  = setTimeStamp();
        e.type  = "a";
        // events is already an empty list from LogCapsule's field initializer, so this is its only
        // entry.
        events.add(e);
    }

    /**
     * Same "yyyy-MM-dd HH:mm:ss" local-time format, with two-digit padding, as BeaconSeenLogEvent.
     */
    private String setTimeStamp() {

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

        GregorianCalendar time = new GregorianCalendar();
        Date date = new Date();

        time.setTime(date);

        String datetime = dateformat.format(date);

        String hh = "";
        String mm = "";
        String ss = "";
        if (time.get(Calendar.HOUR_OF_DAY) < 10) {
            hh = "0" + time.get(Calendar.HOUR_OF_DAY);
        } else {
            hh += time.get(Calendar.HOUR_OF_DAY);
        }

        if (time.get(Calendar.MINUTE) < 10) {
            mm = "0" + time.get(Calendar.MINUTE);
        } else {
            mm += time.get(Calendar.MINUTE);
        }

        if (time.get(Calendar.SECOND) < 10) {
            ss = "0" + time.get(Calendar.SECOND);
        } else {
            ss += time.get(Calendar.SECOND);
        }

        String timestring = hh + ":" + mm + ":" + ss;


        return datetime + " " + timestring;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
