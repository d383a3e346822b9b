/*
 * Defines the rules table, keyed by a UNIQUE text rule_id, with the rule text and a version that
 * defaults to 0. Messages point at a rule through their rule_id_ref text column, which has no
 * foreign key, so deleting a rule does not touch its messages.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableRules {
    public static final String TABLE_NAME = "rules";
    protected static final int TABLE_VERSION = 1;

    public static final String COL_ID_INTRNAL = "_id";
    public static final String COL_RULE_ID = "rule_id";
    public static final String COL_RULE_TEXT = "rule_text";
    public static final String COL_VERSION = "rule_version";


    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME
                                                          + " ( "
                                                          + COL_ID_INTRNAL + " integer PRIMARY KEY AUTOINCREMENT, "
                                                          + COL_RULE_ID + " text NOT NULL UNIQUE , "
                                                          + COL_RULE_TEXT + " text , "
                                                          + COL_VERSION + " integer DEFAULT 0   "
                                                          + ") ;";

}
