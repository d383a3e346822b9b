/*
 * Converts between HiEngageMessage objects and rows of the messages, beacon code, cluster and
 * asset tables, and turns a one-column query result into a String array. contantValuesFromMessage
 * and msgFromCursor are a matched pair: a message written with the first is read back by the
 * second through the same TableMessages column names. Both store booleans as 0/1 integers and pass
 * times through ConstantsUtils.sqlDate. The get*Values methods build child rows that carry the
 * message id as the foreign key, plus an id-and-value key for each table's UNIQUE column.
 */
package eu.jalvirix.hiengage.lib.messages.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.model.ConstantsUtils;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDbHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "MessageDbHelper";


    /**
     * Every scalar field of the message goes into its column under the TableMessages names. Codes,
     * clusters and asset lists are not included here; they are written separately through the
     * get*Values methods.
     */
    public static ContentValues contantValuesFromMessage(HiEngageMessage msg) {
        ContentValues values = new ContentValues();

        values.put(TableMessages.COL_ID, msg.getId());
        values.put(TableMessages.COL_MSG_KEY, msg.getMsg_key());
        values.put(TableMessages.COL_GROUP_ID, msg.getGroup_id());
        values.put(TableMessages.COL_MSG_TYPE, msg.getMsg_typeAsString());
        values.put(TableMessages.COL_TITLE, msg.getTitle());
        values.put(TableMessages.COL_DESC, msg.getDescription());
        values.put(TableMessages.COL_LANG, msg.getLanguage());
        values.put(TableMessages.COL_SHARE_TEXT, msg.getShare_text());
        values.put(TableMessages.COL_NOTIFICATION_BODY, msg.getNotification_body());
        values.put(TableMessages.COL_NOTIFICATION_ACTION, msg.getNotification_action());
        values.put(TableMessages.COL_INFO, msg.getInfo());
        values.put(TableMessages.COL_RULE_ID_REF, msg.getRule_id());
        values.put(TableMessages.COL_CATHEGORY, msg.getCategory());
        values.put(TableMessages.COL_METADATA, msg.getMetadata());
        values.put(TableMessages.COL_SUBTITLE, msg.getSubtitle());


        // If converting a time throws, the key is left out of the values rather than stored as
        // null. An insert built from them then gets the column DEFAULT from TableMessages, and an
        // update keeps the row's current value.
        try {
            values.put(TableMessages.COL_TIME_START, ConstantsUtils.sqlDate(msg.getTime_start()));

        } catch (Exception e) {

        }
        try {
            values.put(TableMessages.COL_TIME_END, ConstantsUtils.sqlDate(msg.getTime_end()));
        } catch (Exception e) {

        }
        values.put(TableMessages.COL_VERSION, msg.getVersion());
        // Booleans are stored as 1 or 0, and msgFromCursor reverses this with intToBool.
        values.put(TableMessages.COL_LOCKED, boolToInt(msg.isLocked()));

        values.put(TableMessages.COL_ENABLED, boolToInt(msg.isEnabled()));

        return values;
    }

    /**
     * Expects a cursor positioned on a row whose projection includes every column read below,
     * because each lookup goes through getColumnIndex by name. The message is built from id and
     * type first, and the other fields are set afterwards.
     */
    public static HiEngageMessage msgFromCursor(Cursor c) {
        String msgId = c.getString(c.getColumnIndex(TableMessages.COL_ID));
        String msgType = c.getString(c.getColumnIndex(TableMessages.COL_MSG_TYPE));
        HiEngageMessage m = new HiEngageMessage(msgId, msgType);

        m.setMsg_key(c.getString(c.getColumnIndex(TableMessages.COL_MSG_KEY)));
        m.setGroup_id(c.getString(c.getColumnIndex(TableMessages.COL_GROUP_ID)));
        m.setTitle(c.getString(c.getColumnIndex(TableMessages.COL_TITLE)));
        m.setDescription(c.getString(c.getColumnIndex(TableMessages.COL_DESC)));
        m.setLanguage(c.getString(c.getColumnIndex(TableMessages.COL_LANG)));
        m.setShare_text(c.getString(c.getColumnIndex(TableMessages.COL_SHARE_TEXT)));
        m.setNotification_body(c.getString(c.getColumnIndex(TableMessages.COL_NOTIFICATION_BODY)));
        m.setNotification_action(c.getString(c.getColumnIndex(TableMessages.COL_NOTIFICATION_ACTION)));
        m.setInfo(c.getString(c.getColumnIndex(TableMessages.COL_INFO)));
        m.setRule_id(c.getString(c.getColumnIndex(TableMessages.COL_RULE_ID_REF)));
        m.setCategory(c.getString(c.getColumnIndex(TableMessages.COL_CATHEGORY)));
        m.setMetadata(c.getString(c.getColumnIndex(TableMessages.COL_METADATA)));
        m.setSubtitle(c.getString(c.getColumnIndex(TableMessages.COL_SUBTITLE)));



        // A stored end time that cannot be read or converted becomes the latest possible Date, and
        // a start time (below) becomes the earliest. The message's time window is thus left open
        // on that side rather than failing the whole read.
        try {
            m.setTime_end(ConstantsUtils.sqlDate(c.getString(c.getColumnIndex(TableMessages.COL_TIME_END))));
        } catch (Exception e) {
            m.setTime_end(new Date(Long.MAX_VALUE));
        }

        try {
            m.setTime_start(ConstantsUtils.sqlDate(c.getString(c.getColumnIndex(TableMessages.COL_TIME_START))));
        } catch (Exception e) {
            m.setTime_start(new Date(Long.MIN_VALUE));
        }

        m.setVersion(c.getInt(c.getColumnIndex(TableMessages.COL_VERSION)));

        m.setLocked(intToBool(c.getInt(c.getColumnIndex(TableMessages.COL_LOCKED))));

        m.setEnabled(intToBool(c.getInt(c.getColumnIndex(TableMessages.COL_ENABLED))));

        return m;
    }

    private static int boolToInt(boolean myBoolean) {
        return myBoolean ? 1 : 0;
    }

    /**
     * Any non-zero value counts as true, so 1 and for instance 2 both give true; only 0 gives
     * false.
     */
    private static boolean intToBool(int val) {
        return val != 0;
    }

    /**
     * Returns null when msg or its code list is null, and an empty array when the list is empty;
     * otherwise one row per code, in list order. Each row's ref_plus_code is the message id
     * followed directly by the code, e.g. id "m1" and code "B7" give "m1B7". The table's UNIQUE
     * constraint uses this to refuse a repeat of the same code for one message.
     */
    static ContentValues[] getCodesValues(HiEngageMessage msg) {


        ContentValues[] mValueArray = null;

        if (null != msg) {
            List<String> codes = msg.getCodes();

            if (null != codes) {
                int entity_counter = 0;
                mValueArray = new ContentValues[codes.size()];
                String ID = msg.getId();

                for (String beaconCode : codes) {

                    Log.v(TAG, "p code " + beaconCode + " for id" + ID);

                    ContentValues values = new ContentValues();
                    values.put(TableBeaconCode.COL_CODE, beaconCode);
                    values.put(TableBeaconCode.COL_MSG_REF_ID, ID);
                    values.put(TableBeaconCode.COL_REF_PLUS_CODE, ID + beaconCode);
                    mValueArray[entity_counter++] = values;
                }
            }
        }

        return mValueArray;
    }


    /**
     * Same shape as getCodesValues but for the clusters list: null for a null message or list,
     * otherwise one row per cluster, with ref_plus_cluster built from the message id plus the
     * cluster name.
     */
    static ContentValues[] getClustersValues(HiEngageMessage msg) {


        ContentValues[] mValueArray = null;

        if (null != msg) {
            List<String> codes = msg.getClusters();

            if (null != codes) {
                int entity_counter = 0;
                mValueArray = new ContentValues[codes.size()];
                String ID = msg.getId();

                for (String beaconCode : codes) {

                    Log.v(TAG, "c cluster " + beaconCode + " for id" + ID);

                    ContentValues values = new ContentValues();
                    values.put(TableClusters.COL_CLUSTER, beaconCode);
                    values.put(TableClusters.COL_MSG_REF_ID, ID);
                    values.put(TableClusters.COL_REF_PLUS_CLUSTER, ID + beaconCode);
                    mValueArray[entity_counter++] = values;
                }
            }
        }

        return mValueArray;
    }


    /**
     * Appends one asset row per file name of the chosen type to cVals and returns that same list,
     * so rows of several types can be gathered by calling once per AssetType. The result is null
     * when msg or cVals is null, or when the message has no list for that type; in that last case
     * cVals is left unchanged, so callers should keep their own reference. A null assetType makes
     * the switch throw NullPointerException.
     */
    static ArrayList<ContentValues>getAssetsValues(HiEngageMessage msg, ArrayList<ContentValues> cVals, TableAssets.AssetType assetType) {

        if (null == msg) {
            cVals = null;

        } else if (null == cVals) {
            cVals = null;
        } else {

            ArrayList<String> assetNames = null;

            switch (assetType) {
                case IMAGE:
                    assetNames = msg.getFile_image();
                    break;
                case VIDEO:
                    assetNames = msg.getFile_video();
                    break;
                case AUDIO:
                    assetNames = msg.getFile_audio();
                    break;
                case OTHER:
                    assetNames = msg.getFile_other();
                    break;
            }

            if (null == assetNames) {
                cVals = null;

            } else {


                String ID = msg.getId();
                int posInMsg = 0;
                for (String filename : assetNames) {


                    ContentValues values = new ContentValues();
                    values.put(TableAssets.COL_FILENAME, filename);
                    values.put(TableAssets.COL_MSG_REF, ID);
                    values.put(TableAssets.COL_REF_PLUS_FILENAME, ID + filename);
                    values.put(TableAssets.COL_ASSET_TYPE, assetType.name());
                    // Every new asset row starts with asset_version -1 instead of the table
                    // default 0.
                    values.put(TableAssets.COL_VERSION, -1);
                    // order_in_msg records the file's position in this type's list, counting from
                    // 0; e.g. the third image gets 2. Positions restart at 0 on each call.
                    values.put(TableAssets.COL_ORDER_IN_MSG, posInMsg);
                    cVals.add(values);
                    posInMsg++;
                }
            }
        }

        return cVals;


    }


    /**
     * Static utility method that uses a cursor to create a String<> array
     * it's to be used after a "select distinct" db query
     *
     * @param c .. result of the query.
     * @return String array containing the result or null if there are no results or an empty cursor
     */
    static String[] arryFromCursor(Cursor c) {
        // Rows are read with moveToNext from the cursor's current position, so any rows the cursor
        // has already passed are missed. Only column 0 is read, and the cursor is not closed here.
        String[] ss = null;
        if ( null == c || c.getCount() < 1) {
            ss = null;
        } else {

            ArrayList<String> tmpArr = new ArrayList<>();

            while (c.moveToNext()) {
                tmpArr.add(c.getString(0));
            }

            ss = tmpArr.toArray(new String[0]);
        }

        return ss;
    }


}
