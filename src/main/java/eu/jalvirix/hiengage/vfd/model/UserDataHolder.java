/*
 * Stores a user's registration details in preferences through PrefsWrapper, under fixed keys in
 * the app's namespace. The password is passed through PrefsWrapper.passwordHash before it is
 * written, and release is called after the last set.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.content.Context;

import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

public class UserDataHolder {

    public static void saveUserInfo(Context cntx, String name, String surname, String mail, String password, String nationality){
        PrefsWrapper pw = new PrefsWrapper(cntx);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.name", name);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.surname", surname);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.mail", mail);
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.password", PrefsWrapper.passwordHash(password));
        pw.set("eu.jalvirix.hiengage.vfd.userinfo.nationality", nationality);
        pw.release();
    }
}
