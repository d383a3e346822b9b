/*
 * Records when each beacon code was last seen in an in-memory map and writes that map to the
 * beaconscode table through EMsgDataSource. receiveBeacon stamps a code with the current time, and
 * sync writes every entry to the database. The recentBeacons methods sync first, so the query sees
 * the latest stamps, then read the distinct codes seen within a window. recentBeaconsInMemory
 * answers the same question from the map alone, without touching the database. The constructor
 * opens the data source and reads the stored last-sync time from preferences.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.format.DateUtils;

import eu.jalvirix.hiengage.lib.messages.db.EMsgDataSource;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconManager {
    private static final String BEACON_MANAGER_PREFS = "beacon_manager_prefs";
    private static final boolean DEBUG = false;
    private static final String TAG = "BeaconManager";
    public String clientCode = "";
    private EMsgDataSource source;
    private long NOTIFY_BEACON_OLDER_THAN_MILLIS = DateUtils.DAY_IN_MILLIS;
    private Context cntx;
    private long MILLIS_NOTIFICATION_PERIOD = DateUtils.HOUR_IN_MILLIS * 4;
    private long lastSyncInMillis = 0L;
    /**
     * Key is the beacon code and value is the epoch milliseconds when it was last received; a new
     * receipt overwrites the old time.
     */
    private ConcurrentHashMap<String, Long> beaconUpdate = new ConcurrentHashMap<>();

    public BeaconManager(Context cntx) {
        source = new EMsgDataSource(cntx);
        source.open();
        this.cntx = cntx;
        String timeString = SysPrefsHolder.getString(cntx, BEACON_MANAGER_PREFS, "0");
        // The stored value must be a decimal number; with no stored value the default "0" gives 0.
        lastSyncInMillis = Long.valueOf(timeString);
    }

    public BeaconManager setClientCode(String clientCode) {
        this.clientCode = clientCode;
        return this;
    }

    /**
     * Set notification period in minutes
     *
     * @param minutes
     * @return this object
     */
    public BeaconManager setNotificationPeriodInMinutes(int minutes) {
        // Computed in long: 30 minutes gives 1,800,000 ms.
        this.MILLIS_NOTIFICATION_PERIOD = 60000L * minutes;
        return this;
    }

    /**
     * Set notify beacons older than X hours  -  DEFAULT is DateUtils.HOUR_IN_MILLIS * 24;
     *
     * @param hours
     * @return this object
     */
    public BeaconManager setNotifyBeaconsOlderThanHours(int hours) {
        // Computed in long: 24 hours gives 86,400,000 ms.
        this.NOTIFY_BEACON_OLDER_THAN_MILLIS = 3600000L * hours;
        return this;
    }

    public void receiveBeacon(String beaconCode) {
        long receivedTimeInMillis = System.currentTimeMillis();
        beaconUpdate.put(beaconCode, receivedTimeInMillis);
    }

    public boolean contain(String beaconCode) {
        // The null check matters because ConcurrentHashMap.containsKey throws on a null key.
        return (beaconCode != null) && (beaconUpdate.containsKey(beaconCode));

    }


    /**
     * Save updated status in db
     */
    public void sync() {
        synchronized (beaconUpdate) {
            source.updateBeaconsDates(beaconUpdate.entrySet());
        }
    }

    private void saveLastRunDateInMillis(long time) {
        String timeString = String.valueOf(time);
        SysPrefsHolder.putString(cntx, BEACON_MANAGER_PREFS, timeString);
    }

    private long loadLastRunDateInMillis() {
        String timeString = SysPrefsHolder.getString(cntx, BEACON_MANAGER_PREFS, "0");
        return Long.valueOf(timeString);
    }


    /**
     * recent beacons depending on member variable NOTIFY_BEACON_OLDER_THAN_MILLIS
     */
    private ArrayList<String> recentBeacons() {
        sync();
        // With the default 24 hours, only codes whose last_seen_millis is later than now minus
        // 86,400,000 ms are kept.
        long minAllowed = System.currentTimeMillis() - NOTIFY_BEACON_OLDER_THAN_MILLIS;
        String[] columns = new String[]{"msg_ref_id", "beacon_code"};
        String selection = "last_seen_millis > " + minAllowed;
        // The distinct query, grouped and ordered by beacon_code, returns each code once, sorted.
        Cursor cursorDistinct = source.open().query(true, "beaconscode", columns, selection, null, "beacon_code", null, "beacon_code", null);
        if (cursorDistinct == null) {
            return null;
        }
        // No matching row gives null rather than an empty list, so callers must check for null.
        if (cursorDistinct.getCount() < 1) {
            cursorDistinct.close();
            return null;
        }
        ArrayList<String> uniqueBeacon = new ArrayList<String>();

        int code_index = cursorDistinct.getColumnIndex("beacon_code");
        while (cursorDistinct.moveToNext()) {
            String code = cursorDistinct.getString(code_index);
            uniqueBeacon.add(code);
        }
        cursorDistinct.close();
        return uniqueBeacon;
    }

    /**
     * recent beacons filtered by the timeslot
     *
     * @param timeSlot
     * @return
     */

    public ArrayList<String> recentBeacons(long timeSlot) {
        sync();
        // timeSlot is in milliseconds, as produced by Rulers; the comparison is strict, so a code
        // seen exactly at the boundary is left out.
        long minAllowed = System.currentTimeMillis() - timeSlot;
        String[] columns = new String[]{"msg_ref_id", "beacon_code"};

        String selection = "last_seen_millis > " + minAllowed;
        Cursor cursorDistinct = source.open().query(true, "beaconscode", columns, selection, null, "beacon_code", null, "beacon_code", null);
        if (cursorDistinct == null) {
            return null;
        }
        if (cursorDistinct.getCount() < 1) {
            cursorDistinct.close();
            return null;
        }
        ArrayList<String> uniqueBeacon = new ArrayList<String>();
        int code_index = cursorDistinct.getColumnIndex("beacon_code");
        while (cursorDistinct.moveToNext()) {
            String code = cursorDistinct.getString(code_index);
            uniqueBeacon.add(code);
        }
        cursorDistinct.close();
        return uniqueBeacon;
    }

    /**
     * recent beacons in memory filtered by the timeslot
     *
     * @param timeSlot
     * @return
     */

    public ArrayList<String> recentBeaconsInMemory(long timeSlot) {
        long minAllowed = System.currentTimeMillis() - timeSlot;
        ArrayList<String> uniqueBeacon = new ArrayList<String>();
        for (String key : beaconUpdate.keySet()) {
            // The boundary is inclusive here. For example, with timeSlot 10000, a code seen 4000
            // ms ago is kept and one seen 12000 ms ago is not. The result is never null, which
            // applyRule needs because it calls size() directly.
            if (beaconUpdate.get(key) >= minAllowed) { // include recent
                uniqueBeacon.add(key);
            }
        }
        return uniqueBeacon;
    }

    public void dumpBeacons() {
        String query = "SELECT * FROM beaconscode";
        Cursor cursor = source.open().rawQuery(query, null);
        // DatabaseUtils.dumpCursor prints every row of the table to System.out.
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }


    public ConcurrentHashMap<String, Long> getBeaconUpdate() {
        // Returns the live map, not a copy, so changes made through it affect later sync and
        // recency checks.
        return beaconUpdate;
    }

    public void setBeaconUpdate(ConcurrentHashMap<String, Long> beaconUpdate) {
        this.beaconUpdate = beaconUpdate;
    }
}
