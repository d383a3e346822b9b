/*
 * Turns the next occurrence of a message's event into a localized "time until" string. getETA asks
 * EventHandler for the next start date of the given message ID and passes it, with the current
 * time, to getEtaString. getEtaString picks the largest non-zero unit among months, weeks, days,
 * hours and minutes and formats it with the matching plural resource. A start time in the past
 * yields the in-progress text, and no upcoming event yields an empty string.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;
import android.content.res.Resources;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.db.EventHandler;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class EtaGenerator {

    //TODO sostituire ETA con un oggetto
    public static String getETA(Context cntx, String id_msg) {
        EventHandler eh = EventHandler.getInstance(cntx);
        Date now = new Date();

        //TODO se ci sono più eventi cosa fare ? ora ritorno solo il primo
        Date event_start_date = eh.getNextEventOccurence(id_msg, null);
        if (event_start_date == null)
            return "";
        String dateEvent = getEtaString(event_start_date, now, cntx);

        return dateEvent;
    }


    public static String getEtaString(Date d1, Date d2, Context cntx) {

        try {
            // Positive when d1 is later than d2. getETA passes the event start as d1 and now as
            // d2.
            long diff = d1.getTime() - d2.getTime();

            long l = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // Weeks are only reached when diffDays is below 30, so in practice they range from 1
            // to 4. For example, 10 days ahead gives diffWeeks 1, which produces the one-week
            // text.
            long diffWeeks = (diff / (7 * 24 * 60 * 60 * 1000)) % 7;
            long diffMonth = 0;
            // Whole 30-day blocks, so 65 days ahead gives 2 months and 29 days gives 0.
            if (diffDays > 0)
                diffMonth = (diffDays / 30);
            int num = 0;
            Resources res = cntx.getResources();

            // Tested after the unit math but before any of it is used, so an event that started 2
            // minutes ago returns the in-progress text.
            if (diff < 0) {
                return res.getString(R.string.in_progress);
            }

            if (diffMonth > 0) {
                num = (int) diffMonth;
                return res.getQuantityString(R.plurals.in_num_months, num, num);
            }

            if (diffWeeks > 0) {
                num = (int) diffWeeks;
                return res.getQuantityString(R.plurals.in_num_week, num, num);
            }


            if (diffDays > 0) {
                // For example, 3 days and 5 hours ahead gives diffDays 3 and the text for 4 days.
                num = (int) diffDays + 1;  // +1 ho aggiunto perche' se devo dire se e' oggi o domani cioe 2 giorni
                return res.getQuantityString(R.plurals.in_num_days, num, num);
            }

            if (diffHours > 0) {
                num = (int) diffHours;
                return res.getQuantityString(R.plurals.in_num_hours, num, num);
            }
            // Always true here, because negative diffs have already returned. Anything under a
            // minute, 0 included, is shown as 1 minute.
            if (diffMinutes >= 0) {
                num = (int) Math.max(diffMinutes, 1);
                return res.getQuantityString(R.plurals.in_num_minutes, num, num);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught, for example for a null date.
        return null;
    }

}
