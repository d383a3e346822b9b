/*
 * Opens, creates and migrates the SQLite file that holds the message tables, through one shared
 * SQLiteOpenHelper instance. Android calls onCreate when the file does not exist and onUpgrade
 * when its stored version is below DATABASE_VERSION. onOpen runs on each connection and switches
 * on the foreign keys that the asset, beacon code and cluster tables rely on for ON DELETE
 * CASCADE. onUpgrade walks versions one at a time and runs the step for each; a very old database
 * and the version 143 step both rebuild every table from the Table* create queries.
 */
package eu.jalvirix.hiengage.lib.messages.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class to manage database creation that helps to open or create a database
 */
class SQLiteOpenHelperDB extends SQLiteOpenHelper {

    /**
     * version of the database: to upgrade an schema place here the last db version, and inside the upgrade method implement the necessary operations
     */
    private static final int DATABASE_VERSION = 144;


    /**
     * static access to singleton helper instance
     */
    private static SQLiteOpenHelperDB helper;

    /**
     * lasy init: return or create helper instance
     *
     * @param c context
     * @return helper instance
     */
    public static SQLiteOpenHelperDB getHelper(Context c) {
        // The first Context passed in is kept; later calls return the same instance whatever
        // context they pass.
        if (helper == null)
            helper = new SQLiteOpenHelperDB(c);
        return helper;
    }


    /**
     * name of the db file
     */
    protected static final String DATABASE_NAME = "engageMessage.db";

    private static final String TAG = "SQLiteOpenHelperDB";
    /**
     * Held so that deleteDB can remove the database file by name.
     */
    private Context cntx;


    /**
     * Constructor
     *
     * @param c = application context
     */
    SQLiteOpenHelperDB(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        cntx = c;
    }

    /**
     * comma-separated names of the tables
     */
    public static final String ALL_TABLES =
            TableMessages.TABLE_NAME + "," +
                    TableBeaconCode.TABLE_NAME + "," +
                    TableAssets.TABLE_NAME + "," +
                    TableClusters.TABLE_NAME + "," +
                    TableSettings.TABLE_NAME;


