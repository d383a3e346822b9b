/*
 * Thin wrappers over Android SharedPreferences for booleans and strings. putBool, getBool,
 * putString and getString each use a preferences file named after the key and store the value
 * under that same key. The Default variants use the application's default preferences file
 * instead. A value written by one family can only be read back by its matching getter.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SysPrefsHolder {
    public static final String UNLOCK_ALL_MSGS = "eu.jalvirix.hiengage.lib.messages.utils.UNLOCK_ALL_MSGS" ;
    public static final String LOCKED_MSGS_ID = "eu.jalvirix.hiengage.lib.messages.utils.LOCKED_MSGS_ID" ;
    /**
     * Mode passed when opening every per-key preferences file.
     */
    public static final int MODE = Context.MODE_MULTI_PROCESS;


    private static void _______________GENERIC__________() {
    }

    /**
     * commit writes synchronously and its success flag is ignored. A null value throws when it is
     * unboxed.
     */
    public static void putBool(Context cntx, String prefName, Boolean value) {
        SharedPreferences prefs = cntx.getSharedPreferences(prefName, MODE);
        Editor prefsEditor = prefs.edit() ;
        prefsEditor.putBoolean(prefName, value);
        prefsEditor.commit();
        return;
    }

    /**
     * Writes to the default preferences file, so only getBoolFromDefault sees this value.
     */
    public static void putBoolInDefault(Context cntx, String prefName, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        Editor prefsEditor = prefs.edit() ;
        prefsEditor.putBoolean(prefName, value);
        prefsEditor.commit();
        return;
    }

    public static boolean getBoolFromDefault(Context cntx, String propertyName,
                                             Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(cntx).getBoolean(propertyName, defaultValue);
    }
    /**
     * Reads from the file named after propertyName, matching putBool. A null defaultValue throws
     * when it is unboxed.
     */
    public static boolean getBool(Context cntx, String propertyName, Boolean defaultValue) {
        SharedPreferences prefs = cntx.getSharedPreferences(propertyName, MODE);
        return prefs.getBoolean(propertyName, defaultValue);
    }
    public static void putString(Context cntx, String prefName, String value) {
        SharedPreferences prefs = cntx.getSharedPreferences(prefName, MODE);
        Editor prefsEditor = prefs.edit() ;
        prefsEditor.putString(prefName , value);
        prefsEditor.commit();
        return;
    }
    /**
     * Pairs with putString by reading the per-key file. defValue is returned when that key was
     * never written.
     */
    public static String getString(Context cntx, String propertyName, String defValue ) {
        SharedPreferences prefs = cntx.getSharedPreferences(propertyName, MODE);
        return prefs.getString(propertyName, defValue);
    }

    private static void ____________Specific__________() {
    }

}
