/*
 * Stores messages in SQLite and reads them back as HiEngageMessage objects, keeping up to ten
 * fully built messages in an LRU cache keyed by id. Reads go through getMessageByID: on a cache
 * miss the cache's create hook runs getMessageByIDInternal, which reads the messages_v2 row and
 * then fills in codes, clusters, asset lists and the rule text with further queries. Methods that
 * change a message first drop its id from the cache, so the next read rebuilds it from the
 * database. Most id lookups add a language condition from the shared language field, and the
 * messageFileSource field picks which assets column fills the file lists.
 */
package eu.jalvirix.hiengage.lib.messages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.v4.util.LruCache;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.model.ConstantsUtils;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.model.MessageHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * DbMesgHandler - implementation of MessageHandler by save messages in sqlite
 * db.
 *
 * @see MessageHandler
 */

public class DbMesgHandler extends MessageHandler {

    private static final boolean DEBUG = false;

    private static final String TAG = " DbMesgHandler";

    /**
     * Key of preferences to store the user's selected language.
     */

    private static final String LANG_SETTING_KEY = "eu.jalvirix.hiengage.lib.messages.db.language_pref";

    /**
     * Every query in this class gets its SQLiteDatabase from this object's open(), and it also
     * carries out writes, settings and asset updates.
     */
    private EMsgDataSource msgDataSource = null;

    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so this caps the cache at
     * ten HiEngageMessage objects.
     */
    public static final int MAX_MSGS_IN_CACHE = 10;

    private Context cntx;

    /**
     * Used only by getInstance. Field initializers, including cacheMessages, run after super and
     * before this body. msgDataSource must be assigned before getSettings is called, because that
     * lookup queries the settings table through it.
     */
    private DbMesgHandler (Context c){
        super (c, null, null);
        cntx = c;
        msgDataSource = new EMsgDataSource(cntx);
        // The messageFileSource field has no initializer, so this assignment is what lets
        // getAssetsArrayById choose a column. If the field is null, that method throws.
        messageFileSource = MessageFileSource.DEFAULT;
        // Restores the language saved by setLanguage. If none was ever saved, this is null and the
        // language-filtered queries drop their language condition.
        language = this.getSettings(LANG_SETTING_KEY);

    }

    /**
     * On a miss, LruCache.get calls create and caches whatever non-null result it returns.
     * Exceptions from the database load are printed and turned into null. LruCache does not store
     * a null result, so a failed or missing id is retried on every later get.
     */
    LruCache <String,HiEngageMessage> cacheMessages = new LruCache<String, HiEngageMessage>(MAX_MSGS_IN_CACHE){

        @Override
        protected HiEngageMessage create(String key) {
            HiEngageMessage msg = null;
            try {
                msg = getMessageByIDInternal(key) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }
    };

    /**
     * A mode value for the public constructor. Only this exact value selects the two-argument
     * EMsgDataSource constructor; any other int falls back to the one-argument form.
     */
    public static final int ALLOW_MULTIPLE_DB_INSTANCES = 100;

    /**
     * Builds a separate instance outside the singleton. Unlike the private constructor, it does
     * not read the saved language from the settings table.
     */
    public DbMesgHandler(Context c, int mode){

        super(c, null, "");
        cntx = c;
        if(mode ==ALLOW_MULTIPLE_DB_INSTANCES){
            msgDataSource = new EMsgDataSource(cntx,ALLOW_MULTIPLE_DB_INSTANCES);
        }else {
            msgDataSource = new EMsgDataSource(cntx);
        }

        messageFileSource = MessageFileSource.DEFAULT;
    }


    /**
     * Set once by getInstance and never reset in this class.
     */
    private static DbMesgHandler mInstance = null;

    /**
     * Lock object for getInstance, so two threads cannot both see mInstance as null and build two
     * handlers.
     */
    private static final Object mLock = new Object ();
    /**
     * here a little note about naming conventions :
     * we use column_name or colName indifferently because we want to use java standard in java code and sql standard in strings used in  sql sentences.
     *
     * **/

    public static DbMesgHandler getInstance(Context context){
        // make sure we have a single instance of MsgDB

        synchronized (mLock) {

            // Only the first call's Context is used. Later calls return the existing instance and
            // ignore the argument.
            if (mInstance == null) {
                mInstance = new DbMesgHandler(context);
            }
            return mInstance;
        }
    }


    /**
     * Left empty: messages are queried from the database on each lookup, so nothing is loaded
     * ahead of time.
     */
    @Override
    public void loadMessages() throws Exception {

    }

    /**
     * Delegates to the data source. The cache is not cleared here, so messages already cached can
     * still be returned.
     */
    public void deleteDB(){
        msgDataSource.deleteDB();
    }

    public void  close(){
        msgDataSource.close();
    }

    /**
     * Both branches assign lang. A null value turns off the language condition in the queries that
     * read this field. The value is also written to the settings table, so the private constructor
     * restores it on the next start.
     */
    public void setLanguage(String lang){

        if(lang==null){
            this.language = null;
        }else{
            this.language = lang;
        }
        this.setSetting(LANG_SETTING_KEY,lang);
    }


    // marks msg with given id as visualized by the user.
    public void markMsgVisualized(String msgId) {
        // The cache is cleared before the write so the next getMessageByID rebuilds the message
        // with its new visualized state.
        invalidateMsgInCache(msgId);
        msgDataSource.markMsgVisualized(msgId);
    }

    // return how many messages are still not visualized, in current language
    public int getCountNotViusalizedMsgs() {
        // Uses the current language field; null is passed through to the data source as is.
        return msgDataSource.getCountNotViusalizedMsgs(this.language);
    }

    // return how many messages are still not visualized, in current language, using the given state for locked flag
    public int getCountNotViusalizedMsgs(Boolean lockState) {
        // Same count as above, with the lock state also passed on to the data source.
        return msgDataSource.getCountNotViusalizedMsgs(lockState, this.language);
    }

    // return how many messages with given type are still not visualized, in current language
    public int getCountNotViusalizedMsgsOfType(HiEngageMessage.MsgType type) {
        // Type-filtered count that uses the current language field.
        return msgDataSource.getCountNotViusalizedMsgsOfType(type, this.language);
    }

    /**
     * Same as above with an explicit language instead of the field.
     */
    public int getCountNotViusalizedMsgsOfType(HiEngageMessage.MsgType type, String lang) {
        return msgDataSource.getCountNotViusalizedMsgsOfType(type, lang);
    }


    // check if code is valid in  the sense that is in the beaconscode table
    @Override
    public Boolean isValidCode(String code){

        // A code counts as valid when at least one beaconscode row has it. Duplicate rows still
        // give true.
        boolean isValid =false;
        String table = "beaconscode";
        String selection  = "beacon_code=? ";
        String[] selectionArgs = { code };
        String[] columns = { "beacon_code" };
        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(table,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);

        int contAll = c.getCount();
        c.close();
        if(contAll >0){
            isValid =true;
        }
        return isValid;
    }

    @Override
    public HiEngageMessage getMessageByID(String idOfMsg)
            throws Exception
    {
        // Served from the LRU cache. A miss loads through create and getMessageByIDInternal, and
        // null comes back when that load fails.
        return cacheMessages.get(idOfMsg);
    }

    /**
     * Called by the cache's create hook. It selects all columns of the row with this id and builds
     * the message from the first row. The cursor is closed before the content and rule lookups,
     * each of which runs its own query.
     */
    public HiEngageMessage getMessageByIDInternal(String idOfMsg) throws Exception {

        String tableName = "messages_v2";
        Cursor c = null;
        SQLiteDatabase db;

        // Columns to be returned
        String[] columns = null;

        String selection  = "id =? ";
        String[] selectionArgs = { idOfMsg };

        db = msgDataSource.open();
        c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);

        // Only the first row is read, since id is used as a unique key.
        c.moveToFirst();
        HiEngageMessage m = MessageDbHelper.msgFromCursor(c);

        c.close();

        // These need m already built, because addContentArrays reads its id and addRules reads its
        // rule_id.
        addContentArrays ( m );
        addRules(m);

        return m;
    }

