/*
 * Stores and reads one set of cluster names in the SQLite-backed PrefsHolderDataSource under a
 * single fixed key.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.utils.sysprefholder.PrefsHolderDataSource;

import java.util.HashSet;
import java.util.Set;

public class MsgSysPrefsHolder {
    private static final String CLUSTERS = "eu.jalvirix.hiengage.lib.messages.utils.CLUSTERS" ;

    /**
     * Replaces the whole stored set. Passing null leaves the set unchanged because putStringSet
     * rejects null.
     */
    public static void setClusterss( Context cntx , Set <String> strings ){
        PrefsHolderDataSource prefsHolderDataSource = new PrefsHolderDataSource(cntx);
        prefsHolderDataSource.putStringSet(CLUSTERS,strings);
    }

    public static Set <String> getClusters( Context cntx ){
        PrefsHolderDataSource prefsHolderDataSource = new PrefsHolderDataSource(cntx);
        // Returns a fresh empty set when nothing has been stored.
        return prefsHolderDataSource.getStringSet( CLUSTERS , new HashSet <String> () );
    }


}
