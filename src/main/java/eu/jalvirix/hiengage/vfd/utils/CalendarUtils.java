/*
 * Lists the days of a month as formatted strings. getdaysOfWeek covers the current month, giving
 * Italian "date weekday" strings in a set. getDays returns short weekday names in day order for
 * the month of the calendar it is given, in the locale it is given.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CalendarUtils {
    private static final String TAG = "CalendarUtils";
    private SimpleDateFormat giornoSettFormatter;


    public Set<String> getdaysOfWeek() {
        // A HashSet keeps no order, so the returned strings do not come back sorted by date.
        Set<String> output = new HashSet<>();
        Calendar c = Calendar.getInstance();
        // giorni del mese corrente
        int daysOfWeek = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int thsMonth = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy EEEE", Locale.ITALY);
        for (int i = 1; i <= daysOfWeek; i++) {
            // Year and month are set again on every pass, so only the day moves. For February of a
            // leap year the loop runs from 1 to 29.
            c.set(year, thsMonth, i);
            String str = sdf.format(c.getTime());
            Log.d(TAG, "- " + str);
            output.add(str);
        }

        return output;

    }

    public static ArrayList<String> getDays(Calendar calendar, Locale locale) {
        SimpleDateFormat giornoSettFormatter = new SimpleDateFormat("EE", locale);
        // Cloned so that setting the day does not change the caller's calendar.
        Calendar c = (Calendar) calendar.clone();
        int totGiorn = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Capacity is sized to the month length. Index i ends up holding the name of day i+1, so
        // index 0 is the 1st.
        ArrayList<String> res = new ArrayList<String>(totGiorn);
        for (int i = 0; i < totGiorn; i++) {
            //i va da 0 a totGiorn
            c.set(Calendar.DAY_OF_MONTH, i+1);
            String nameOfDay = giornoSettFormatter.format(c.getTime());
            res.add(nameOfDay);
        }
        return res;
    }
}
