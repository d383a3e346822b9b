/*
 * Defines the assets table, where each row links one file name of a given asset type to a message
 * by the message's id. The ref_plus_filename column holds the message id followed by the file name
 * and is UNIQUE, so one message cannot list the same file twice. Rows are removed along with their
 * message through ON DELETE CASCADE, once SQLiteOpenHelperDB.onOpen has enabled foreign keys.
 * MessageDbHelper.getAssetsValues fills these columns using the COL_ names below.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableAssets {
    public static final String TABLE_NAME = "assets";
    protected static final int TABLE_VERSION = 3;

    /**
     * The column list without the CREATE wrapper. order_in_msg defaults to 99, both here and in
     * the version 144 ALTER, and last_update is set to the current UTC time on insert.
     */
    protected static final String ASSET_TABLE_BASE_SQL =  "_id integer PRIMARY KEY AUTOINCREMENT, " +
                                                          "ref_plus_filename text NOT NULL UNIQUE ," +
                                                          "id_msg_ref text NOT NULL," +
                                                          "filename text NOT NULL ," +
                                                          "asset_type text NOT NULL," +
                                                          "remote_path text ," +
                                                          "local_path text ," +
                                                          "order_in_msg integer DEFAULT 99  ," +
                                                          "last_update text DEFAULT (datetime('now')) ," +
                                                          "asset_version integer DEFAULT 0 , " +
                                                          "FOREIGN KEY (id_msg_ref) REFERENCES "+TableMessages.TABLE_NAME+"(id) ON DELETE CASCADE ";

    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME + " (" +
                                                              ASSET_TABLE_BASE_SQL + ");";

    public static final String COL_ID_INTRNAL = "_id";
    public static final String COL_REF_PLUS_FILENAME = "ref_plus_filename";
    public static final String COL_FILENAME = "filename";
    public static final String COL_MSG_REF = "id_msg_ref";
    public static final String COL_REMOTE_PATH = "remote_path";
    public static final String COL_LOCAL_PATH = "local_path";
    public static final String COL_ASSET_TYPE = "asset_type";
    public static final String COL_VERSION = "asset_version";
    public static final String COL_LAST_UPDATE = "last_update";
    public static final String COL_ORDER_IN_MSG = "order_in_msg";


    /**
     * getAssetsValues stores the constant's name() in asset_type. Renaming a constant therefore
     * changes the text written for new rows, which then no longer matches existing ones.
     */
    public enum AssetType {IMAGE,VIDEO,AUDIO,OTHER};

}
