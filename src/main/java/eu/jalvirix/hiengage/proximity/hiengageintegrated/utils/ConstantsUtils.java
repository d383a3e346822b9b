/*
 * Day-first date patterns; dfs_full adds 24-hour time, used by CalendarManager's parsing.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.utils;

public class ConstantsUtils {
    public final static String dfs = "dd/MM/yyyy";
    public final static String dfs_full = "dd/MM/yyyy HH:mm";
}
