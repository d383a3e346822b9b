/*
 * Stores event metadata in SQLite and answers queries about it: which message ids match a place
 * and topic filter, a language, and a day or date range, and when an event next occurs. One shared
 * instance, built from the application context, caches a database handle that openWritable and
 * openReadable swap as needed. insert spreads one event over the events, time-slot, location and
 * topic tables, and the queries join them back together. A key/value settings table holds the
 * language; it is read once at construction and used by the short getMsgId. Filter carries place
 * and topic sets and persists them in shared preferences under a per-caller tag.
 */
package eu.jalvirix.hiengage.vfd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.utils.DBUtils;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventHandler {

	private static final boolean DEBUG=false;
	private static EventHandler mInstance; 
	/**
	 * Guards lazy creation in getInstance so that concurrent first calls build only one instance.
	 */
	private static final Object mLock = new Object();
	private EventsSQLiteOpenHelper dbHelper;
	private Context cntx;
	private SQLiteDatabase _database;
	SimpleDateFormat sqlite_date_format, sqlite_time_format;
	private final static String TAG = "EventHandler";
	private final static String LANG_TAG="eu.jalvirix.hiengage.vfd.db.eventhandler.language";
	/**
	 * Permanent events sort as '1' and all others as '0', so ascending order puts permanent events
	 * after dated ones.
	 */
	private final static String SORT_BY_PEMAMENT=" CASE WHEN duration_string = 'permanent' THEN '1' ELSE '0' END ASC ";
	private String language=null;
	
	public static EventHandler getInstance(Context context) {
		synchronized (mLock) {
			if (mInstance == null) {
				// The application context is stored instead of the caller's, so the singleton does
				// not keep an activity alive.
				mInstance = new EventHandler(context.getApplicationContext());
			}
			return mInstance;
		}
	}

	private EventHandler(Context context) {
		cntx = context;
		dbHelper = new EventsSQLiteOpenHelper(context);
		sqlite_time_format=new SimpleDateFormat("HH:mm",Locale.ENGLISH);
		sqlite_date_format=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		// Null when no language row exists; queries through the short getMsgId then apply no
		// language condition.
		language=getSettings(LANG_TAG);
	}

	/** get the language set this application (in order to correctly display messages)
	 * @return String[2] language, or null if it is not set
	 */
	public String getLanguage(){ return language;}
	
	/** set the language for this application 
	 * @param _language String[2] languge, null to disable language switch
	 */
	public void setLanguage(String _language){
		language=_language;
		// A null or empty language makes setSetting delete the row instead of storing it.
		setSetting(LANG_TAG, language);
	}

	private SQLiteDatabase openWritable() {
		// Reuses the cached handle unless it is missing or read-only, in which case a writable one
		// replaces it.
		if (_database == null || _database.isReadOnly()) {
			_database = dbHelper.getWritableDatabase();
		}
		return _database;
	}

	private SQLiteDatabase openReadable() {
		// Fetches a readable handle whenever the cached one is missing or writable, so alternating
		// reads and writes replace the cached handle each time.
		if (_database == null || !_database.isReadOnly()) {
			_database = dbHelper.getReadableDatabase();
		}
		return _database;
	}

	public void insert(HiEngageMetadataEvent event) {
		if (event == null) return;
		
		SQLiteDatabase db = openWritable();
		// The event row goes in first; the slot, location and topic rows refer to it by msg_id.
		TableEvents.insertRow(db, 
				event.msg_id, 	event.start_date, 		event.end_date, 		event.event_duration,
				event.language);
		
		//both EventTimeSlots & EventMapTimeSlots are initialized at the same time
		Map<Integer,Collection<HiEngageMetadataEvent.DayTime>> dt= null;
		try {
			dt = event.opening_days.getOpeningDays();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(dt!= null)
			for(Integer day : dt.keySet()){
				Collection<HiEngageMetadataEvent.DayTime> c=dt.get(day);
				// One row per day and slot pair: two days with two slots each give four rows.
				for(HiEngageMetadataEvent.DayTime time : c) {
					TableEventTimeSlots.insertRow(db, event.msg_id, 	day,time.start_time, time.end_time);
				}
			}
		for( String location : event.getLocations())
			TableEventLocation.insertRaw(db, event.msg_id, location);
		
		for(String topics : event.getTopics())
			TableEventTopics.insertRaw(db, event.msg_id, topics);
		
	}

	public List<String> getMsgId(@Nullable Filter filter,@Nullable Date date_start,@Nullable Date date_end,int limit){ 
		// Uses the language stored on this instance, which may be null.
		return getMsgId(filter, date_start, date_end, limit,language);
	}
	/** get list of msg_id that match filter (place & topic ), date_start, date_end
	 * notethat date_end will NOT automatically be taken into consideration if date_start has a value and vice versa 
	 * @param filter  filter, null for no filter
	 * @param date_start start date ( inclusive), null for no limit
	 * @param date_end end date (inclusive), null for no limit
	 * @param limit  maximum number of hit,0 for no limit
	 * @return list of msg_id matching query, permanent events last, then ordered by date_start.
	 */
	public List<String> getMsgId(@Nullable Filter filter,@Nullable Date date_start,@Nullable Date date_end,int limit,String language){

		String[] cols ={ "message_id"};
		List<String> args = new ArrayList<>();
		// The builder appends values to args in the same order it writes ? markers, so the array
		// passed to rawQuery lines up with them.
		String sql = getSQLForMsgIdByLocation(cols,filter,date_start,date_end,limit,language,args);
		Cursor c= openReadable().rawQuery(sql,args.toArray(new String[args.size()]));
		return DBUtils.sigleColumQuery(c,"message_id");
	}

	private String getSQLForMsgIdByLocation(String[] cols,@Nullable Filter filter,@Nullable Date date_start,@Nullable Date date_end,int limit,String language,List<String> args){ 
		StringBuilder fromString=new StringBuilder(" events ");
		// An always-true start, so every later condition can be appended as " AND ...".
		StringBuilder whereString=new StringBuilder(" 1 ");  // to ease concatenation of strings with AND
		if(language!= null){
			String tmp = " AND language="+DatabaseUtils.sqlEscapeString(language)+" ";
			whereString.append(tmp);
		}
		
		// build query to filter by location or by topic or location+topic
		if(filter != null){
			if( filter.places !=null && filter.places.size()>0 ){
				// A natural join matches tables on their same-named columns, so an event with
				// several matching places yields several rows; the DISTINCT query built at the end
				// collapses them.
				fromString.append(" natural join location as loc ");
				String tmp= " AND location IN ("+ convertToCommaDelimitedString(filter.places)+")" ;
				whereString.append(tmp);
			}
			if(filter.topics != null && filter.topics.size()>0){
				fromString.append(" natural join topics as tpk  ");
				String tmp = " AND topic IN ("+ convertToCommaDelimitedString(filter.topics)+")";
				whereString.append(tmp);
			}
		}

		// filter on dates
		if( !(date_start== null && date_end== null) ){
			SimpleDateFormat sid=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
			// A missing start becomes one millisecond after the epoch, leaving the range open
			// below.
			if(date_start== null) date_start= new Date( 1);
			if(date_end== null) date_end= new Date(2038,1,1);

			// Equal dates search a single day: the event must span that day and have a time slot
			// whose day_of_week equals SQLite's %w, which is 0 for Sunday through 6 for Saturday.
			if(date_start.equals(date_end)){ // search in single day
				String date_string = sid.format(date_start);
				String from = " natural join time_slots  natural join events_time_slots_map ";
				fromString.append(from);
				String between = " AND '"+date_string+"' BETWEEN startDate AND endDate AND  day_of_week= strftime('%w','"+date_string+"')"; 
				whereString.append(between);
			} else{ // date range
				String between = " BETWEEN '"+sid.format(date_start)  +"' AND  '"+ sid.format(date_end)+"' ";
				// An event matches a range if it starts inside it, ends inside it, or starts
				// before and ends after it; the last case uses the two ? markers, bound to start
				// and end in that order below.
				String tmp = " AND  ( (  startDate"+between+" ) OR ( endDate"+between+" ) OR ( startDate <= ? AND endDate >= ? ) )";
				args.add(sid.format(date_start));
				args.add(sid.format(date_end));
				whereString.append(tmp);
			}
		} 	
		String limit_string=null;
		// A zero or negative limit leaves the query without a LIMIT clause.
		if(limit>0) limit_string=String.valueOf(limit);

		// The true argument makes the query SELECT DISTINCT; rows sort with permanent events last,
		// then by startDate.
		String sql = SQLiteQueryBuilder.buildQueryString(true,fromString.toString(),cols, whereString.toString(),null,null,SORT_BY_PEMAMENT+" , startDate",limit_string);
		return sql;
	}

	public Set<String> getTopics(){
		return TableEventTopics.getTopics(openReadable());
	}
	
	public Set<String> getLocations(){
		return TableEventLocation.getLocations(openReadable());
	}

	public Set<String> ZmsgIDFromTopicList(Collection<String> topics){
		return TableEventTopics.msgIDFromTopicList(openReadable(),topics);
	}

	static public class Filter{
		public Set<String> places,topics; 

		private static final String prefs_tag="eu.jalvirix.hiengage.vfd.db.FILTER";
		public Filter(String _place) {
			// The singleton set cannot be modified; topics stay null, which the query builder
			// treats as no topic filter.
			places = Collections.singleton(_place);
			topics = null;
		}

		public Filter(String[] _places, String[] _topics) {
			// Duplicates collapse into the sets; a null array makes Arrays.asList throw
			// NullPointerException.
			places = new HashSet<String>(Arrays.asList(_places));
			topics = new HashSet<String>(Arrays.asList(_topics));
		}
		
		public Filter(Set<String> _places, Set<String> _topics){
			places= _places; topics= _topics;
		}

		public static Filter load(Context cntx,String tag){
			
			PrefsWrapper prefs = new PrefsWrapper(cntx);
			String s = prefs_tag+tag;
			// The keys are prefs_tag + tag + "location" or "topic", the same keys save writes;
			// missing values give empty sets, which the query builder treats as no filter.
			Set<String>currentLocationState = prefs.loadSet(s+"location",new HashSet<String>());
			Set<String> currentopicState =prefs.loadSet(s+"topic",new HashSet<String>());
			prefs.release();
			return new Filter(currentLocationState, currentopicState);
		}
		/** save current filter into shared preference
		 * @param cntx app context member
		 * @param tag name (tag) of set of parameters
		 */
		public void save(Context cntx,String tag){

			PrefsWrapper prefs = new PrefsWrapper(cntx);
			String s = prefs_tag+tag;
			prefs.saveSet(s+"location", places);
			prefs.saveSet(s+"topic", topics);
			prefs.release();
		}
	}

	public String dumpCursor(Cursor c ){
		// Returns null for a null or empty cursor; in every non-null case the cursor is closed
		// before the method returns.
		if(c==null || c.getCount()<1){
			if(c!=null) c.close();
			return null;
		}
		StringBuilder sb= new StringBuilder();
		int cols=c.getColumnCount();
		while(c.moveToNext()){
			// Each row becomes its column values separated by " | ", one row per line.
			for(int i=0; i<cols;i++)
				sb.append(c.getString(i)).append(" | ");
			sb.append("\n");
		}
		sb.append("\n\n\n");
		c.close();
		return sb.toString();
	}

	public void dump(String tableName){
		final String sqo="DUMPING "+tableName+ "------------------\n\n";
		Log.e(TAG,sqo);
		String sql ="SELECT * FROM "+tableName;
		Cursor c= openReadable().rawQuery(sql, null);
		// The rows go to the log through DatabaseUtils; nothing is returned.
		DatabaseUtils.dumpCursor(c);
		c.close();
	}

	private static String convertToCommaDelimitedString(Collection<String> stringArray) {
		StringBuilder sb = new StringBuilder();
		for (String n : stringArray) {
			if( sb.length()>0 ) sb.append(',');
			// Each value is quoted and escaped, so {"a","b"} yields 'a','b'; an empty collection
			// yields an empty string, which the callers avoid by checking the size first.
			sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(n))) ;
		}
		return sb.toString();
	}

	public Date getNextEventOccurence(String msg_id, Date now){
		if(now==null) now= new Date();
		sqlite_time_format.format(now);
		String date_string= sqlite_date_format.format(now);


		// For each slot this takes the later of today and the event's start date plus time, then
		// SQLite's 'weekday N' modifier moves it forward to the next day with that weekday, or
		// keeps it if it already is one; a slot with day_of_week 3 seen on a Monday lands on that
		// week's Wednesday.
		String that_day_date="datetime(max('"+date_string+"', startDate || ' ' || time_start  ),'weekday ' || day_of_week) as my_date";

		String[] cols={"time_start",that_day_date};
		StringBuilder where=new StringBuilder();
		String from ="events natural join time_slots  natural join events_time_slots_map ";
		String msg_id_q="message_id=?";
		// Only events whose endDate is after today are considered.
		String not_finisshed= "endDate > date('"+date_string+"')";
		where.append(msg_id_q).append(" AND ").append(not_finisshed);
		// Sorted by candidate date and then start time, with limit 1, so the single row is the
		// earliest upcoming slot.
		String sqb =SQLiteQueryBuilder.buildQueryString(true,from, cols, where.toString(), null, null, "my_date, time_start" ,"1");

		Date out=null;
		try {
			SQLiteDatabase db= openReadable();
			Cursor c= db.rawQuery(sqb,new String[] {msg_id});
			// No matching slot gives null.
			if(c.getCount()<1){
				c.close();
				out= null;
			} else {
				c.moveToFirst();
				String ora=c.getString(c.getColumnIndex("time_start"));
				String ladata=c.getString(c.getColumnIndex("my_date"));
				c.close();
				SimpleDateFormat  full_date= new SimpleDateFormat("yyyy-MM-ddHH:mm");
				// The first ten characters of my_date are its yyyy-MM-dd part, which joined with
				// time_start fits the pattern; any query or parse failure leaves out null.
				out=full_date.parse(ladata.substring(0, 10)+ora);
			}
		} catch (Exception e){
		}

		return out;
	}
	
	public boolean setSetting(String key, String value){
		boolean ok=false;
		// A null or empty key is logged and returns false without touching the database.
		if(TextUtils.isEmpty(key)){
			Log.e(TAG,"setSetting(String key, String value) : key must be not null and non empty string");
		}else {
			if(TextUtils.isEmpty(value))
				ok=deleteSetting(key);
			else{
				ContentValues cv = new ContentValues();
				cv.put("key",key);
				cv.put("value",value);
				SQLiteDatabase db;
				// Reuses the cached handle only if it is open and writable.
				if(_database != null && !_database.isReadOnly() && _database.isOpen())	db=_database;
				else db = dbHelper.getWritableDatabase() ;
				// CONFLICT_REPLACE replaces a conflicting existing row instead of failing; insert
				// returns -1 on error, so ok is true only when a row was stored.
				long row = db.insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE );
				if(row>=0) ok=true;
			}
		}
		return ok;
	}
	
	public boolean deleteSetting(String key){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    String whereClause = "key =?";
	    String[] whereArgs = new String[] {key};
	    int delete= db.delete("settings", whereClause, whereArgs);
	    // True only if at least one row was deleted.
	    return delete>0;
	}

	public String  getSettings(String key){
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		 String[] columns =new String[] {"key", "value"}; 
		 String whereClause = "key =?"; 
		 String[] whereArgs = new String[] {key};
		 String orderBy = null;
		 String groupBy = null; String having=null;
         Cursor cursor = db.query("settings",columns, whereClause, whereArgs, groupBy, having, orderBy);
         String out=null;
		// Takes the value of the first matching row, or null when there is none; the cursor is
		// closed in both cases.
		if( cursor!=null && cursor.getCount()>=1){
			cursor.moveToFirst();
			out= cursor.getString(cursor.getColumnIndex("value"));
		} 
		if(cursor!=null) cursor.close();
		 return out;
	}
}