    // it's the calling function's responsibility to ensure that the input parameter
    // is a valid not null message id
    private void addContentArrays ( HiEngageMessage msg ) {
        // Makes six queries: codes and clusters, then one assets query for each AssetType. Each
        // asset list uses the column chosen by messageFileSource.
        String idMsg = msg.getId();
        msg.setCodes(getCodesByID(idMsg));
        msg.setClusters(getClustersByID(idMsg));
        msg.setFile_audio(getAssetsArrayById(idMsg, TableAssets.AssetType.AUDIO));
        msg.setFile_image(getAssetsArrayById(idMsg, TableAssets.AssetType.IMAGE));
        msg.setFile_video(getAssetsArrayById(idMsg, TableAssets.AssetType.VIDEO));
        msg.setFile_other(getAssetsArrayById(idMsg, TableAssets.AssetType.OTHER));
    }

    /**
     * Fills in the rule text only when the message has a non-empty rule_id. Otherwise the
     * message's rule is left as msgFromCursor set it.
     */
    private void addRules ( HiEngageMessage msg ) {
        String rule_id = msg.getRule_id();
        // The null check comes first so that length() is never called on null.
        if ( (rule_id != null) && (rule_id.length() >= 1) )
        {
            String ruleString = getRuleByRuleId( rule_id );
            msg.setRule(ruleString);
        }
    }

    // it's the calling function's responsibility to ensure that the input parameter
    // is a valid not null rule id
    private String getRuleByRuleId ( String rule_id )
    {
        // Returns the rule_text of the first matching rules row, or null when none matches.
        final String TABLE = "rules";
        final String SELECTION = "rule_id=? ";
        final String[] COLUMNS = { "rule_text" };
        final String[] SELECTION_ARGS = { rule_id };

        String ruleString = null;

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(TABLE,
                COLUMNS,
                SELECTION,
                SELECTION_ARGS,
                null, null, null);

        // getCount is checked before moveToFirst so an empty result leaves ruleString null instead
        // of reading from a cursor with no row.
        if ( (c != null) && ( c.getCount() >= 1 ) )
        {
            c.moveToFirst();
            ruleString = c.getString(c.getColumnIndex("rule_text"));
        }
        if (c != null) {
            c.close();
        }

        return ruleString;
    }

    @SuppressWarnings("unused")
    public void dumpAllMessages() {
        // Debugging aid: DatabaseUtils.dumpCursor prints every messages_v2 row to System.out.
        String query = "SELECT * FROM messages_v2";

        SQLiteDatabase db = msgDataSource.open();
        Cursor cursor = db.rawQuery(query, null);

        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
        return  ;
    }

    @SuppressWarnings("unused")
    public ArrayList<String> getMessagesIdByType(HiEngageMessage.MsgType type) {
        // Uses the current language field as the filter.
        return getMessagesIdByType(type, language);
    }

