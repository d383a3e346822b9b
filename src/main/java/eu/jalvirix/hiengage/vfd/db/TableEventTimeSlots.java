/*
 * Writes a weekly time slot for an event: each insertRow call adds a new slot row, takes its
 * autoincrement id from insert and links it to the message with a row in the map table.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Time slots (day of week 0 = sunday, start and end "HH:mm") and the map joining them to their events.
 */
class TableEventTimeSlots {
    static final String TABLE_NAME = "time_slots";
    static final String MAP_TABLE_NAME = "events_time_slots_map";

    static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME + " ("
            + "time_slot_id integer PRIMARY KEY AUTOINCREMENT, "
            + "day_of_week integer NOT NULL, "
            + "time_start text, "
            + "time_end text)";

    static final String MAP_CREATE_QUERY = "create table " + MAP_TABLE_NAME + " ("
            + "message_id text NOT NULL, "
            + "time_slot_id integer NOT NULL)";

    /**
     * Slots are never shared or reused: calling twice with the same values gives two slot rows and
     * two map rows, which TableEvents.insertRow clears again by message.
     */
    static void insertRow(SQLiteDatabase db, String msgId, Integer dayOfWeek, String timeStart, String timeEnd) {
        ContentValues cv = new ContentValues();
        cv.put("day_of_week", dayOfWeek);
        cv.put("time_start", timeStart);
        cv.put("time_end", timeEnd);
        long slotId = db.insert(TABLE_NAME, null, cv);

        ContentValues map = new ContentValues();
        map.put("message_id", msgId);
        map.put("time_slot_id", slotId);
        db.insert(MAP_TABLE_NAME, null, map);
    }
}
