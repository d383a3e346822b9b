/*
 * Offers a key-to-set store and a key-to-string store on the SQLite database that
 * SqliteSysPrefHolder opens. Set members live one per row in the arrays table. Each row also
 * carries a combined key+value column that is unique with replace-on-conflict, so adding a
 * duplicate member overwrites its row. Single strings live one row per key in the strings table.
 * Null keys are rejected with a log line or end in the default value, and most write methods
 * report success as a boolean.
 */
package eu.jalvirix.hiengage.lib.messages.utils.sysprefholder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.utils.DBUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PrefsHolderDataSource {

    /**
     * Either the shared helper or a private one, depending on the constructor. Every query goes
     * through it.
     */
    private SqliteSysPrefHolder helper;
    private Context cntx;
    private static final String TAG = "PrefsHolderDataSource";
    private boolean DEBUG = false ;

    /**
     * Uses the process-wide helper from SqliteSysPrefHolder.getHelper, so these instances share
     * one database.
     */
    public PrefsHolderDataSource( Context cntx ){
        this.helper = SqliteSysPrefHolder.getHelper ( cntx );
        this.cntx = cntx;
    }

    /**
     * Builds a private helper instead of the shared one. tst is not read.
     */
    public PrefsHolderDataSource( Context cntx, String tst ){
        this.helper = new SqliteSysPrefHolder( cntx );
        this.cntx = cntx;
    }


    /**
     * With the one-argument constructor this closes the helper that other instances also use. A
     * later query reopens the database through that helper.
     */
    public void close () throws Exception {
        helper.close();
    }

    /**
     * Close failures are swallowed so the file is still deleted.
     */
    public void deleteDb () throws Exception {
        try{
            helper.close();
        }catch (Exception ex ){}
        cntx.deleteDatabase( SqliteSysPrefHolder.DATABASE_NAME );
    }

    /**
     * Counts rows of the arrays table across all keys, which means it counts set members, not
     * keys.
     */
    public long getCount()  {
        SQLiteDatabase db = helper.getReadableDatabase();
        long noOfRows = DatabaseUtils.queryNumEntries(db, TablePrefsHolderArrays.TABLE_NAME  );
        return noOfRows;
    }


    /**
     * get the values of all the strings associated with some key
     */
    public Set<String> getStringSet(String key , Set<String> defValues ) {

        // A null key returns null, not defValues, so callers must handle both.
        if ( key  == null ){
            Log.e(TAG, "getStringSet() : key can not be null!!" );
            return null;
        }

        String[] columns = { TablePrefsHolderArrays.COL_VALUE };
        String selection = TablePrefsHolderArrays.COL_ARRAY_NAME + "=? ";
        String[] selectionArgs = {key};

        Cursor cursor = helper.getReadableDatabase().query( TablePrefsHolderArrays.TABLE_NAME, columns, selection, selectionArgs, null, null, null);

        // When there are no rows, the caller's own defValues object is returned.
        if ( cursor == null || cursor.getCount() < 1  ) {
            if ( cursor != null ) cursor.close();
            return defValues ;
        }

        int index_col_val = cursor .getColumnIndex( TablePrefsHolderArrays.COL_VALUE );

        Set <String> result = new HashSet <String> ();

        while ( cursor.moveToNext() ) {
            result.add( cursor.getString(index_col_val) );
        }

        try{cursor.close();} catch ( Exception ex ) {}
        return result;
    }

    /**
     * add some value to an array of strings
     */
    public boolean addStringToSet(String key, String string) {

        if ( key == null || string== null ) {
            Log.e( TAG , "addStringToSet() : key or strings can not be null!!" );
            return false;
        }
        boolean result = false ;
        ContentValues cv = new ContentValues( 3 );

        cv . put( TablePrefsHolderArrays.COL_VALUE, string );
        cv . put( TablePrefsHolderArrays.COL_ARRAY_NAME,  key );
        // The combined column is UNIQUE ON CONFLICT REPLACE. Adding "north" to key "CLUSTERS"
        // stores "CLUSTERSnorth", and adding it again replaces that row instead of duplicating it.
        cv . put( TablePrefsHolderArrays.COL_COL_ARRAY_NAME_PLUS_VALUE,  key + string  );
        SQLiteDatabase db = helper.getWritableDatabase();

        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success. A replaced row still gets a new id, so this returns true.
        if ( 0 < db.insert( TablePrefsHolderArrays.TABLE_NAME, null, cv ) ){
            result = true ;
        }
        return result ;
    }

    /**
     * delete a string from an array of strings
     */
    public boolean deleteStringFromSet(String key, String string) {

        if (key  == null || string == null) {
            Log.e(TAG, "deleteStringFromSet() : key or strings can not be null!!");
            return false;
        }

        SQLiteDatabase db =  helper.getWritableDatabase();

        // Matches on the same key+value concatenation that addStringToSet stored, and returns
        // false when no row matched.
        int delete = db.delete( TablePrefsHolderArrays.TABLE_NAME, TablePrefsHolderArrays.COL_COL_ARRAY_NAME_PLUS_VALUE + "=?",  new String[]{key +string} );
        if ( delete <= 0 ) {
            return false ;
        }
        return true ;
    }
    public boolean deleteAllStringsFromSet( String key ) {

        if ( key == null ) {
            Log.e( TAG , "deleteAllStringgFromSet() : key  can not be null!!" );
            return false;
        }

        SQLiteDatabase db =  helper.getWritableDatabase();

        // Returns false when the key had no members, even though the end state is the same.
        int delete = db.delete(TablePrefsHolderArrays.TABLE_NAME, TablePrefsHolderArrays.COL_ARRAY_NAME + "=?",  new String[]{key });
        if ( delete <= 0 ) {
            return false ;
        }
        return true ;
    }

    /**
     * replace the current strings associated with the specified key
     */
    public boolean putStringSet(String key, Collection<String> strings) {

        if (key  == null || strings== null) {
            Log.e(TAG, "putStringSet() : key or strings can not be null!!");
            return false;
        }

        SQLiteDatabase db =  helper.getWritableDatabase();
        // The delete and the inserts run in one transaction, so the old members are removed and
        // the new ones are added in a single commit.
        db.beginTransaction();

        // Clearing first makes this a replace, so an empty collection leaves the key with no
        // members.
        db.delete(TablePrefsHolderArrays.TABLE_NAME, TablePrefsHolderArrays.COL_ARRAY_NAME + "=? ",  new String[]{key});

        for ( String string : strings ) {

            ContentValues cv = new ContentValues( 3 );

            cv . put(TablePrefsHolderArrays.COL_VALUE, string );
            cv . put(TablePrefsHolderArrays.COL_ARRAY_NAME, key  );
            cv . put(TablePrefsHolderArrays.COL_COL_ARRAY_NAME_PLUS_VALUE, key + string  );
            // A failed insert is only logged and the method still returns true. Duplicates in
            // strings collapse into one row through the unique combined column.
            long insert = db.insert(TablePrefsHolderArrays.TABLE_NAME, null, cv);
            Log.d(TAG, "insert result " + insert  );
        }

        // Marking the transaction successful before endTransaction is what commits the changes.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    public boolean putString(String key, String value) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues( 3 );

            cv.put(TablePrefsHolderStrings.COL_KEY, key);
            cv.put(TablePrefsHolderStrings.COL_VALUE, value);

            // The key column is UNIQUE ON CONFLICT REPLACE, so putting an existing key overwrites
            // its value. A null key breaks NOT NULL, insert yields no positive id, and the method
            // returns false.
            long insert = db.insert(TablePrefsHolderStrings.TABLE_NAME, null, cv);
            if (insert > 0) {
                return true;
            }
        } catch (Exception ex) {
         // The exception is printed only when DEBUG is set, and the method then returns false.
         if ( DEBUG )    ex.printStackTrace();
        }

        return false;
    }

    /**
     * get the VALUE of  strings associated with a KEY
     *
     * @return defValues if no value associated otherwise the current VALUE
     */
    public String getString( String key, String defValues) {
        try {
            String[] columns = {TablePrefsHolderStrings.COL_VALUE};
            String selection = TablePrefsHolderStrings.COL_KEY + "=? ";
            String[] selectionArgs = {key};

            Cursor cursor = helper.getReadableDatabase().query(TablePrefsHolderStrings.TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) cursor.close();
                return defValues;
            } else {
                // The unique key column allows at most one row per key, so the first row holds the
                // value.
                cursor.moveToFirst();
                int index_col_val = cursor.getColumnIndex(TablePrefsHolderStrings.COL_VALUE);
                String result = cursor.getString( index_col_val );
                cursor.close();
                return result;
            }
        } catch (Exception ex) {
           if ( DEBUG ) ex.printStackTrace();
        }
        // Reached only after an exception, which also results in defValues.
        return defValues;
    }

    /**
     * Prints every row and column of the arrays table through DatabaseUtils.dumpCursor. The
     * strings table is not included.
     */
    public void dumpAll () {

        SQLiteDatabase db = helper.getReadableDatabase();
        String[] columns = { TablePrefsHolderArrays.COL_VALUE };
        String selection = TablePrefsHolderArrays.COL_ARRAY_NAME + "=? ";

        Cursor cursor = helper.getReadableDatabase().query( TablePrefsHolderArrays.TABLE_NAME, null, null, null, null, null, null);

        DatabaseUtils.dumpCursor(cursor);
        if ( cursor != null ) cursor.close();
    }
    public long getCountAllRows() {
        SQLiteDatabase mDb = helper.getReadableDatabase();
        // Delegates the count to DBUtils using this helper's readable database.
        return DBUtils.getCountAllRows( mDb );
    }

}
