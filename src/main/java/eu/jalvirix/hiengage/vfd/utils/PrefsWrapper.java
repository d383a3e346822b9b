/*
 * Puts two stores behind one object: set-valued keys go to a PrefsHolderDataSource, and single
 * string settings go to the DbMesgHandler instance, both built from the application context.
 * Static helpers hash passwords and track flags that report true only once.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.utils.SysPrefsHolder;
import eu.jalvirix.hiengage.lib.messages.utils.sysprefholder.PrefsHolderDataSource;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PrefsWrapper {

    private static final boolean DEBUG = false;
    SysPrefsHolder prefsHolder;
    private PrefsHolderDataSource arrayPrefsHolder;
    private DbMesgHandler dbh;
    /**
     * Process-wide cache of flags already reported true. It starts empty after each restart, and
     * from then on the stored setting decides.
     */
    private static Set<String> oneTimeTrueFlags;

    public PrefsWrapper(Context cntx) {

        arrayPrefsHolder = new PrefsHolderDataSource(cntx.getApplicationContext());
        dbh = DbMesgHandler.getInstance(cntx.getApplicationContext());
    }

    /**
     * After release the instance can't be used again, because every other instance method
     * dereferences these now-null fields.
     */
    public void release() {

        arrayPrefsHolder = null;
        dbh = null;
    }

    public void saveSet(String k, Collection<String> s) {
        arrayPrefsHolder.putStringSet(k, s);
    }

    public void addStringToSet(String k, String v) {
        arrayPrefsHolder.addStringToSet(k, v);
    }

    public Set<String> loadSet(String k, Set<String> def) {
        return arrayPrefsHolder.getStringSet(k, def);
    }

    public boolean deleteStringFromSet(String k, String v) {
        return arrayPrefsHolder.deleteStringFromSet(k, v);
    }


    public boolean save(String k, String v) {
        // Null is stored as the empty string, so setSetting is never given null.
        v = v == null ? "" : v;
        return dbh.setSetting(k, v);

    }

    public boolean set(String k, String v) {
        return save(k, v);
    }

    public String load(String k) {
        return dbh.getSettings(k);
    }

    public String get(String k) {
        return load(k);
    }

    /**
     * What is stored in place of a password: its SHA-256 in hex, so the password itself is never
     * kept. Null stays null.
     */
    public static String passwordHash(String password) {
        if (password == null) return null;
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            // %064x zero-pads to 64 hex digits. BigInteger drops leading zero bytes, so a digest
            // starting with 0x00 would otherwise print shorter.
            return String.format("%064x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isFirtTimeForFlag(Context cntx, String flag) {
        boolean out = false;
        if (oneTimeTrueFlags == null) {
            oneTimeTrueFlags = new HashSet<String>();
        }
        // The result is true only when neither this cache nor the stored setting has the flag. For
        // a fresh key "intro", the first call writes it and returns true. The next call hits the
        // cache and returns false. After a restart, the stored value makes it false.
        if (!oneTimeTrueFlags.contains(flag)) {
            DbMesgHandler dbh = DbMesgHandler.getInstance(cntx);
            String flag_content_string = dbh.getSettings(flag);
            if (flag_content_string == null) {
                dbh.setSetting(flag, flag);
                oneTimeTrueFlags.add(flag);
                out = true;
            }

        }

        return out;
    }
}