    /**
     * Matches msg_type against the enum's name(). With lang "it" the SQL becomes "... msg_type =?
     * AND language=? " with args {type.name(), "it"}; with null, only the type argument is bound.
     */
    public ArrayList<String> getMessagesIdByType(HiEngageMessage.MsgType type, String lang) {

        String sql = "SELECT id FROM messages_v2 WHERE msg_type =? ";
        String[] selArgs;
        if(lang!=null){
            sql += " AND language=? ";
            selArgs = new String[]{ type.name(), lang };
        }else{
            selArgs = new String[]{ type.name() };
        }

        Cursor cursor =null;
        ArrayList<String> list;
        try {
            SQLiteDatabase db = msgDataSource.open();
            cursor  = db.rawQuery(sql, selArgs);
            list = new ArrayList<>();
            int id_index = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                String id = cursor.getString(id_index);
                list.add(id);
            }
        }catch (Exception e){
            list = null;
        }finally {
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    list = null;
                }
            }
        }

        return list;
    }

    @Override
    public ArrayList<String> getMessagesIdByGroup(String groupId) throws Exception {
        String[] params = new String[1];
        String[] cols = new String[1];
        cols[0] ="group_id";
        params[0] = groupId;

        ArrayList<String> list = qeryMsgTableForColumn(cols, params, "id");
        return list;
    }

    public ArrayList<String> getMsgsIdByCluster(String cluster) {

        // Uses the current language field.
        return getMsgsIdByCluster(cluster, this.language);
    }

    /**
     * Joins messages_v2 and clusters on id=msg_ref_id. GROUP BY id collapses a message listed more
     * than once for the same cluster, so each id appears once.
     */
    public ArrayList<String> getMsgsIdByCluster(String cluster, String lang) {

        ArrayList<String> ids_of_msg = new ArrayList<String>();
        String[] projectionIn ={"id" ,"msg_ref_id" ,"cluster" };
        String tableName = "messages_v2,clusters";
        String where = " id=msg_ref_id AND cluster=? ";
        String[] argsWhere;
        if(lang!=null){
            where += " AND language=? ";
            argsWhere = new String[]{ cluster, lang };
        }else{
            argsWhere = new String[]{ cluster };
        }
        String groupBy ="id";

        // buildQueryString only assembles text: "SELECT id, msg_ref_id, cluster FROM
        // messages_v2,clusters WHERE ... GROUP BY id". Values are bound later by rawQuery in the
        // order of the ? marks.
        String query = SQLiteQueryBuilder.buildQueryString(
                false,
                tableName, projectionIn,
                where, groupBy, null, null, null);

        SQLiteDatabase db = msgDataSource.open();
        Cursor c  = db.rawQuery(query, argsWhere);
        int id_index = c.getColumnIndex("id");
        while (c.moveToNext()) {
            String id = c.getString(id_index);
            ids_of_msg.add(id);
        }
        c.close();
        return ids_of_msg;
    }

    /**
     * Uses the current language and applies no date or lock conditions.
     */
    @Override
    public ArrayList<String> getIdMsgByCode(String code) {
        String lang = this.language;
        return getIdMsgByCode(code,lang);
    }

    // here we want to return ids of messages with code = code
    // notice the unlocked parameter
    public ArrayList<String> getIdMsgByCode(String code, String lang, Date date) {
        return getIdMsgByCode(code, lang,date, false);
    }

    // here we want to return ids of unlocked messages with code = code
    // notice the unlocked parameter
    public ArrayList<String> getUnlockedIdMsgByCode(String code, String lang, Date date) {
        return getIdMsgByCode(code,lang,date,true);
    }

    // here we want to return ids of messages with code = code, ignoring the date
    @Override
    public ArrayList<String> getIdMsgByCode(String code, String lang) {
        ArrayList<String> ids_of_msg = new ArrayList<String>();
        String tableName = "messages_v2,beaconscode";
        String[] projectionIn ={"id" ,"msg_ref_id" ,"beacon_code" };
        String where = " id=msg_ref_id AND beacon_code=? ";
        String[] argsWhere;
        if(lang!=null){
            where += " AND language=? ";
            argsWhere = new String[]{ code, lang };
        }else{
            argsWhere = new String[]{ code };
        }
        String groupBy ="id";

        String query = SQLiteQueryBuilder.buildQueryString(
                false,
                tableName, projectionIn,
                where, groupBy, null, null, null);

        SQLiteDatabase db = msgDataSource.open();
        Cursor c  = db.rawQuery(query, argsWhere);
        int id_index = c.getColumnIndex("id");
        while (c.moveToNext()) {
            String id = c.getString(id_index);
            ids_of_msg.add(id);
        }
        c.close();
        return ids_of_msg;
    }

    /**
     * The date is turned into text by ConstantsUtils.sqlDate and bound into Datetime(?), so SQLite
     * compares it as a datetime with time_start and time_end. BETWEEN includes both ends, so a
     * message whose time_start equals the given date is returned.
     */
    public ArrayList<String> getIdMsgByCode(String code, String lang, Date date,
                                            boolean filterLockedMsgs) {

        // Both sides of the BETWEEN check go through SQLite's Datetime function, so they are
        // compared in the same datetime text form.
        final String DATE_COMPARISION = " Datetime(?) ";
        // this is needed to use this string as sql token in query like
        // SELECT * FROM TABLE WHERE <TIME_START> <= <DATE_COMPARISION> <TIME_END> ;
        ArrayList<String> ids_of_msg = new ArrayList<String>();
        String date_iso_string = ConstantsUtils.sqlDate(date);
        String tableName = "messages_v2,beaconscode";
        String[] projectionIn ={"id" ,"msg_ref_id" ,"beacon_code" };
        String where = " id=msg_ref_id AND beacon_code=?  AND "+ " " +DATE_COMPARISION+" " + " BETWEEN  "+
                "time_start" + " "+" AND  "+"time_end" +" ";
        String[] argsWhere;
        if(lang!=null){
            where += " AND language=? ";
            // The argument order must follow the ? order in the text: beacon_code, then the
            // Datetime value, then language. With lang "en" the args are {code, date text, "en"}.
            argsWhere = new String[]{ code, date_iso_string, lang };
        }else{
            argsWhere = new String[]{ code, date_iso_string };
        }
        // This condition is a literal, not a placeholder, so it is appended after the language
        // part without changing argsWhere. The table name is written out because the join makes a
        // bare "locked" name less clear.
        if(filterLockedMsgs) {
            where += " AND messages_v2.locked= 0 ";
        }
        String groupBy ="id";

        String query = SQLiteQueryBuilder.buildQueryString(
                false,
                tableName, projectionIn,
                where, groupBy, null, null, null);

        SQLiteDatabase db = msgDataSource.open();
        Cursor c  = db.rawQuery(query, argsWhere);
        if(c==null){
            return ids_of_msg;
        }
        // Empty results return the empty list right away after closing the cursor.
        if(c.getCount()<1){
            c.close();
            return ids_of_msg;
        }

        int id_index = c.getColumnIndex("id");
        while (c.moveToNext()) {
            String id = c.getString(id_index);
            ids_of_msg.add(id);
        }
        c.close();
        return ids_of_msg;
    }

    @Override
    public Boolean isMessageWithIdLocked ( String idOfMsg ) {
        Boolean msgLocked = false;

        final String TABLE = "messages_v2";
        final String[] COLUMNS = { "id", "locked" };
        final String SELECTION = "id =? ";
        final String[] SELECTION_ARGS = { idOfMsg };

        Cursor c = null;
        SQLiteDatabase db = msgDataSource.open();
        c = db.query(TABLE, COLUMNS, SELECTION, SELECTION_ARGS, null, null, null);

        c.moveToFirst();
        int response = c.getInt(c.getColumnIndex( "locked" ));
        c.close();
        if ( response != 0  )
            msgLocked = true;

        return msgLocked;
    }

    @Override
    public ArrayList<String> unlockMessagesByCode ( String code ) {
        // Passes a null language, so messages carrying the code are unlocked in every language.
        return unlockMessagesByCode(code,null);
    }

    /**
     * Finds message ids by code through getIdMsgByCode without date or lock filters. It then
     * unlocks those currently locked and returns only those ids. Each visited id is removed from
     * the cache whether or not it changed.
     */
    public ArrayList<String> unlockMessagesByCode ( String code, String lang ) {
        // first of all we want to take id's of all messages marked by code
        ArrayList<String> idMsgs = getIdMsgByCode ( code, lang );
        ArrayList<String> unlocked = new ArrayList<String>();
        // here we know all ids msg to unlock
        for (String idMsg : idMsgs)
        {
            // then we check if the message was locked ...
            try {
                if ( isMessageLockedByID(idMsg) )
                {
                    unlockMessageByID( idMsg ) ;
                    unlocked.add( idMsg ) ; // ... to add it to unlocked list
                }
            } catch (Exception e) {
                // isMessageLockedByID throws when the id does not match exactly one row. In that
                // case the message is unlocked anyway and listed as unlocked.
                try {
                    unlockMessageByID( idMsg ) ;
                    unlocked.add( idMsg ) ; // ... to add it to unlocked list
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                invalidateMsgInCache(idMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return unlocked;
    }


    @Override
    public void unlockMessageByID( String idOfMessage ) throws Exception
    {
        // The cache entry is dropped before the write so no stale locked copy is served
        // afterwards.
        invalidateMsgInCache(idOfMessage);
        Log.v(TAG, "unlockMessageByID"+idOfMessage);
        final String SELECTION = "id=? ";
        final String[] SELECTION_ARGS = { idOfMessage };

        // Passes false as the new lock state for rows matching "id=? ".
        msgDataSource.lockMessagges(SELECTION, SELECTION_ARGS, false);
    }

    /**
     * Checks the row count with getCount. Zero rows or more than one raises an Exception, which
     * unlockMessagesByCode catches. A single row is locked only when its locked value is 1.
     */
    private boolean isMessageLockedByID(String idMsg) throws Exception {
        // returns the locked flag of the message, or throws if there isn't exactly one message with this id
        boolean isLocked = true;
        String mQuery =  " SELECT locked FROM messages_v2 WHERE id = ?" ;
        SQLiteDatabase db = msgDataSource.open();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = idMsg;
        Cursor c = db.rawQuery(mQuery, selectionArgs);
        if (c == null || c.getCount() != 1){
            if (c != null) {
                c.close();
            }
            throw new Exception("no message found for idMsg or multiple message (not expected for a unique id :-D)");
        }else{
            c.moveToFirst();
            int tmp_result = c.getInt(c.getColumnIndex("locked"));
            c.close();
            if (tmp_result != 1){
                isLocked = false;
            }
        }
        return isLocked;
    }


    /**
     * Aliases M and C join the message with its beaconscode rows. A message with no codes gives an
     * empty list; null comes back only when rawQuery returns no cursor.
     */
    @Override
    public ArrayList<String> getCodesByID(String idMsg){

        ArrayList<String> beaconCodes=null;
        String mQuery =  " SELECT beacon_code FROM messages_v2 M , beaconscode C  WHERE  M.id= ? AND  M.id = msg_ref_id" ;
        SQLiteDatabase db = msgDataSource.open();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = idMsg;

        Cursor c = db.rawQuery(mQuery, selectionArgs);

        if (c == null) {
            return null;
        } else{
            int code_index = c.getColumnIndex("beacon_code");
            beaconCodes = new ArrayList<String>();
            while (c.moveToNext()){
                String code = c.getString(code_index);
                beaconCodes.add(code);
            }
            c.close();
        }
        return beaconCodes;
    }

    /**
     * Reads the clusters table directly by msg_ref_id with no join, so it returns clusters even
     * for ids with no messages_v2 row.
     */
    public ArrayList<String> getClustersByID(String idMsg){

        String[] selectionArgs = new String[1];
        selectionArgs[0] = idMsg;
        String mQuery =  "SELECT cluster FROM clusters WHERE msg_ref_id= ?";
        SQLiteDatabase db = msgDataSource.open();
        ArrayList<String> userList=null;
        Cursor c = db.rawQuery(mQuery, selectionArgs);

        if(c == null){
            return null;
        } else{
            int code_index = c.getColumnIndex("cluster");
            userList = new ArrayList<String>();
            while (c.moveToNext()){
                String users = c.getString(code_index);

                userList.add(users);
            }
            c.close();
        }
        return userList;
    }

    /***
     * return true if everything is ok, false otherwise.
     **/
    @Override
    public boolean putMessage ( HiEngageMessage m ) {
        long rowId = 0 ;
        if ( m != null ) {
            msgDataSource.open();
            try {
                invalidateMsgInCache(m.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            rowId = msgDataSource.insertMsgForResult(cntx, m);
        }
        if (rowId > 0)
            return true;
        else
            return false;
    }

    @Override
    public boolean updateMessage (HiEngageMessage m){
        try {
            invalidateMsgInCache(m.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long rowId = msgDataSource.updateMsgForResult(cntx, m);
        return (rowId > 0);
    }


    // this method marks the message with given id as deleted by the user
    public int markMsgWithIDUserDeleted(String idMsg) {
        try {
            invalidateMsgInCache(idMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgDataSource.markMsgUserDeleted(idMsg);
    }

    /**
     * Reads usr_deleted from the row with this id; only the value 1 counts as deleted. The finally
     * block closes the cursor even though both branches return from inside the try.
     */
    public boolean isMsgWithIDUserDeleted(String idMsg) {

        Cursor c = null;
        try {

            SQLiteDatabase db = msgDataSource.open();

            String[] columns = { "usr_deleted" };

            String selection = "id =? ";
            String[] selectionArgs = { idMsg };

            c = db.query("messages_v2", columns, selection, selectionArgs, null, null, null);

            c.moveToFirst();

            int tmp_result = c.getInt(c.getColumnIndex("usr_deleted"));

            if(tmp_result ==1){

                return true;
            }else{
                return false;
            }
        } finally {
            if(c!=null) {
                c.close();
            }
        }

    }

    //
    // FILE manager / getters / setters
    //

    private ArrayList<String> getAssetsArrayById(String id_msg, TableAssets.AssetType assetType) {

        final String localFileColToRetrieve;
        // Column choice: DEFAULT and LOCAL_PATH read local_path, FILENAME reads filename and
        // REMOTE_PATH reads remote_path.
        if ((messageFileSource == MessageFileSource.DEFAULT) || (messageFileSource == MessageFileSource.LOCAL_PATH)) {
            localFileColToRetrieve = "local_path";
        } else if (messageFileSource == MessageFileSource.FILENAME) {
            localFileColToRetrieve = "filename";
        } else if (messageFileSource == MessageFileSource.REMOTE_PATH) {
            localFileColToRetrieve = "remote_path";
        } else {
            // All four enum constants are handled above, so this branch runs only when
            // messageFileSource is null. It is thrown before the try, so it propagates to
            // getMessageByIDInternal, and the cache's create turns it into a null message.
            throw new RuntimeException("Unknow MessageFileSource type");
        }


        final String TABLE = "assets";
        final String SELECTION = "id_msg_ref =?  AND asset_type=? ";
        final String[] COLUMNS = { localFileColToRetrieve };
        final String[] SELECTION_ARGS = { id_msg, assetType.name() };

        ArrayList<String> localUriList = null;
        try {

            SQLiteDatabase db = msgDataSource.open();

            Cursor c;
            // Sorting by order_in_msg keeps each file list in the order the message defines.
            c = db.query(TABLE,
                    COLUMNS,
                    SELECTION,
                    SELECTION_ARGS,
                    null,
                    null,
                    "order_in_msg");


            // arryFromCursor closes the cursor itself. Any exception in this block is dropped
            // silently and leaves the list null.
            localUriList = arryFromCursor(c, localFileColToRetrieve);



        } catch (Exception e) {
        }
        return localUriList;
    }


    /**
     * @return a map (id,date) of all message entries with id and date parsed as date object
     * HAS POSSIBLE NULL DATES (parse error...) */
    public Map<String, Date> getID_LastUpdateMap() {
        // SELECT id,msg_last_update FROM messages_v2;
        Map<String, Date> id_date = new HashMap<String, Date>();

        String tableName = "messages_v2";
        String[] columns = { "id", "msg_last_update" };

        String selection = null;
        String[] selectionArgs = null;

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if(c == null) {
            return null;
        } else {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date ld = null;
            String lastUpdate = null;
            int idMsg_index = c.getColumnIndex("id");
            int last_lastUpdateIndex = c.getColumnIndex("msg_last_update");

            while (c.moveToNext()) {

                String idMsg = c.getString(idMsg_index);
                lastUpdate = c.getString(last_lastUpdateIndex);
                // Resets ld on each row so a failed parse stores null instead of the previous
                // row's date.
                ld = null;

                try {
                    ld = formatter.parse(lastUpdate);
                } catch (ParseException e) {
                    Log.e(TAG, "no update date for: " + idMsg);
                    e.printStackTrace();
                }
                id_date.put(idMsg, ld);
            }
            c.close();
        }
        return id_date;
    }

    /**
     * @return a map (id_message,version) of messages entries with key id_message and value message version  -HAS NO NULL VALUES
     */
    public Map<String, Integer> getIDmsg_version()  {
        // SELECT id,msg_version FROM messages_v2;
        Map<String, Integer> id_ver = new HashMap<String, Integer>();

        String tableName = "messages_v2";
        String[] columns = { "id", "msg_version" };

        String selection = null;
        String[] selectionArgs = null;
        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if(c == null)
            return null;
        else {
            String idMsg = null;
            Integer vers = null;
            int id_index = c.getColumnIndex("id");
            int vers_index = c.getColumnIndex("msg_version");
            while (c.moveToNext()) {
                idMsg = c.getString(id_index);
                vers = c.getInt(vers_index);
                id_ver.put(idMsg, vers);
            }
            c.close();
        }
        return id_ver;
    }

    /**
     * @return a map (rule_id,version) of rules entries with key rule_id and value rule version  -HAS NO NULL VALUES
     */
    public Map<String, Integer> getRuleId_version()  {
        Map<String, Integer> id_ver = new HashMap<String, Integer>();
        Cursor c = msgDataSource.open().query("rules", new String[]{ "rule_id", "rule_version" }, null, null, null, null, null);
        while (c.moveToNext()) {
            id_ver.put(c.getString(0), c.getInt(1));
        }
        c.close();
        return id_ver;
    }

    /**
     * @return a map (file_name,version) of assets entries with key file_name and value asset version  -HAS NO NULL VALUES
     */
    public Map<String, Integer> getAssetName_version()  {

        Map<String, Integer> asset_ver = new HashMap<String, Integer>();

        String tableName = "assets";
        String[] columns = { "filename", "asset_version" };

        // Distinct records
        boolean distinct = true;
        String selection = null;
        String[] selectionArgs = null;

        String groupBy = "filename";
        String having = null;
        String orderBy = null;

        String limit = null;

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(distinct,
                tableName,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit);

        if(c == null)
            return null;
        else {
            String assetName = null;
            Integer vers = null;
            int filename_index = c.getColumnIndex("filename");
            int vers_index = c.getColumnIndex("asset_version");
            while (c.moveToNext()) {
                assetName = c.getString(filename_index);
                vers = c.getInt(vers_index);
                asset_ver.put(assetName, vers);
            }
            c.close();
        }
        return asset_ver;
    }

    /**
     * Update local file path for the given asset in the dataSource
     * @param  idMsgPlusFilename string to identify row .
     * @return  number of rows affected
     */
    public int updateLocalUriForAssetWithIdPlusName(String idMsgPlusFilename, String localUri) {

        return msgDataSource.updateLocalUriForAssetWithIdPlusName(idMsgPlusFilename,localUri);
    }

    /**
     * Delegates to the data source, which matches asset rows by file name alone.
     */
    public int updateLocalUriForAssetWithName(String assetName, String localUri){
        return msgDataSource.updateLocalUriForAssetName(assetName, localUri);
    }

    /**
     * Like the name-only update, but also passes the version to the data source.
     */
    public int updateLocalUriForAssetWithNameAndVersion(String assetName, String localUri, int version){
        return msgDataSource.updateLocalUriForAssetWithNameAndVersion(assetName, localUri, version);
    }

    /**
     * Sets both local and remote paths for the asset identified by name and version.
     */
    public int updateLocalAndRemoteUriForAssetWithNameAndVersion(String assetName, String localUri, String remoteUri, int version){
        return msgDataSource.updateLocalAndRemoteUriForAssetWithNameAndVersion(assetName, localUri, remoteUri, version);
    }

    // selects which asset column is returned for message files
    private MessageFileSource messageFileSource;
    public enum MessageFileSource {
        DEFAULT,
        FILENAME,
        LOCAL_PATH,
        REMOTE_PATH
    }

    /**
     * Affects only messages built after the call; entries already in the cache keep the paths read
     * from the earlier column.
     */
    public void setMessageFileSource(MessageFileSource mfs) {
        this.messageFileSource = mfs;
    }

    /**
     * Returns every settings row as a key to value map. A settings table with no rows gives null,
     * not an empty map.
     */
    public Map<String, String> getSettings(){

        Map<String, String> settings = new HashMap<>();

        String tableName = "settings";
        String[] columns = { "key", "value" };

        String selection = null;
        String[] selectionArgs = null ;

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        if(c == null) {
            return null;
        } else {
            if(c.getCount() < 1 ){ // there are no settings stored.
                c.close();
                return null;
            }else{

                String settings_key;
                String settings_value;

                int key_index = c.getColumnIndex("key");
                int val_index = c.getColumnIndex("value");

                while (c.moveToNext()) {
                    settings_key = c.getString(key_index);
                    settings_value = c.getString(val_index);
                    settings.put(settings_key, settings_value);
                }
                c.close();
            }
        }
        return settings;
    }

    /**
     * Returns the value of the first settings row with this key, or null when the key has no row.
     * The private constructor uses it to read the saved language.
     */
    public String getSettings(String key){

        String result = null;
        String tableName = "settings";
        String[] columns = { "key", "value" };

        String selection = "key=?";
        String[] selectionArgs = {key} ;

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(tableName,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null);
        if(c == null) {
            return result;
        } else {
            if(c.getCount() < 1 ){ // there is no value for this key.
                c.close();
            }else{
                c.moveToFirst();
                int val_index = c.getColumnIndex("value");
                result = c.getString(val_index);
                c.close();
            }
        }
        return result;
    }

    /**
     * Writes a whole map of settings through the data source.
     */
    public void setSettings(Map<String, String> setting){
        msgDataSource.setSetting(setting);
    }

    /**
     * Stores one key and value through the data source and returns its success flag. setLanguage
     * uses it to save the language.
     */
    public boolean setSetting(String key, String value){
        return msgDataSource.setSetting(key,value);
    }

    @Override
    public ArrayList<String> getCodesByGroupId(String groupId){

        ArrayList<String> beaconCodes=null;
        String mQuery =  " SELECT beacon_code FROM messages_v2 M , beaconscode C  WHERE M.id = msg_ref_id AND group_id= ?" ;

        SQLiteDatabase db = msgDataSource.open();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = groupId;

        Cursor c = db.rawQuery(mQuery, selectionArgs);

        if (c == null) {
            return null;
        } else{
            int col_doce_index = c.getColumnIndex("beacon_code");
            beaconCodes = new ArrayList<String>();
            while (c.moveToNext()){
                String code = c.getString(col_doce_index);
                beaconCodes.add(code);
            }

            c.close();
        }
        return beaconCodes;

    }

    @Override
    public ArrayList<String> getAllGroupsIdByCode(String code) {
        Log.v(TAG, "getMessagesIdByCode" + code);
        ArrayList<String> group_id_s = null;

        if (code != null) {
            group_id_s = new ArrayList<String>();

            String tableName = "messages_v2,beaconscode";
            String[] projectionIn = {"id", "group_id", "msg_ref_id", "beacon_code"};
            String where = " id=msg_ref_id AND beacon_code=? ";
            String groupBy = "group_id";
            String[] argsWhere = new String[1];
            argsWhere[0] = code;

            String query = SQLiteQueryBuilder.buildQueryString(
                    false,
                    tableName, projectionIn,
                    where, groupBy, null, null, null);

            SQLiteDatabase db = msgDataSource.open();

            Cursor c = db.rawQuery(query, argsWhere);
            int group_index = c.getColumnIndex("group_id");
            while (c.moveToNext()) {
                String id = c.getString(group_index);
                group_id_s.add(id);
            }

            c.close();
        }
        return group_id_s;
    }

    @Override
    public void unlockMessagesByGroupId(String groupID) throws Exception {

        String SELECTION =  "group_id=? ";
        String[] SELECTION_ARGS = { groupID };
        msgDataSource.lockMessagges(SELECTION, SELECTION_ARGS, false,new EMsgDataSource.MsgLockStateChange() {
            @Override
            public void onMsgLockStateChange(String id_msg, boolean newState) {
                    invalidateMsgInCache(id_msg);
            }
        });
    }

    @Override
    public String getGroupIdByMessageId(String idMsg) {

        String result = null;

        final String TABLE = "messages_v2";
        final String[] COLUMNS = { "group_id"};
        final String SELECTION = "id=?";
        final String[] SELECTION_ARGS = { idMsg };

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(TABLE,
                COLUMNS,
                SELECTION,
                SELECTION_ARGS,
                null,
                null,
                null);

        if ( (c != null) && ( c.getCount() >= 1 ))
        {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex("group_id"));
        }else
        {
            Log.wtf(TAG, "IF THE MSG_ID IS VALID tHIS ERROR MEANS CRITICAL INTERNAL ERROR");
        }
        return result;
    }


    // deletes message with given id if present
    // return false if the message wasn't present
    // in other words: return true if the message was successfully removed from the
    // given database
    public boolean deleteMessageWithId(String msgId) {
        // The cache is cleared first so a deleted message is not served from memory afterwards.
        invalidateMsgInCache(msgId);
        return msgDataSource.deleteMessageWithId(msgId);
    }

    @SuppressWarnings("unused")
    public Collection<String> getAssetPathByByName(Iterable<String> assetNames) {

        final String TABLE = "assets";
        final String[] COLUMNS = { "local_path"};
        ArrayList<String> names = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        for (String n : assetNames) {
            if (placeholders.length() > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
            names.add(n);
        }
        final String[] SELECTION_ARGS = names.toArray(new String[names.size()]);

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(TABLE,
                COLUMNS,
                "filename IN ( " + placeholders + " )",
                SELECTION_ARGS,
                null,
                null,
                null);

        ArrayList<String> path_list = new ArrayList<String>();
        if ( (c == null) || ( c.getCount() < 1 ) )
        {
            if (c != null) {
                c.close();
            }
            return path_list;
        }else
        {
            int col_index = c.getColumnIndex("local_path");
            while (c.moveToNext()) {
                String user = c.getString(col_index);
                path_list.add(user);
            }

            c.close();
            return path_list;
        }

    }

    @SuppressWarnings("unused")
    public int deleteAssetsByLocalPath(String name) {
        return msgDataSource.deleteAssetsByLocalPath(name);
    }

    @SuppressWarnings("unused")
    public void dumpAllBeacons() {
        final String sql = "SELECT * from beaconscode";
        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.rawQuery(sql, null);

        DatabaseUtils.dumpCursor(c);
        c.close();
    }

    @SuppressWarnings("unused")
    public ArrayList<String> getAllUnlockedIdMsg() {
        // Uses the current language field.
        return getAllUnlockedIdMsg(language);
    }


    /**
     * Keeps rows with locked 0 and usr_deleted 0. A non-null lang adds "language=?" with lang as
     * the only bound argument; otherwise SELECTION_ARGS stays null because the text has no
     * placeholders.
     */
    public ArrayList<String> getAllUnlockedIdMsg(String lang) {
        ArrayList<String> ids_of_msg;
        ids_of_msg = new ArrayList<String>();
        String TABLE = "messages_v2";
        String SELECTION = "locked =0 AND usr_deleted =0 ";
        String[] SELECTION_ARGS = null;
        if(lang!=null){
            SELECTION += " AND " +
                    "language"+"=? ";
            SELECTION_ARGS = new String[]{ lang };
        }

        final String[] COLUMNS = { "id"};

        SQLiteDatabase db = msgDataSource.open();
        Cursor c = db.query(TABLE,
                COLUMNS,
                SELECTION,
                SELECTION_ARGS,
                null,
                null,
                null);

        if(c == null) {
            return null;
        } else {
            int id_index = c.getColumnIndex("id");
            while (c.moveToNext()) {
                String id = c.getString(id_index);
                ids_of_msg.add(id);
            }

            c.close();
            return ids_of_msg;
        }
    }

    /**
     * Passes the folder to the data source, which clears the stored asset files.
     */
    public void clearAssetFolder(File folder) {
        msgDataSource.clearAssetFolder(folder);
    }

    /**
     * Stores a rule with its remote version through the data source.
     */
    public void insertRuleWithName(String ruleId,String ruleText,int remoteVersion){
        msgDataSource.insertRuleWithName(ruleId,ruleText,remoteVersion);
    }

    /**
     * Returns the data source's row count unchanged.
     */
    public long getCountAllRows(){
        return msgDataSource.getCountAllRows();
    }

    @SuppressWarnings("unused")
    public ArrayList<String> getMessagesIDByInfo(String info){
        // Uses the current language field.
        return getMessagesIDByInfo(info, language);
    }


    @SuppressWarnings("unused")
    public ArrayList<String> getMessagesIDByInfo(String info, String lang){
        ArrayList <String> list ;
        if(lang==null){
            String[] cols = new String[1];
            String[] params = new String[1];
            cols[0] ="msg_info";
            params[0] = info;
            list = qeryMsgTableForColumn(cols, params, "id");
        }else {
            String[] cols = new String[2];
            String[] params = new String[2];
            cols[0] = "msg_info";
            cols[1] = "language";
            params[0] = info;
            params[1] = lang;
            list = qeryMsgTableForColumn(cols, params, "id");
        }
        return list;
    }

    @SuppressWarnings("unused")
    public ArrayList<String> getMessagesIDByCathegory(String cat){

        // Uses the current language field.
        return getMessagesIDByCathegory(cat,language);
    }

    /**
     * Same pattern as getMessagesIDByInfo with the cathegory column instead of msg_info.
     */
    public ArrayList<String> getMessagesIDByCathegory(String cat, String lang){
        String[] cols;
        String[] params;
        if(lang==null) {
            cols = new String[1];
            params = new String[1];
            cols[0] ="cathegory";
            params[0] = cat;
        }
        else {
            cols = new String[2];
            params = new String[2];
            cols[0] = "cathegory";
            cols[1] = "language";
            params[0] = cat;
            params[1] = lang;
        }
        return qeryMsgTableForColumn(cols, params, "id");
    }

    @SuppressWarnings("unused")
    public ArrayList<String> getMessagesIDByCathegoryAndInfo(String cat, String info){
        // Uses the current language field.
        return getMessagesIDByCathegoryAndInfo(cat,info,language);
    }

    /**
     * With lang "fr" the arrays are {cathegory, msg_info, language} and {cat, info, "fr"}, and the
     * two arrays must stay the same length in the same order.
     */
    public ArrayList<String> getMessagesIDByCathegoryAndInfo(String cat, String info, String lang){
        String[] cols;
        String[] params;
        if(lang==null) {
            cols = new String[2];
            params = new String[2];
            cols[0] = "cathegory";
            cols[1] = "msg_info";
            params[0] = cat;
            params[1] = info;
        }else{
            cols = new String[3];
            params = new String[3];
            cols[0] = "cathegory";
            cols[1] = "msg_info";
            cols[2] = "language";
            params[0] = cat;
            params[1] = info;
            params[2] = lang;
        }
        return qeryMsgTableForColumn(cols,params,"id");
    }

    /**
     * Returns distinct beacon codes, sorted, of messages whose METADATA contains the text
     * anywhere. The text is wrapped in % on both sides, so % or _ inside it also act as LIKE
     * wildcards. SQLite's default LIKE ignores ASCII case.
     */
    public ArrayList<String> getBeaconCodeFromMetadataFultextSerch(String textToSerarch){

        final String  RETURN_COL ="beacon_code";
        final String queryContent =
                        "select distinct "+RETURN_COL+" from messages_v2 , beaconscode"+
                        " where  METADATA like ? " +
                        " and msg_ref_id =id "+
                        "order BY "+RETURN_COL+" ";

        SQLiteDatabase db = msgDataSource.open();
        Cursor cursor = db.rawQuery(queryContent, new String[]{ "%" + textToSerarch + "%" });

        return arryFromCursor(cursor,RETURN_COL);
    }

    /**
     * Builds an AND-only WHERE from column names and values and returns returnColumn from
     * messages_v2. Both arrays must be non-null, non-empty and of equal length, otherwise
     * IllegalArgumentException is thrown.
     */
    private ArrayList<String> qeryMsgTableForColumn(String[] columnstoQuery, String[] params,String returnColumn) {
        ArrayList<String> result = new ArrayList<String>();
        if(params==null||columnstoQuery==null){
            throw new  IllegalArgumentException("columnstoQuery and  returnColumn must be not null");
        }
        if(params.length<1||columnstoQuery.length<1){
            throw new IllegalArgumentException("size of columnstoQuery and  returnColumn must be at last 1");
        }

        if(params.length!=columnstoQuery.length){
            throw new IllegalArgumentException("size of columnstoQuery and  returnColumn must be the same");
        }

        // The leading " 1 " is always true, so each condition can begin with AND. Columns
        // {cathegory, language} give " 1   AND cathegory =?   AND language =? ".
        String query=" 1 ";
         for (int i = 0; i<columnstoQuery.length;i++){
             // Column names are placed into the SQL text while values stay bound parameters, so
             // columnstoQuery holds column names from this class.
             query+="  AND "+ columnstoQuery[i] +" =? ";
         }

        String[] columns = new String[1];
        columns[0]=returnColumn;
        SQLiteDatabase db = msgDataSource.open();
        Cursor c  = db.query("messages_v2",columns,query,params,null,null,null);
        try {
            return arryFromCursor(c,returnColumn);
        }finally {
            // arryFromCursor has already closed the cursor; closing it again here has no further
            // effect.
            if(c!=null){
                c.close();
            }
        }
    }

    /**
     * Collects one string column from every remaining row. The cursor is closed in all cases, a
     * null cursor gives null, and any exception while reading gives null instead of a partial
     * list.
     */
    static ArrayList<String> arryFromCursor (Cursor c, String nameOfColumn){

        ArrayList<String> result ;
        if (c == null) {
            return null;
        } else{
            result = new ArrayList<String>();
            try {
                // If nameOfColumn is not in the cursor, getColumnIndex returns -1, the following
                // getString throws, and the catch below turns the result into null.
                int id_index = c.getColumnIndex(nameOfColumn);
                while (c.moveToNext()){
                    String id = c.getString(id_index);
                    result.add(id);
                }
                c.close();
            }catch (Exception eStub){
                result=null;
            }finally {
                if(c!=null){
                    try {
                        c.close();
                    }catch (Exception eStub){
                        eStub.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Called by every method that changes a message. LruCache.remove throws NullPointerException
     * for a null key, and the catch keeps a null id from stopping the write that follows.
     */
    public void invalidateMsgInCache(String idMsg) {
        try {
            cacheMessages.remove(idMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