    /**
     * method to delete the db
     */
    public void deleteDB() throws Exception {

        // Closes the shared static instance, which may not be this object, and ignores any error
        // from closing. It then removes the database file through the stored context.
        try {
            helper.close();
        } catch (Exception e) {
        }

        cntx.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // each time a db connection is opened
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the current schema directly, so a fresh install never goes through onUpgrade. Any
        // column that an upgrade step adds must also be in the matching create query, or new
        // installs will lack it.
        Log.i(TAG, "onCreate() : create the db");
        // executes the creation (DDL) sql statements;
        db.execSQL(TableMessages.DATABASE_CREATE_QUERY);

        db.execSQL(TableBeaconCode.DATABASE_CREATE_QUERY);
        db.execSQL(TableAssets.DATABASE_CREATE_QUERY);
        db.execSQL(TableClusters.DATABASE_CREATE_QUERY);

        db.execSQL(TableSettings.DATABASE_CREATE_QUERY);
        db.execSQL(TableRules.DATABASE_CREATE_QUERY);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(DATABASE_NAME, "upgrade.. old vers: " + oldVersion + " new vers " + newVersion);



        // Databases older than 133 are dropped and rebuilt, losing their data. The loop below
        // still runs from oldVersion+1, so its ALTER steps hit columns that already exist and
        // throw, and their catch blocks absorb the errors.
        if (oldVersion < 133) {
            reCreateDb(db);
        }

        // Each pass applies at most one step; versions with no block, such as 141 and 142, pass
        // straight through. Example: upgrading from 139 to 144 adds subtitle at 140, does nothing
        // at 141 and 142, and rebuilds all tables at 143. At 144 the ALTER then fails, because the
        // rebuilt assets table already has order_in_msg, and the error is printed and skipped.
        int evlolutingVersion = oldVersion + 1;
        while (evlolutingVersion <= newVersion) {
            if (134 == evlolutingVersion) {
                Log.i(TAG,"- 134");
                try {
                    db.execSQL(TableSettings.DATABASE_CREATE_QUERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (135 == evlolutingVersion) {
                Log.i(TAG,"--------- db v 135 ----------");

                //here can go the migration code from old db version to version 135;
                Log.e(TAG, "migrating to v 135");

                try {
                    v135migration(db);
                } catch (Exception e) {
                    // failures are ignored: the old messages table may not exist
                }
            }

            if (136 == evlolutingVersion) {
                Log.i(TAG,"--------- db v 136 ----------");

                try {
                    // The column and the rules table are added in one try block, so if the ALTER
                    // throws, the rules table is not created in this step.
                    String add_col_id_ref = "ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_RULE_ID_REF + " text ";
                    db.execSQL(add_col_id_ref);
                    db.execSQL(TableRules.DATABASE_CREATE_QUERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (137 == evlolutingVersion) {//add cols for msg_info, popups bodies and actions
                Log.i(TAG,"--------- db v 137 ----------");

                try {
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_INFO + " text ");
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_NOTIFICATION_BODY + " text ");
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_NOTIFICATION_ACTION + " text ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (138 == evlolutingVersion) {//add cathegory and enabled
                Log.i(TAG,"--------- db v 138 ----------");

                try {
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_CATHEGORY + " text ");
                    // Existing rows get enabled = 1 from the DEFAULT, which matches the create
                    // query's default.
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_ENABLED + " integer DEFAULT 1");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (139 == evlolutingVersion) {//add metadata field
                Log.i(TAG,"--------- db v 139 ----------");

                try {
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_METADATA + " text ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (140 == evlolutingVersion) {//add subtitle field
                Log.i(TAG,"--------- db v 140 ----------");

                try {
                    db.execSQL("ALTER TABLE " + TableMessages.TABLE_NAME + " ADD COLUMN " + TableMessages.COL_SUBTITLE + " text ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            // Rebuilds every table, so all stored messages, assets, codes, clusters, settings and
            // rules are deleted at this step.
            if (143 == evlolutingVersion) {// version 143: force dropping db
                Log.i(TAG,"--------- db v 143 ----------");

                try {
                    v143migration(db);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            if (144 == evlolutingVersion) {//add order_in_msg column
                Log.i(TAG, "--------- db v 144 ----------");
                try {
                    // Existing asset rows receive order_in_msg 99, the same default the create
                    // query uses. getAssetsValues writes the real positions, starting from 0.
                    db.execSQL("ALTER TABLE " + TableAssets.TABLE_NAME + " ADD COLUMN " + TableAssets.COL_ORDER_IN_MSG + " integer DEFAULT 99  ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            evlolutingVersion++;
        }

    }

    /**
     * Drops the six tables if present and recreates them through onCreate. Dropping first lets it
     * run on a database in any state.
     */
    private void reCreateDb(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TableMessages.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableBeaconCode.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableAssets.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableClusters.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableSettings.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TableRules.TABLE_NAME);

        onCreate(db);
    }


    private void v143migration(SQLiteDatabase db) {
        reCreateDb(db);
    }

    private void v135migration(SQLiteDatabase db) {


        // Copies the listed columns of the old messages table into a new table named messages_v2,
        // which is TableMessages.TABLE_NAME, and then drops the old table. CREATE TABLE AS keeps
        // the data but not the old constraints, defaults or AUTOINCREMENT.
        String migrationSQL = "CREATE TABLE messages_v2 AS SELECT " +
                " _id, id, msg_key, group_id, msg_type, title, description, language, date, time_end, time_start," +
                " share_text, msg_version, lock_state_change_date, msg_last_update, msg_last_visualized, locked, " +
                "usr_deleted " +
                "FROM messages";

        Log.i(TAG, "exec: " + migrationSQL);
        db.execSQL(migrationSQL);


        // now delete old Msgtable
        db.execSQL("DROP TABLE IF EXISTS messages");
    }

}
