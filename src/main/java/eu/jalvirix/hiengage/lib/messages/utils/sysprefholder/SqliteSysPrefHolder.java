/*
 * Opens and migrates the SQLite file that holds both preference tables. A fresh install creates
 * both tables together, and an existing file goes through a stepwise upgrade loop. A static
 * instance built lazily by getHelper is the one PrefsHolderDataSource normally uses.
 */
package eu.jalvirix.hiengage.lib.messages.utils.sysprefholder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class SqliteSysPrefHolder extends SQLiteOpenHelper {

    protected final static String DATABASE_NAME = "prefsholder.db" ;
    private final static int DATABASE_VERSION = 4;
    private static final String TAG = "SqliteSysPrefHolder";

    /**
     * Shared instance, which keeps the Context of whichever caller built it first.
     */
    private static SqliteSysPrefHolder helper = null ;

    private Context cntx = null ;

    @Deprecated
    static public SqliteSysPrefHolder getHelper(Context context) {
        if ( helper == null ) {
            helper = new SqliteSysPrefHolder(context);
        }
        return helper;
    }

    public SqliteSysPrefHolder(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.cntx  = context;
    }
    /**
     * Opens the file at a caller-chosen schema version, which decides whether onCreate or
     * onUpgrade runs.
     */
    public SqliteSysPrefHolder(Context context , int version ) {
        super(context, DATABASE_NAME, null, version);
        this.cntx  = context;
    }

    /**
     * Closes and clears the shared helper rather than this instance, so getHelper builds a fresh
     * one next time. If no shared helper exists, the exception is swallowed and the file is still
     * deleted.
     */
    public void deleteDb (  ) throws Exception {
        try{
            helper.close();
            helper = null;
        }catch (Exception ex ){}
        cntx.deleteDatabase( SqliteSysPrefHolder.DATABASE_NAME );
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TablePrefsHolderArrays.DATABASE_CREATE_QUERY );
        database.execSQL(TablePrefsHolderStrings.DATABASE_CREATE_QUERY );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // The loop runs from oldVersion through newVersion inclusive, and only step 2 does any
        // work. Upgrading from 1 to 4 visits 1, 2, 3 and 4 and creates both tables at step 2,
        // while 3 to 4 changes nothing. Starting at 2 re-runs step 2, whose create statements fail
        // on the existing tables and are only printed.
        for (int evlolutingVersion = oldVersion; evlolutingVersion <=  newVersion ;  evlolutingVersion++ ) {


            if (evlolutingVersion == 2) {
                Log.i(TAG," - 2");

                try {
                    db.execSQL(TablePrefsHolderStrings.DATABASE_CREATE_QUERY);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                v2migration(db);
            }
        }
    }

    private void v2migration (SQLiteDatabase db) {
        try {
            db.execSQL(TablePrefsHolderArrays.DATABASE_CREATE_QUERY );
        } catch ( Exception ex) {ex.printStackTrace() ; }
    }
}
