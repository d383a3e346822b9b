/*
 * Holds one row per event message, keyed by message id, with its start and end dates, duration
 * text and language.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class TableEvents {
    static final String TABLE_NAME = "events";

    static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME + " ("
            + "message_id text PRIMARY KEY, "
            + "startDate text, "
            + "endDate text, "
            + "duration_string text, "
            + "language text)";

    /**
     * Replaces any earlier row of the same message, and drops its time slots, locations and topics,
     * which the caller inserts again.
     */
    static long insertRow(SQLiteDatabase db, String msgId, String startDate, String endDate, String duration, String language) {
        String[] args = {msgId};
        // The map rows must go first: the next delete removes every slot no longer named in the
        // map, so a message with slots 3 and 4 loses both while the slots of other messages stay.
        db.delete(TableEventTimeSlots.MAP_TABLE_NAME, "message_id=?", args);
        db.delete(TableEventTimeSlots.TABLE_NAME, "time_slot_id NOT IN (SELECT time_slot_id FROM " + TableEventTimeSlots.MAP_TABLE_NAME + ")", null);
        db.delete(TableEventLocation.TABLE_NAME, "message_id=?", args);
        db.delete(TableEventTopics.TABLE_NAME, "message_id=?", args);

        ContentValues cv = new ContentValues();
        cv.put("message_id", msgId);
        cv.put("startDate", startDate);
        cv.put("endDate", endDate);
        cv.put("duration_string", duration);
        cv.put("language", language);
        // CONFLICT_REPLACE overwrites a row with the same message_id; the return is the new row
        // id, or -1 on error.
        return db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
