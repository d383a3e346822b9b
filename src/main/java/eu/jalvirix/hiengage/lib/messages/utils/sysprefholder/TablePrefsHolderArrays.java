/*
 * Schema for named string sets. Each row holds one member, its set name and their concatenation.
 * The concatenation is unique, so re-adding a member replaces its row.
 */
package eu.jalvirix.hiengage.lib.messages.utils.sysprefholder;

public class TablePrefsHolderArrays {

    static String TABLE_NAME = "prefarrays_v2";

    static String COL_ARRAY_NAME =  "array_name" ;
    static String COL_VALUE =   "value" ;
    static String COL_ID_INTRNAL =  "_id" ;
    /**
     * Filled with the array name followed directly by the value, which gives each member its
     * unique identity.
     */
    static String COL_COL_ARRAY_NAME_PLUS_VALUE =  "array_name_plus_value" ;

    static final String DATABASE_CREATE_QUERY = "\tcreate table "+ TABLE_NAME + " ("
            + COL_ID_INTRNAL + " integer PRIMARY KEY AUTOINCREMENT, "
            + COL_ARRAY_NAME + " text NOT NULL ,"
            + COL_VALUE + " text   ,"
            + COL_COL_ARRAY_NAME_PLUS_VALUE + " text NOT NULL  , UNIQUE ("+COL_COL_ARRAY_NAME_PLUS_VALUE +") ON CONFLICT REPLACE " +
            ") " ;

}
