/*
 * Creates and upgrades the SQLite file holding events, their time slots and slot map, locations,
 * topics and a settings table. onCreate runs each table's create statement in turn; onUpgrade
 * drops all six tables and then recreates them, so raising the version discards every stored event
 * and setting.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events db: events, their time slots, locations and topics, and a key/value settings table.
 * Only the join columns (message_id, time_slot_id) share names, since EventHandler uses NATURAL JOINs.
 */
class EventsSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vfd_events_2.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when the file on disk holds a lower version than this one.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String SETTINGS_CREATE_QUERY = "create table settings (key text PRIMARY KEY, value text)";

    EventsSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableEvents.DATABASE_CREATE_QUERY);
        db.execSQL(TableEventTimeSlots.DATABASE_CREATE_QUERY);
        db.execSQL(TableEventTimeSlots.MAP_CREATE_QUERY);
        db.execSQL(TableEventLocation.DATABASE_CREATE_QUERY);
        db.execSQL(TableEventTopics.DATABASE_CREATE_QUERY);
        // key is the primary key, so there is at most one row per setting name.
        db.execSQL(SETTINGS_CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TableEvents.TABLE_NAME, TableEventTimeSlots.TABLE_NAME, TableEventTimeSlots.MAP_TABLE_NAME,
                TableEventLocation.TABLE_NAME, TableEventTopics.TABLE_NAME, "settings"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
