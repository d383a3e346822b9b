/*
 * Defines the main messages table, whose text id is UNIQUE and is the column that the asset,
 * beacon code and cluster tables reference with ON DELETE CASCADE. MessageDbHelper uses the COL_
 * names as keys both to write a message and to read it back from a cursor. The create query must
 * carry every column that SQLiteOpenHelperDB's upgrade steps add, since new installs only run
 * onCreate.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableMessages {
    /**
     * The name must stay messages_v2, because the version 135 migration creates a table under that
     * literal name.
     */
    public static final String TABLE_NAME = "messages_v2";
    protected static final int TABLE_VERSION = 26;

    public static final String COL_ID = "id";
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_TITLE = "title";
    public static final String COL_SUBTITLE = "subtitle";

    public static final String COL_DESC = "description";
    public static final String COL_LANG = "language";
    public static final String COL_DATE = "date";
    public static final String COL_TIME_END = "time_end";
    public static final String COL_TIME_START = "time_start";
    public static final String COL_VERSION = "msg_version";
    public static final String COL_ID_INTRNAL = "_id";
    public static final String COL_MSG_KEY = "msg_key";
    public static final String COL_MSG_TYPE = "msg_type";
    public static final String COL_SHARE_TEXT = "share_text";
    public static final String COL_NOTIFICATION_BODY = "notification_body";
    public static final String COL_NOTIFICATION_ACTION = "notification_action";
    public static final String COL_INFO = "msg_info";

    public static final String COL_CATHEGORY = "cathegory";
    /**
     * The upper case is only spelling; SQLite matches column names case-insensitively.
     */
    public static final String COL_METADATA = "METADATA";

    public static final String COL_LAST_UPDATE = "msg_last_update";
    public static final String COL_LAST_VISUALIZED = "msg_last_visualized";
    public static final String COL_LOCK_STATE_CHANGE_DATA = "lock_state_change_date";
    public static final String COL_LOCKED = "locked";
    public static final String COL_ENABLED = "enabled";
    public static final String COL_USR_DELETED = "usr_deleted";

    public static final String COL_RULE_ID_REF = "rule_id_ref";



    /**
     * The defaults cover columns that contantValuesFromMessage may leave out. time_end and
     * time_start get fixed bounds when a time could not be converted, locked and enabled both
     * start at 1, and msg_last_update takes the insert time.
     */
    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME
            + " (_id integer PRIMARY KEY AUTOINCREMENT, "
            + "id text NOT NULL UNIQUE,"
            + "msg_key text ,"
            + "group_id text ,"
            + "msg_type text ,"
            + "title text ,"
            + "description text ,"
            + "share_text text ,"
            + "language text ,"
            + "date text ,"
            + "cathegory text ,"
            + "notification_body text ,"
            + "notification_action text ,"
            + "msg_info text ,"
            + "METADATA text ,"
            + "subtitle text ,"
            + "time_end text DEFAULT (datetime('2038-01-19 03:14:07')) ,"
            + "time_start text DEFAULT (datetime('1970-01-02')) ,"
            + "msg_version integer DEFAULT 0 ,"
            + "locked integer DEFAULT 1 ,"
            + "usr_deleted integer DEFAULT 0 ,"
            + "enabled integer DEFAULT 1 ,"
            + "lock_state_change_date text DEFAULT NULL ,"
            + "msg_last_update text DEFAULT (datetime('now')) ,"
            + "msg_last_visualized text DEFAULT NULL ,"
            + "rule_id_ref text "
            + ");";

}
