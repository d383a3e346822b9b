/*
 * Defines the beacon code table, with one row per code attached to a message. msg_ref_id points at
 * the messages table's id, and the row is deleted with the message by cascade. ref_plus_code holds
 * the id plus the code and is UNIQUE, so a repeated code for one message is refused. locked and
 * last_seen_millis start at 0, since getCodesValues does not set them.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableBeaconCode {
    public static final String TABLE_NAME = "beaconscode";
    protected static final int TABLE_VERSION = 4;

    public static final String COL_ID_INTRNAL = "_id";
    public static final String COL_REF_PLUS_CODE = "ref_plus_code";
    public static final String COL_MSG_REF_ID = "msg_ref_id";
    public static final String COL_CODE = "beacon_code";
    public static final String COL_LOCKED = "locked";
    public static final String COL_LAST_SEEN_MILLIS = "last_seen_millis";

    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME
            + " (_id integer PRIMARY KEY AUTOINCREMENT, "
            + "msg_ref_id text NOT NULL,"
            + "beacon_code text NOT NULL ,"
            + "ref_plus_code text NOT NULL UNIQUE ,"
            + "locked integer DEFAULT 0,"
            + "last_seen_millis integer DEFAULT 0 ,"
            + "FOREIGN KEY (msg_ref_id) REFERENCES " + TableMessages.TABLE_NAME + "(id) ON DELETE CASCADE "
            + ");";

}
