/*
 * Adds and removes events in the device's first calendar through the host Activity's
 * ContentResolver. Each public addToCalendar or deleteFromCalendar picks a path by SDK level: the
 * CalendarContract providers from API 14 up, or raw provider URIs for API 8 to 13. The String
 * overloads parse the date and times with ConstantsUtils.dfs_full, then delegate to the
 * millisecond versions. On API 14+ deleting works by event ID alone, so callers must keep the ID
 * that addToCalendar returned. The older path instead matches title, start and location.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CalendarManager {

    /**
     * Set by the constructor and dereferenced on every path, for the ContentResolver and for
     * starting the editor, so it must be a live Activity.
     */
    Activity activity = null;

    public CalendarManager(Activity hostActivity){
        activity = hostActivity;

    }

    /**
     * Returns the number of rows removed. Returns 0 when the SDK is below FROYO or when any
     * exception is thrown, because the catch discards it. On API 14+ only id is used; on API 8 to
     * 13 only title, time and location are used.
     */
    public int deleteFromCalendar(String title, long time, String location, long id){
        int deletedRows = 0;
        try {
            final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO && currentapiVersion < 14) {
                deletedRows = deleteFromFirstCalendar(title,  time, location);
            } else if (currentapiVersion >= 14) {
                deletedRows = deleteFromFirstCalendarContract(id);
            }
        } catch (Exception e) {
        }
        return deletedRows;
    }

    /**
     * Returns the new event ID. Returns 0 if the SDK is below FROYO or the editor fallback ran,
     * and -1 if the legacy insert gave back no URI. Any exception from the provider path,
     * including finding no calendar at all, opens the system editor prefilled with the same values
     * instead.
     */
    public long addToCalendar(String title, long time_start, long time_end, String location){
        long eventId = 0;
        try {
            final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.FROYO && currentapiVersion < 14) {
                eventId = addToFirstCalendar(title, time_start, time_end, location);
            } else if (currentapiVersion >= 14) {
                eventId = addToFirstCalendarContract(title, time_start, time_end, location);
            }
        } catch (Exception e) {
            // Fall back to the system calendar editor
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", time_start);
            intent.putExtra("allDay", false);
            intent.putExtra("eventLocation", location);
            intent.putExtra("endTime", time_end);
            intent.putExtra("title", title);
            activity.startActivity(intent);
            // The editor is started without asking for a result, so no ID comes back here; 0 marks
            // that the event ID is unknown.
            eventId = 0;
        }
        return eventId;
    }


    /**
     * Lists every calendar, inserts the event into the first one returned and adds a 15-minute
     * alert reminder to it. The event ID is the last path segment of the URI that insert returns;
     * for example, .../events/42 gives 42.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private long addToFirstCalendarContract(String title, long time_start, long time_end, String location) {
        System.out.println("NEW CALENDAR");
        ContentResolver cr = activity.getContentResolver();
        Cursor calendarCursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.NAME, CalendarContract.Calendars.CALENDAR_COLOR},
                null,
                null,
                null);
        String[] calNames = new String[calendarCursor.getCount()];
        int[] calIds = new int[calendarCursor.getCount()];
        if (calendarCursor.moveToFirst()) {
            for (int i = 0; i < calNames.length; i++) {
                calIds[i] = calendarCursor.getInt(0);
                calNames[i] = calendarCursor.getString(1);
                calendarCursor.moveToNext();
            }
        }
        calendarCursor.close();
        ContentValues values = new ContentValues();

        //WARNING, se si vuole mettere una data, e' necesseario mettere il timezone
        values.put(CalendarContract.Events.DTSTART, time_start);
        values.put(CalendarContract.Events.DTEND, time_end);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        // Calendar order is whatever the provider returns. With no calendars, calIds is empty and
        // this index throws, which addToCalendar catches.
        values.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // CalendarContract rejects event inserts without EVENT_TIMEZONE. The device's default zone
        // is given here, while DTSTART and DTEND stay in UTC milliseconds.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        long eventID = Long.parseLong(uri.getLastPathSegment());
        System.out.println(eventID);

        values = new ContentValues();
        // The reminder row points at the event through eventID, so it can only be inserted after
        // the event insert has produced that ID.
        values.put(CalendarContract.Reminders.MINUTES, 15);
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(CalendarContract.Reminders.CONTENT_URI,values);

        return eventID;
    }

    /**
     * Deletes the single event whose row ID is reminder, the value addToFirstCalendarContract
     * returned, and returns the provider's count of deleted rows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int deleteFromFirstCalendarContract(long reminder) {
        System.out.println(reminder);
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,reminder);
        int rows = activity.getContentResolver().delete(deleteUri, null, null);
        System.out.println(rows);
        return rows;
    }

    /**
     * Removes events in the first calendar whose calendar_id, title, dtstart and eventLocation all
     * equal the given values, so any duplicates with those values go together. Returns the count
     * removed.
     */
    private int deleteFromFirstCalendar(String title, long time, String location){
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor;
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
        } else {
            cursor = cr.query(Uri.parse("content://calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
        }
        String[] calNames = new String[cursor.getCount()];
        int[] calIds = new int[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < calNames.length; i++) {
                calIds[i] = cursor.getInt(0);
                calNames[i] = cursor.getString(1);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Order must match the four ? placeholders below. The time becomes its decimal string, so
        // dtstart must equal it to the millisecond.
        String[] queryFields = new String[]{String.valueOf(calIds[0]), title, String.valueOf(time), location};
        int newEvent;
        if (android.os.Build.VERSION.SDK_INT >= 8)
            newEvent = cr.delete(Uri.parse("content://com.android.calendar/events"), "calendar_id=? and " +
                    "title=? and " +
                    "dtstart=? and " +
                    "eventLocation=?",queryFields);
        else
            newEvent = cr.delete(Uri.parse("content://calendar/events"), "calendar_id=? and " +
                    "title=? and " +
                    "dtstart=? and " +
                    "eventLocation=?",queryFields);
        return newEvent;
    }

    /**
     * Legacy-provider add. It uses the same first-calendar choice, but writes no timezone column
     * and sets the reminder 10 minutes before. Returns -1 when the insert gives back no URI.
     */
    private long addToFirstCalendar(String title, long dtstart, long dtend, String location) {
        long id = -1;
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor;
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
        } else {
            cursor = cr.query(Uri.parse("content://calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
        }
        String[] calNames = new String[cursor.getCount()];
        int[] calIds = new int[cursor.getCount()];
        if (cursor.moveToFirst()) {
            for (int i = 0; i < calNames.length; i++) {
                calIds[i] = cursor.getInt(0);
                calNames[i] = cursor.getString(1);
                cursor.moveToNext();
            }
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", calIds[0]);
        cv.put("title", title);
        cv.put("dtstart", dtstart);
        cv.put("eventLocation", location);
        cv.put("hasAlarm", 1);
        cv.put("dtend", dtend);

        Uri newEvent = null;
        if (android.os.Build.VERSION.SDK_INT >= 8)
            newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
        else
            newEvent = cr.insert(Uri.parse("content://calendar/events"), cv);
        // A null URI means the provider did not insert the row; the reminder is then skipped and
        // id stays -1.
        if(newEvent!=null){
            id = Long.parseLong(newEvent.getLastPathSegment());
            ContentValues values = new ContentValues();
            values.put("event_id", id);
            values.put("method", 1);
            values.put("minutes", 10);
            if (android.os.Build.VERSION.SDK_INT >= 8)
                cr.insert(Uri.parse("content://com.android.calendar/reminders"), values);
            else
                cr.insert(Uri.parse("content://calendar/reminders"), values);
        }
        return id;
    }

    /**
     * Joins date with each time using a space and parses the result with dfs_full. Both times
     * share the one date, so startTime 09:30 and endTime 10:45 give a 75-minute event. Returns -1
     * without touching the calendar if either string fails to parse.
     */
    public long addToCalendar(String title, String date, String startTime, String endTime,  String location){
        SimpleDateFormat df = new SimpleDateFormat(ConstantsUtils.dfs_full);
        Date start = new Date();
        Date end = new Date();
        String value1 = date+" "+startTime;
        System.out.println(value1);
        String value2 = date+" "+endTime;
        try {
            start = df.parse(value1);
            end = df.parse(value2);
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("EXCEPTION DATE");
            return -1;
        }
        return addToCalendar(title, start.getTime(), end.getTime(), location);
    }

    /**
     * Parses date and time the same way as the adding overload and delegates. reminder is passed
     * through as the event ID and matters only on API 14+. Returns -1 if parsing fails.
     */
    public int deleteFromCalendar(String title, String date, String time,  String location, long reminder){
        SimpleDateFormat df = new SimpleDateFormat(ConstantsUtils.dfs_full);
        Date start = new Date();
        String value1 = date+" "+time;
        System.out.println(value1);
        try {
            start = df.parse(value1);
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("EXCEPTION DATE");
            return -1;
        }
        return deleteFromCalendar(title, start.getTime(), location, reminder);
    }

}
