/*
 * Stores engage messages in SQLite, together with their beacon codes, assets, clusters, settings
 * and rules. A caller builds the object and calls open() to cache a handle in database;
 * lockMessagges, insertMsgForResult, updateBeaconsDates, getBeaconsCodesSeenSince and the dump
 * methods read that cached handle, so open() must run first, while other methods ask the helper
 * for a writable handle on each call. Writing a message also rewrites its child rows: they are
 * deleted by message id and re-inserted from rows built by MessageDbHelper. Successful message
 * writes and lock changes are posted on EngageMsgEventBus. Asset rows are matched by filename, by
 * local_path, or by ref_plus_filename, which is the message id joined to the filename.
 */
package eu.jalvirix.hiengage.lib.messages.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.events.EngageMessageLockStatusEvent;
import eu.jalvirix.hiengage.lib.messages.events.NewEngageMessageEvent;
import eu.jalvirix.hiengage.lib.messages.model.ConstantsUtils;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.singletons.EngageMsgEventBus;
import eu.jalvirix.hiengage.lib.messages.utils.DBUtils;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EMsgDataSource {

	/**
	 * Value the second constructor demands as its int argument; passing it gives the instance its
	 * own new helper instead of the one from SQLiteOpenHelperDB.getHelper.
	 */
	public static final int ALLOW_MULTIPLE_DB_INSTANCES = 100;
	/**
	 * Compile-time switch for the debug logs in bulkIsert and updateBeaconsDates.
	 */
	private static final boolean DEBUG = false;

	private static final String TAG = "EMsgDataSource";
	private SQLiteOpenHelperDB dbHelper;
	/**
	 * Handle cached by open(); null until open() runs. Writers reuse it when it is writable and
	 * otherwise fetch a writable one from dbHelper.
	 */
	private SQLiteDatabase database;
	private Context cntx;

	public EMsgDataSource(Context cntx) {
		dbHelper = SQLiteOpenHelperDB.getHelper(cntx);
		this.cntx = cntx;
	}

	/**
	 * The parameter hides the constant, so the check names the class field explicitly; any other
	 * value throws before a helper is created.
	 */
	public EMsgDataSource(Context cntx, int ALLOW_MULTIPLE_DB_INSTANCES) {

		if (ALLOW_MULTIPLE_DB_INSTANCES != EMsgDataSource.ALLOW_MULTIPLE_DB_INSTANCES) {
			throw new InvalidParameterException("\nonly ALLOW_MULTIPLE_DB_INSTANCES is allowed\n");
		}

		dbHelper = new SQLiteOpenHelperDB(cntx);
		this.cntx = cntx;
	}

	/**
	 * Callers must run this before any method that dereferences the cached database field.
	 */
	public SQLiteDatabase open() throws SQLException {
		database = dbHelper.getReadableDatabase();
		return database;
	}

	/**
	 * The helper and the cached handle are closed before the file is deleted; afterwards open()
	 * must run again before the cached handle is used.
	 */
	public void deleteDB() {
		dbHelper.close();
		if (database != null) {
			database.close();
		}
		cntx.deleteDatabase("engageMessage.db");
	}

	/**
	 * Only the helper is closed; the database field keeps its reference.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Soft delete: the row stays and only usr_deleted is set to 1. Returns the updated row count,
	 * which is 0 (and logged as an error) when no message has this id.
	 */
	public int markMsgUserDeleted(String idMsg) {

		Log.v(TAG, "markMsgUserDeleted" + idMsg);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int deletdValue = 1;
		ContentValues cv = new ContentValues();
		cv.put("usr_deleted", deletdValue);

		String whereClause = "id=? ";
		String[] whereArgs = { idMsg };
		int result = db.update("messages_v2", cv, whereClause, whereArgs);

		if (result < 1) {
			Log.e(TAG, "error updating ");
		} else {
			Log.i(TAG, "update sucessfull " + result);
		}
		return result;
	}

	public int lockMessagges(String whereClause, String[] whereArgs, boolean locked) {
		return lockMessagges(whereClause, whereArgs, locked,null);
	}

	/**
	 * Called once for each message whose lock state was written, after the bus event for that
	 * message.
	 */
	public interface MsgLockStateChange {
		public void onMsgLockStateChange(String idMsg, boolean locked);
	}

	/**
	 * First queries the ids matching the caller's filter, then updates each row by id so every
	 * message gets its own event and callback. The return is the update count of the last row
	 * handled, or -1 when nothing matched. For example, with 3 matching rows there are 3 updates
	 * and 3 events, and the result is 1.
	 */
	public int lockMessagges(String whereClause, String[] whereArgs, boolean locked, MsgLockStateChange callback) {
		SQLiteDatabase db;
		int result = -1;

		if (database.isReadOnly()) {
			db = dbHelper.getWritableDatabase();
		} else {
			db = database;
		}

		int lockStatus;
		if (locked) {
			lockStatus = 1;
		} else {
			lockStatus = 0;
		}
		String table = "messages_v2";
		// One timestamp is shared by every row changed in this call.
		String currentDatetime = ConstantsUtils.sqlDate(new Date());
		String[] columns = { "id", "msg_type", "group_id" };
		Cursor cursor = db.query(table, columns, whereClause, whereArgs, null, null, null, null);
		if (cursor == null) {
			result = -1;
		} else {
			ContentValues values = new ContentValues();
			values.put("locked", lockStatus);
			values.put("lock_state_change_date", currentDatetime);
			int id_index = cursor.getColumnIndex("id");
			int type_index = cursor.getColumnIndex("msg_type");
			while (cursor.moveToNext()) {
				String id = cursor.getString(id_index);
				String type = cursor.getString(type_index);
				result = db.update(table, values, "id=?", new String[] { id });
				Log.v(TAG, "lockMessagges id :" + id + "result " + result);

				// The test is >= 0, so an event is posted for a row even when its update reports 0
				// rows.
				if (result >= 0) {
					EngageMsgEventBus.getBus().post(new EngageMessageLockStatusEvent(id, type, locked));
					if (callback!=null){
						// Exceptions from the callback are swallowed so the remaining rows are
						// still processed and the cursor is still closed.
						try {
							callback.onMsgLockStateChange(id, locked);
						} catch (Exception e) {
						}
					}
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Empty method; only marks the start of the message section.
	 */
	private void ____________HI_ENGAGE_MSG_RELATED____________() {

	}

	/**
	 * Insert or replace a HiEngageMessage in db, together with its beacons,
	 * assets and clusters
	 * 
	 * @param msg
	 * @return true if the message row was written
	 */
	public boolean insertMsg(Context cntx, HiEngageMessage msg) {
		long result = insertMsgForResult(cntx, msg);
		if (result < 0) {
			Log.e(TAG, "insert message not sucessfull");
		}
		// insertMsgForResult gives a row id, or -1 on failure, so only a positive id counts as
		// success.
		return result > 0;
	}

	/**
	 * Returns -1 without touching the database when msg, its id or an empty id is given.
	 * CONFLICT_REPLACE replaces any existing message row with the same key, including its locked
	 * column, which updateMsgForResult keeps instead. Child rows are rewritten whatever the
	 * message insert returned, but the event is posted only for a result >= 0.
	 */
	public long insertMsgForResult(Context cntx, HiEngageMessage msg) throws SQLiteException {

		long result = -1;
		SQLiteDatabase db;
		if (msg == null) {
			return -1;
		}
		if (msg.getId() == null) {
			return -1;
		}

		String IdMsg = msg.getId();
		if (IdMsg == null || IdMsg.length() < 1) {
			return -1;
		}
		// Reads the cached handle, so open() must have run.
		if (database.isReadOnly()) {
			db = dbHelper.getWritableDatabase();
		} else {
			db = database;
		}

		ContentValues msgValues = MessageDbHelper.contantValuesFromMessage(msg);

		result = db.insertWithOnConflict("messages_v2", null, msgValues, SQLiteDatabase.CONFLICT_REPLACE);

		// beacons
		removeAllBeaconsForID(msg.getId());

		ContentValues[] beaconsValues = MessageDbHelper.getCodesValues(msg);
		bulkIsert("beaconscode", beaconsValues, SQLiteDatabase.CONFLICT_REPLACE);

		removeAllAssetsForId(msg.getId());
		bulkIsert("assets", getAssetsValues(msg), SQLiteDatabase.CONFLICT_REPLACE);

		// Clusters point to their message through msg_ref_id, so the generic remover is given that
		// column.
		removeAllRowsForId(msg.getId(), "clusters", "msg_ref_id");
		bulkIsert("clusters", MessageDbHelper.getClustersValues(msg), SQLiteDatabase.CONFLICT_REPLACE);

		if (result >= 0) {
			EngageMsgEventBus.getBus().post(new NewEngageMessageEvent(msg.getId()));
		}

		return result;
	}

	/**
	 * 
	 * 
	 * @param cntx
	 * @param msg
	 * @return number of updated message rows, -1 if msg or its id is missing
	 */
	public long updateMsgForResult(Context cntx, HiEngageMessage msg) throws SQLiteException {
		// Updates the row in place, stamps msg_last_update and leaves locked untouched. Returns
		// the updated row count, which is 0 when the message is absent, though its child rows are
		// still rewritten. Beacons and clusters are deleted and re-inserted. Assets are pruned to
		// the message's file list and then upserted, so stored columns that the new values lack
		// keep their contents.
		long result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (msg == null) {
			return -1;
		}

		String currentDatetime = ConstantsUtils.sqlDate(new Date());

		String IdMsg = msg.getId();
		if (db == null || IdMsg == null || IdMsg.length() < 1) {
			return -1;
		}

		ContentValues msgValues = MessageDbHelper.contantValuesFromMessage(msg);
		msgValues.put("msg_last_update", currentDatetime);
		// Avoid overwriting the local state (if message locked or not)
		msgValues.remove("locked");

		String whereClause = "id =?";
		String whereArgs[] = { IdMsg };
		result = db.update("messages_v2", msgValues, whereClause, whereArgs);

		// BEACONS
		removeAllBeaconsForID(IdMsg);

		ContentValues[] beaconsValues = MessageDbHelper.getCodesValues(msg);
		bulkIsert("beaconscode", beaconsValues, SQLiteDatabase.CONFLICT_IGNORE);

		// clusters
		removeAllRowsForId(msg.getId(), "clusters", "msg_ref_id");
		bulkIsert("clusters", MessageDbHelper.getClustersValues(msg), SQLiteDatabase.CONFLICT_IGNORE);

		// A failure while pruning is only printed, so the asset writes below still run.
		try {
			removeUnusedAssetsForNewMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bulkIsert("assets", getAssetsValues(msg), SQLiteDatabase.CONFLICT_IGNORE);
		// For each asset row, bulkAssetsUpdate tries a plain insert and falls back to an update
		// keyed by ref_plus_filename when the insert throws.
		bulkAssetsUpdate(getAssetsValues(msg));

		return result;
	}

	/**
	 * 
	 * @param idMsg
	 * @return true if msg deleted
	 */
	public boolean deleteMessageWithId(String idMsg) {
		// Beacons and assets are deleted before the message row. Success means exactly one message
		// row was removed; 0 or more than one is logged and gives false, and the child rows are
		// already gone by then.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		removeAllBeaconsForID(idMsg);
		removeAllAssetsForId(idMsg);

		String whereClause = "id =?";
		String whereArgs[] = { idMsg };
		int result = db.delete("messages_v2", whereClause, whereArgs);
		if (result != 1) {
			Log.e(TAG, "deleteMessageWithId deleted " + result + " messages");
			return false;
		}
		return true;
	}

	/**
	 * Deletes this message's asset rows whose filename is not among msg.getAllFiles(). An empty or
	 * null list returns early, so no row is dropped and no empty IN list is built.
	 */
	private void removeUnusedAssetsForNewMessage(HiEngageMessage msg) throws Exception {

		String IdMsg = msg.getId();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (db != null && IdMsg != null && IdMsg.length() >= 1) {

			String sql;
			ArrayList<String> allFiles = msg.getAllFiles();
			if (allFiles == null || allFiles.size() < 1) {
				return;
			}

			StringBuilder sqlAssetsList = new StringBuilder();
			ArrayList<String> bindArgs = new ArrayList<>();
			bindArgs.add(IdMsg);

			// Adds one placeholder per file. For files a.png and b.mp3 this gives "NOT IN ( ?,? )"
			// with bound args [id, a.png, b.mp3]; the id goes first to fill id_msg_ref.
			for (String filename : msg.getAllFiles()) {

				if (sqlAssetsList.length() > 0) {
					sqlAssetsList.append(',');
				}

				sqlAssetsList.append('?');
				bindArgs.add(filename);
			}

			sql = "DELETE FROM assets WHERE id_msg_ref =? AND filename NOT IN ( " + sqlAssetsList.toString()
					+ " ) ";
			Log.e(TAG, ">>SQL-removeUnusedAssetsForNewMessage : " + sql);
			db.execSQL(sql, bindArgs.toArray());
		}
	}

	/**
	 * Collects the asset rows of every asset type of the message
	 * 
	 * @param msg
	 * @return
	 */
	private ContentValues[] getAssetsValues(HiEngageMessage msg) {

		// Rows are appended in a fixed type order (image, audio, video, other) into a single list.
		ArrayList<ContentValues> assetValues2 = new ArrayList<ContentValues>();
		MessageDbHelper.getAssetsValues(msg, assetValues2, TableAssets.AssetType.IMAGE);
		MessageDbHelper.getAssetsValues(msg, assetValues2, TableAssets.AssetType.AUDIO);
		MessageDbHelper.getAssetsValues(msg, assetValues2, TableAssets.AssetType.VIDEO);
		MessageDbHelper.getAssetsValues(msg, assetValues2, TableAssets.AssetType.OTHER);

		return assetValues2.toArray(new ContentValues[0]);
	}

	/**
	 * Delete errors are printed, not thrown, so insert and update go on to re-insert the rows.
	 */
	private void removeAllAssetsForId(String IdMsg) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String whereClause = "id_msg_ref =?";
		String whereArgs[] = { IdMsg };
		try {
			db.delete("assets", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeAllBeaconsForID(String IdMsg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "msg_ref_id =?";
		String whereArgs[] = { IdMsg };
		try {
			db.delete("beaconscode", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The column name goes into the SQL text; only the id is bound.
	 */
	private void removeAllRowsForId(String IdMsg, String table, String msgIdColumn) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = msgIdColumn + " =?";
		String whereArgs[] = { IdMsg };
		try {
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param idMsg
	 *            remote id of hiengage message
	 * @param filename
	 *            local name of the asset
	 * @param remoteUrl
	 *            - url remote file
	 * @return number of updated rows
	 */
	public int updateRemoteUrlForImageWithIdAndName(String idMsg, String filename, String remoteUrl) {
		return updateRemoteUrlForAssetWithIdAndName(idMsg, filename, remoteUrl);
	}

	/**
	 * Matches on filename alone, so every asset row with that name, across all messages, gets the
	 * path, version and timestamp. Returns the number of rows changed.
	 */
	public int updateLocalUriForAssetWithNameAndVersion(String assetName, String localUri, int version) {

		String whereArgs[] = { assetName };
		String currentDatetime = ConstantsUtils.sqlDate(new Date());

		ContentValues cv = new ContentValues();
		cv.put("local_path", localUri);
		cv.put("asset_version", version);
		cv.put("last_update", currentDatetime);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("assets", cv, "filename=? ", whereArgs);
	}

	/**
	 * 
	 * @param assetName
	 * @param localUri
	 * @param remoteUri
	 * @param version
	 * @return number of updated rows
	 */
	public int updateLocalAndRemoteUriForAssetWithNameAndVersion(String assetName, String localUri, String remoteUri, int version) {

		String whereArgs[] = { assetName };
		String currentDatetime = ConstantsUtils.sqlDate(new Date());

		ContentValues cv = new ContentValues();
		// A null uri is not put, so that column keeps its stored value; version and last_update
		// are always written.
		if (localUri != null) {
			cv.put("local_path", localUri);
		}
		if (remoteUri != null) {
			cv.put("remote_path", remoteUri);
		}
		cv.put("asset_version", version);
		cv.put("last_update", currentDatetime);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("assets", cv, "filename=? ", whereArgs);
	}

	/**
	 * Unlike the versioned variants, this leaves asset_version and last_update unchanged.
	 */
	public int updateLocalUriForAssetName(String assetName, String localUri) {
		String whereArgs[] = { assetName };
		ContentValues cv = new ContentValues();
		cv.put("local_path", localUri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("assets", cv, "filename=? ", whereArgs);
	}

	public int updateLocalUriForAssetWithIdAndName(String idMsg, String filename, String localUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The key is the id joined directly to the name, e.g. "m1" and "a.png" give "m1a.png",
		// which must equal the stored ref_plus_filename.
		String whereArgs[] = { idMsg + filename };
		ContentValues cv = new ContentValues();
		cv.put("local_path", localUri);

		String whereClause = "ref_plus_filename=? ";
		return db.update("assets", cv, whereClause, whereArgs);
	}

	public int updateLocalUriForAssetWithIdPlusName(String idMsgPlusFilename, String localUri) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The caller supplies the already joined key.
		String whereArgs[] = { idMsgPlusFilename };
		ContentValues cv = new ContentValues();
		cv.put("local_path", localUri);

		String whereClause = "ref_plus_filename=? ";
		return db.update("assets", cv, whereClause, whereArgs);
	}

	// TODO add version ?
	public int updateRemoteUrlForAssetWithIdAndName(String idMsg, String filename, String remoteUrl) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Only remote_path changes; version and timestamp are left as stored.
		String whereArgs[] = { idMsg + filename };
		ContentValues cv = new ContentValues();
		cv.put("remote_path", remoteUrl);

		String whereClause = "ref_plus_filename=? ";
		return db.update("assets", cv, whereClause, whereArgs);
	}

	/**
	 * Empty method; only marks the start of the generic helpers.
	 */
	private void ____________generic____________() {

	}

	private int bulkIsert(String tableName, ContentValues[] values, int conflictAlgorithm) {
		List<ContentValues> asList = Arrays.asList(values);
		return bulkIsert(tableName, asList, conflictAlgorithm);
	}

	/**
	 * Writes all rows in one transaction and skips null entries. It counts only inserts that
	 * return a positive row id, so rows ignored on conflict (-1) are not counted. If an exception
	 * occurs, setTransactionSuccessful is skipped and the whole batch rolls back, but the count
	 * reached so far is still returned. For example, with [row, null, row] and both rows inserted,
	 * the result is 2.
	 */
	private int bulkIsert(String tableName, Iterable<ContentValues> values, int conflictAlgorithm) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count = 0;
		if (db == null || tableName == null || values == null) {
			return count;
		}

		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				if (cv == null) {
					continue;
				}

				long insertWithOnConflict = db.insertWithOnConflict(tableName, null, cv, conflictAlgorithm);

				if (insertWithOnConflict > 0) {
					count++;
				}
				// Lets other threads waiting on the database proceed between rows without breaking
				// this batch.
				db.yieldIfContendedSafely();
			}
			if (DEBUG) {
				Log.d(TAG, "bulkIsert() Inserted values in bd " + count);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Upsert in one transaction: each row is inserted, and when insertOrThrow throws, the same
	 * values update the row with the same ref_plus_filename.
	 */
	private void bulkAssetsUpdate(ContentValues[] assetValues) {

		List<ContentValues> values = Arrays.asList(assetValues);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = "assets";
		String where = "ref_plus_filename = ?";
		if (db == null || tableName == null || values == null) {
			return;
		}

		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				if (cv == null) {
					continue;
				}
				// insert the asset, or update it when the row already exists
				try {
					long insertWithOnConflict = db.insertOrThrow(tableName, null, cv);
				} catch (Exception e) {

					int update = db.update(tableName, cv, where, new String[] { cv.getAsString("ref_plus_filename") });

				}

				db.yieldIfContendedSafely();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Use when action where message has been displayed to the user
	 * 
	 * @param idMsg
	 * @return true if the message was updated
	 */
	public boolean markMsgVisualized(String idMsg) {

		if (database == null || !database.isOpen()) {
			open();
		}
		SQLiteDatabase db;
		if (this.database.isReadOnly()) {
			db = dbHelper.getWritableDatabase();
		} else {
			db = this.database;
		}

		String[] whereArgs = { idMsg };
		String date = ConstantsUtils.sqlDate(new Date());

		ContentValues cv = new ContentValues();
		cv.put("msg_last_visualized", date);

		int result = db.update("messages_v2", cv, "id = ? ", whereArgs);
		if (result <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Debug only: uses the cached handle and prints the first matching row to standard output.
	 */
	public void debugPrintMsgForId(String idMsg) {
		String rawSql = "SELECT *  FROM messages_v2 WHERE id=? ";
		String args[] = { idMsg };
		Cursor c;
		try {
			c = database.rawQuery(rawSql, args);
			c.moveToNext();
			DatabaseUtils.dumpCursor(c);
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @return number of messages not visualized
	 */
	public int getCountNotViusalizedMsgs(String lang) {
		return getCountNotViusalizedMsgs(false, lang);
	}

	/**
	 * Each non-null filter appends a condition. lang "en", locked false and type null give "... is
	 * null AND language=? AND locked=0" with args ["en"]. Any query error is printed and the
	 * method returns 0.
	 */
	private int getCountQueryCursor(HiEngageMessage.MsgType msgType, Boolean msgLocked, String lang) {
		int count = 0;
		String rawSql = "SELECT COUNT(id)  FROM messages_v2 WHERE msg_last_visualized is null  ";
		String[] args = null;

		if (lang != null) {
			rawSql = rawSql + " AND language=? ";
			args = new String[] { lang };
		}
		if (msgLocked != null) {
			int val = msgLocked ? 1 : 0;
			rawSql = rawSql + " AND  locked=" + val;
		}

		if (msgType != null) {
			rawSql = rawSql + " AND msg_type='" + msgType.name() + "' ";
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(rawSql, args);
			c.moveToFirst();
			count = c.getInt(0);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	public int getCountNotViusalizedMsgs(Boolean msgLocked, String lang) {
		return getCountQueryCursor(null, msgLocked, lang);
	}

	/**
	 * Counting by type is always limited to unlocked messages.
	 */
	public int getCountNotViusalizedMsgsOfType(HiEngageMessage.MsgType msgType, String lang) {
		return getCountQueryCursor(msgType, false, lang);
	}

	/**
	 * Update the date all Beacons
	 * 
	 * @param code_date
	 *            set of code adrress -> date
	 * @return number of updated beacons
	 */
	public int updateBeaconsDates(Set<Entry<String, Long>> code_date) {

		int affectedRows = 0;
		if (!database.isOpen()) {
			open();
		}
		SQLiteDatabase db;
		if (this.database.isReadOnly()) {
			db = dbHelper.getWritableDatabase();
		} else {
			db = this.database;
		}
		try {
			ContentValues cv = new ContentValues();
			db.beginTransaction();
			for (Entry<String, Long> entry : code_date) {
				String beaconCode = entry.getKey();
				Long timeInMillis = entry.getValue();
				cv.put("last_seen_millis", timeInMillis);
				String whereClause = "beacon_code = ? ";
				String[] whereArgs = { beaconCode };
				int returnValue = db.updateWithOnConflict("beaconscode", cv, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
				if (DEBUG)
					Log.d(TAG, " updating " + beaconCode + "  row affected : " + returnValue);
				if (returnValue > 0)
					affectedRows++;
				db.yieldIfContendedSafely();
				cv.clear();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return affectedRows;
	}

	/**
	 * @param date
	 * @return codes of beacons whose last seen time is before date, null if
	 *         none or on error
	 */
	public ArrayList<String> getBeaconsCodesSeenSince(Date date) {
		// The date is compared in epoch milliseconds, the same unit that updateBeaconsDates stores
		// in last_seen_millis.
		long dateInMillis = date.getTime();
		Cursor cursor = null;
		String rawSql = "SELECT beacon_code FROM beaconscode WHERE last_seen_millis < '" + dateInMillis + "' ";
		try {
			cursor = database.rawQuery(rawSql, null);

			// Early returns still pass through finally, so the cursor is closed on every path.
			if (cursor == null || cursor.getCount() < 1) {
				return null;
			}

			ArrayList<String> result = new ArrayList<>(cursor.getCount());

			while (cursor.moveToNext()) {
				result.add(cursor.getString(0));
			}
			return result;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * The dump methods use the cached handle and print every row to standard output through
	 * DatabaseUtils.
	 */
	public void dumpMessagesTable() {
		String rawSql = "SELECT *  FROM messages_v2";
		Cursor cursor = database.rawQuery(rawSql, null);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
	}

	/**
	 * Dump cursor of beacons, used for debug
	 */
	public void dumpBeaconsTable() {
		String rawSql = "SELECT *  FROM beaconscode";
		Cursor cursor = database.rawQuery(rawSql, null);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
	}

	/**
	 * Dump cursor of assets
	 */
	public void dumpAssetsTable() {
		Cursor cursor;
		cursor = database.rawQuery("SELECT * FROM assets", null);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
	}

	
	/**
	 * An empty key logs and returns false. An empty value deletes the key instead of storing an
	 * empty string. Otherwise the row is written with CONFLICT_REPLACE, which overwrites a row
	 * whose key conflicts. The cached handle is reused only when it exists, is open and is
	 * writable.
	 */
	public boolean setSetting(String key, String value) {

		boolean success = false;
		if (TextUtils.isEmpty(key)) {
			Log.e(TAG, "setSetting(String key, String value) : key must be not null and non empty string");
		} else if (TextUtils.isEmpty(value)) {
			success = deleteSetting(key);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("value", value);
			SQLiteDatabase db;
			if (database == null || database.isReadOnly() || !database.isOpen()) {
				db = dbHelper.getWritableDatabase();
			} else {
				db = database;
			}
			long result = db.insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			success = result >= 0;
		}

		return success;
	}

	/**
	 * Returns true when at least one row was removed; an empty key only logs and returns false.
	 */
	public boolean deleteSetting(String key) {

		boolean deleted = false;

		if (TextUtils.isEmpty(key)) {
			Log.e(TAG, "deleteSetting() on empty or null key");
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereClause = "key =?";
			String whereArgs[] = { key };
			int result = db.delete("settings", whereClause, whereArgs);
			deleted = result > 0;
		}
		return deleted;
	}

	/**
	 * Entries are written as given, so an empty value is stored rather than deleting the key as
	 * the single-key setSetting does. Insert failures are not reported to the caller.
	 */
	public void setSetting(Map<String, String> setting) {
		ArrayList<ContentValues> values = new ArrayList<>();
		Set<Entry<String, String>> entrySet = setting.entrySet();
		for (Entry<String, String> entry : entrySet) {
			ContentValues cv = new ContentValues();
			cv.put("key", entry.getKey());
			cv.put("value", entry.getValue());
			values.add(cv);
		}

		bulkIsert("settings", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 
	 * @param asset_name
	 *            assed local path
	 * @return number of deleted assets
	 */
	public int deleteAssetsByLocalPath(String asset_name) {
		int result = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "local_path =?";
		String whereArgs[] = { asset_name };
		result = db.delete("assets", whereClause, whereArgs);
		if (result > 0) {
			Log.e(TAG, "asset with local path " + asset_name + " from " + result + " rows");
		}
		return result;
	}

	
	/**
	 * Collects the distinct local_path values, then deletes each file directly inside folder whose
	 * absolute path is not among them. The match is an exact string comparison, so a file is kept
	 * only when its absolute path is spelled exactly as stored.
	 */
	public void clearAssetFolder(File folder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns = { "local_path" };
		Cursor cursor = db.query(true, "assets", columns, null, null, "local_path", null, "local_path", null); 
		int col_num = cursor.getColumnIndex("local_path");
		HashSet<String> list= new HashSet<>(cursor.getCount());
		while (cursor.moveToNext()) {
			String string = cursor.getString(col_num);
			list.add(string);
		}
		cursor.close();
		
		
		
		File[] listFiles = folder.listFiles();
		for (File file : listFiles) {
			if (!list.contains(file.getAbsolutePath())) {
				try {
					file.delete();
				} catch (Error e) {}
			}
		}
	}

	/**
	 * CONFLICT_REPLACE lets a newer rule_version overwrite a rule already stored under a
	 * conflicting key.
	 */
	public void insertRuleWithName(String ruleId, String ruleText, int remoteVersion) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("rule_id", ruleId);
		cv.put("rule_text", ruleText);
		cv.put("rule_version", remoteVersion);
		db.insertWithOnConflict("rules", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public long getCountAllRows(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return DBUtils.getCountAllRows(db);
	}
	
}
