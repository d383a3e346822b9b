/*
 * Stores which locations each event message is tied to, one row per message and location pair, and
 * reads back the set of locations in use.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import eu.jalvirix.hiengage.lib.messages.utils.DBUtils;

import java.util.Set;

class TableEventLocation {
    static final String TABLE_NAME = "location";

    /**
     * The UNIQUE clause with ON CONFLICT IGNORE makes inserting the same pair twice keep a single
     * row without an error.
     */
    static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME + " ("
            + "message_id text NOT NULL, "
            + "location text NOT NULL, "
            + "UNIQUE (message_id, location) ON CONFLICT IGNORE)";

    static void insertRaw(SQLiteDatabase db, String msgId, String location) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", msgId);
        cv.put("location", location);
        db.insert(TABLE_NAME, null, cv);
    }

    static Set<String> getLocations(SQLiteDatabase db) {
        // Returned as a Set, so a location shared by many messages appears once.
        return DBUtils.sigleColumQuery(db, TABLE_NAME, null, "location");
    }
}
