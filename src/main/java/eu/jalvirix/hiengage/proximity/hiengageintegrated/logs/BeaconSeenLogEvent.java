/*
 * A LogEvent for one sighted beacon, identified by its code and stamped with the local time as
 * "yyyy-MM-dd HH:mm:ss". Equality compares codes only, so HiengageBeaconAliveLog can find an
 * existing sighting and refresh its time with updateDate instead of adding a duplicate.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BeaconSeenLogEvent extends LogEvent{

    public BeaconSeenLogEvent(String code) {
        this.code   = code;
        this.date   = setTimeStamp();
    }

    @Override
    public boolean equals(Object e) {
        LogEvent e1 = (LogEvent) e;
        // The date is ignored, so two sightings of the same code are equal even when their times
        // differ.
        return ( e1.code.equals(code));
    }

public void updateDate() {
    this.date   = setTimeStamp();
}

    private String setTimeStamp() {

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

        GregorianCalendar time = new GregorianCalendar();
        Date date = new Date();

        time.setTime(date);

        String datetime = dateformat.format(date);

        String hh = "";
        String mm = "";
        String ss = "";
        // Each time part is padded to two digits; for example, 9:05:03 becomes "09:05:03".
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

}
