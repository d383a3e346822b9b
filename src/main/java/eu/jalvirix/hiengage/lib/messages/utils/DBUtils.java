/*
 * Static SQLite helpers: listing the app's own tables from sqlite_master, summing row counts
 * across them, joining strings into a quoted comma-separated list for SQL IN clauses, and reading
 * one column into a set, a list or a single integer. The query helpers close their cursor in a
 * finally block and ignore errors raised while closing.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DBUtils  {

    public static ArrayList<String> getTablesList(SQLiteDatabase mDb) {

        // Android's android_metadata and SQLite's sqlite_sequence are excluded, so only the app's
        // own tables are listed.
        Cursor c = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type=\'table\' AND name != \'android_metadata\' AND name != \'sqlite_sequence\'", null);
        ArrayList<String> res = new ArrayList<String>();


        while (c.moveToNext()) {
            String tanlbeName = c.getString(0);
            res.add(tanlbeName);
        }

        c.close();

        return res;
    }

    public static long getCountAllRows(SQLiteDatabase mDb)
    {
        long tot = 0;
        ArrayList<String> tables = getTablesList(mDb);

        String tName;
        for (Iterator<String> iterator = tables.iterator(); iterator.hasNext(); ) {
            tName = iterator.next();
            // queryNumEntries counts the rows of one table; the result is the total over all
            // listed tables.
            tot += DatabaseUtils.queryNumEntries(mDb, tName);
        }

        return tot;
    }



    public static String toCommaDelimitedString(Collection<String> stringArray) {
        StringBuilder sb = new StringBuilder();

        for(String n: stringArray) {
            if (sb.length() > 0) sb.append(',');
            // Each value is wrapped in single quotes. For example, ["a","b"] gives 'a','b', and an
            // empty input gives "".
            sb.append("\'").append(n).append("\'");
        }
        return sb.toString();
    }


    public static String toCommaDelimitedString(String[] stringArray) {
        StringBuilder sb = new StringBuilder();

        for(String n: stringArray) {
            if (sb.length() > 0) sb.append(',');
            sb.append("\'").append(n).append("\'");
        }
        return sb.toString();
    }


    /**
     * Single colum query. Return a set of distinct values
     * @param table
     * @param selection
     * @param colum
     * @return
     */
    public static Set<String> sigleColumQuery(SQLiteDatabase db, String table, String selection, String colum){
        // Defaults to a DISTINCT query.
        return sigleColumQuery(db, table, selection, colum, true);

    }
    public static Set<String> sigleColumQuery(SQLiteDatabase db, String table, String selection, String colum, boolean distinct){
        Cursor c = null;
        Set<String> result = null;
        try {
            c = db.query(distinct, table, new String[]{colum}, selection, null, null, null, null, null);
            if(c == null){
                // Returns null when there is no cursor; the close in finally then throws on null,
                // and that exception is swallowed.
                return null;
            }
            // The HashSet removes duplicates even when distinct is false, and it keeps no order.
            result = new HashSet<String>(c.getCount());

            int index = c.getColumnIndex(colum);

            while(c.moveToNext()) {
                String cc = c.getString(index);
                result.add(cc);
            }
            return result;

        }finally {
            try{
                c.close();
            }catch (Exception e){}
        }
    }


    /**
     * Single colum query. Return a list of values
     * @param c
     * @param column
     * @return
     */
    public static List<String> sigleColumQuery(Cursor c, String column){

        List<String> result = null;
        try {
            if(c == null){
                // Returns null for a null cursor or for any exception while reading; the cursor is
                // closed in every case.
                return null;
            }

            result = new ArrayList<String>(c.getCount());
            int index = c.getColumnIndex(column);
            while(c.moveToNext()) {
                String cc = c.getString(index);
                result.add(cc);
            }

        }catch (Exception e){
            return null;
        } finally {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Single colum query. Return the integer value of the first row
     * @param table
     * @param colum
     * @param selection
     * @return
     */
    public static Integer getIndex(SQLiteDatabase db, String table, String selection, String colum){
        Cursor c = null;
        // -1 means the query matched no row; null means no cursor was returned.
        Integer result = -1;
        try {
            c = db.query(true, table, new String[]{colum}, selection, null, null, null, null, null);
            if(c == null){
                return null;
            }
            c.getColumnIndex(colum);

            if (c.moveToFirst()) {
                // Only column 0 of the first row is read.
                result = c.getInt(0);
            }

            return result;

        }finally {
            try{
                c.close();
            }catch (Exception e){}
        }
    }


}
