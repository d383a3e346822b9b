package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of events waiting for the log server: one row per event, holding its JSON, in the
 * order written.
 */
class LogDataSource {

    private static final String DATABASE_NAME = "hiengage_logs.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log_events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_JSON = "json";

    private final SQLiteOpenHelper helper;

    LogDataSource(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_JSON + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized int countRows() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    /**
     * Stores the event on a new thread, which is returned already started.
     */
    Thread write(final LogEvent e) {
        final String json = e.toJson();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(COLUMN_JSON, json);
                synchronized (LogDataSource.this) {
                    helper.getWritableDatabase().insert(TABLE, null, values);
                }
            }
        });
        t.start();
        return t;
    }

    synchronized List<LogEvent> getEvents() {
        List<LogEvent> events = new ArrayList<LogEvent>();
        Gson gson = new Gson();
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{COLUMN_JSON}, null, null, null, null,
                COLUMN_ID);
        try {
            while (c.moveToNext()) {
                events.add(gson.fromJson(c.getString(0), LogEvent.class));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * Deletes the first count rows in the order written, which are the ones getEvents returned
     * first.
     */
    synchronized void deleteOldestRows(int count) {
        helper.getWritableDatabase().delete(TABLE, COLUMN_ID + " IN (SELECT " + COLUMN_ID + " FROM " + TABLE
                + " ORDER BY " + COLUMN_ID + " LIMIT ?)", new String[]{String.valueOf(count)});
    }
}
