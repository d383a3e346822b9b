/*
 * Stores user account details under fixed preference keys through PrefsWrapper, with the password
 * hashed by PrefsWrapper.passwordHash before it is written. Each method opens a PrefsWrapper, sets
 * its values and then releases it. delete reuses the full save with every argument null.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;

/**
 * Utility class to wrap FB related prefs.
 */
public class FBPrefsWrapper {

    public static void save(Context cntx, String name, String passwd, String mail, String nationality, String path_PIC) {
        PrefsWrapper pw = new PrefsWrapper(cntx);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.name", name);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.password", PrefsWrapper.passwordHash(passwd));
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.mail", mail);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.nationality", nationality);
        // a new picture is saved only if none is set yet; null clears it
        if (path_PIC != null) {
            // A stored path shorter than 8 characters counts as no image. So a 7-character value
            // is replaced, while a path of 8 or more characters is kept.
            String old_picturePath = pw.get("eu.jalvirix.hiengage.vfd.userinfo.profile_image");
            //image not set
            if (old_picturePath == null || old_picturePath.length() < 8) {
                pw.set("eu.jalvirix.hiengage.vfd.userinfo.profile_image", path_PIC);
            }
        } else {
            pw.set("eu.jalvirix.hiengage.vfd.userinfo.profile_image", path_PIC);
        }
        pw.release();
    }

    public static void save(Context cntx, String mail, String password) {
        PrefsWrapper pw = new PrefsWrapper(cntx);
        // Only password and mail change here. Name, nationality and picture keep whatever is
        // stored.
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.password", PrefsWrapper.passwordHash(password));
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.mail", mail);
        pw.release();
    }

    public static void delete(Context cntx) {
        // Passes null for every field, so each key, the picture included, is set to null. The
        // password key receives whatever passwordHash returns for null.
        save(cntx, null, null, null, null, null);
    }


}
