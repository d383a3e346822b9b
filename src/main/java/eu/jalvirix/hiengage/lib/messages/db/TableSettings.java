/*
 * Defines a key/value settings table. UNIQUE(key) ON CONFLICT REPLACE makes an insert with an
 * existing key delete the old row and add the new one, so each key holds only its last value.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableSettings {
    public static final String TABLE_NAME = "settings";
    protected static final int TABLE_VERSION = 0;

    public static final String COL_ID_INTRNAL = "_id";

    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";


    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME
            + " (_id integer PRIMARY KEY AUTOINCREMENT, "
            + COL_KEY + " text NOT NULL , "
            + COL_VALUE + " text NOT NULL , "
            + "UNIQUE (" + COL_KEY + ") ON CONFLICT REPLACE"
            + " );";


}
