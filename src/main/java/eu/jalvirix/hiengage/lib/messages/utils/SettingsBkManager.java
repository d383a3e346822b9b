/*
 * Copies the settings map from DbMesgHandler into a SharedPreferences file as one JSON string, and
 * writes it back into the database on restore.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;

import java.util.Map;

public class SettingsBkManager {
    
    private static final String PREFS_FILE_NAME = "eu.jalvirix.hiengage.lib.messages.utils.SettingsBackup"; 
    private static final String PREFS_KEY = PREFS_FILE_NAME + ".All"; 
    
    
    /**
     * Save the current settings in the DB in a shared preference
     */
    @Deprecated
    public static void backupSettings( Context cntx, DbMesgHandler dbh ) {
        Map <String, String> mapSettings = dbh . getSettings();
        // Serialized as JSON so the whole map fits into a single string entry.
        String jsonString = new Gson().toJson( mapSettings, Map.class );
        
        SharedPreferences pref = cntx.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_MULTI_PROCESS );
        
        Editor edit = pref.edit();
        edit . putString( PREFS_KEY, jsonString ) ;
        
        // commit writes synchronously before returning.
        edit. commit();
    
    }
    

    /**
     * Restore the settings from the shared preference, if any.
     */
    @Deprecated
    public static void restoreSettings( Context cntx, DbMesgHandler dbh ) {
        SharedPreferences pref = cntx.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_MULTI_PROCESS );
        String result = pref . getString( PREFS_KEY , "" );
        // With no saved backup, the default empty string is parsed. Settings are written back only
        // when Gson yields a non-null map.
        Map <String, String> restoredValues = new Gson().fromJson( result, Map.class);
        
        if ( restoredValues != null ) {
            dbh . setSettings( restoredValues );
        }
    }
}
