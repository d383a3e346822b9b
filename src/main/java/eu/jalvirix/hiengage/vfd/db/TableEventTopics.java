/*
 * Stores the topics of each event message, lists every topic in use and finds the messages tagged
 * with any of a given set of topics.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import eu.jalvirix.hiengage.lib.messages.utils.DBUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class TableEventTopics {
    static final String TABLE_NAME = "topics";

    /**
     * The UNIQUE clause with ON CONFLICT IGNORE keeps one row when the same message and topic are
     * inserted again.
     */
    static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME + " ("
            + "message_id text NOT NULL, "
            + "topic text NOT NULL, "
            + "UNIQUE (message_id, topic) ON CONFLICT IGNORE)";

    static void insertRaw(SQLiteDatabase db, String msgId, String topic) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", msgId);
        cv.put("topic", topic);
        db.insert(TABLE_NAME, null, cv);
    }

    static Set<String> getTopics(SQLiteDatabase db) {
        return DBUtils.sigleColumQuery(db, TABLE_NAME, null, "topic");
    }

    /**
     * Ids of the events that have at least one of the topics.
     */
    static Set<String> msgIDFromTopicList(SQLiteDatabase db, Collection<String> topics) {
        Set<String> result = new HashSet<>();
        // A null or empty collection gives an empty set without querying the database.
        if (topics == null || topics.isEmpty()) return result;
        // One placeholder per topic: three topics give "?,?,?", so the selection reads topic IN
        // (?,?,?) with the three topics bound as its arguments.
        String placeholders = TextUtils.join(",", Collections.nCopies(topics.size(), "?"));
        // The distinct flag and the HashSet each make a message id appear once even when it
        // matches several topics.
        Cursor c = db.query(true, TABLE_NAME, new String[]{"message_id"}, "topic IN (" + placeholders + ")",
                topics.toArray(new String[topics.size()]), null, null, null, null);
        try {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            c.close();
        }
        return result;
    }
}
