/*
 * Holds date patterns and converts Dates to and from text in the sqlite_df layout through one
 * SimpleDateFormat kept in a static field and shared by both sqlDate methods.
 */
package eu.jalvirix.hiengage.lib.messages.model;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class ConstantsUtils
 * contains constants used in this library
 */
@SuppressLint("SimpleDateFormat")
public class ConstantsUtils {
    private static final String TAG = "ConstantsUtils";
    private static final boolean DEBUG = false;

    public static final String dfs_full = "dd/MM/yyyy HH:mm";
    private static SimpleDateFormat engage_df = new SimpleDateFormat(dfs_full);
    public static final String sqlite_df = "yyyy-MM-dd HH:mm:ss";
    private static SimpleDateFormat sql_df = new SimpleDateFormat(sqlite_df);

    public static String sqlDate(Date date) {
        return sql_df.format(date);
    }

    /**
     * Inverse of sqlDate(Date): the text must follow sqlite_df, with a space between date and
     * time, or ParseException is thrown.
     */
    public static Date sqlDate(String iso8601string) throws ParseException {
        return sql_df.parse(iso8601string);
    }
}
