/*
 * Schema for single string values, one row per key. The key is unique with ON CONFLICT REPLACE, so
 * inserting an existing key replaces its row.
 */
package eu.jalvirix.hiengage.lib.messages.utils.sysprefholder;

public class TablePrefsHolderStrings {

    static String TABLE_NAME = "prefstrings";

    static String COL_KEY =  "string_name" ;
    static String COL_VALUE =   "value" ;
    static String COL_ID_INTRNAL =  "_id" ;

    static final String DATABASE_CREATE_QUERY = "\tcreate table "+ TABLE_NAME + " ("
            + COL_ID_INTRNAL + " integer PRIMARY KEY AUTOINCREMENT, "
            + COL_KEY + " text NOT NULL ,"
            + COL_VALUE + " text   , UNIQUE ("+COL_KEY +") ON CONFLICT REPLACE " +
            ");" ;

}
