/*
 * Defines the clusters table, with one row per cluster name attached to a message. It has the same
 * layout as the beacon code table: a cascading msg_ref_id foreign key, and a UNIQUE
 * ref_plus_cluster that getClustersValues builds from the message id plus the cluster name.
 */
package eu.jalvirix.hiengage.lib.messages.db;

public class TableClusters {
    public static final String TABLE_NAME = "clusters";
    protected static final int TABLE_VERSION = 2;

    public static final String COL_ID_INTRNAL = "_id";
    public static final String COL_REF_PLUS_CLUSTER = "ref_plus_cluster";
    public static final String COL_MSG_REF_ID = "msg_ref_id";
    public static final String COL_CLUSTER = "cluster";




    protected static final String DATABASE_CREATE_QUERY = "\tcreate table " + TABLE_NAME
            + " (_id integer PRIMARY KEY AUTOINCREMENT, "
            + "msg_ref_id text NOT NULL,"
            + "cluster text NOT NULL ,"
            + "ref_plus_cluster text NOT NULL UNIQUE ,"
            + "FOREIGN KEY (msg_ref_id) REFERENCES " + TableMessages.TABLE_NAME + "(id) ON DELETE CASCADE"
            + ");";

}
