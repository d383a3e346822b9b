/*
 * Gathers the constant keys and codes shared through the app's preferences: three integer
 * navigation menu modes, user-profile keys, login and first-time flags, and the two sign-up mode
 * strings that the SignupMode annotation restricts values to.
 */
package eu.jalvirix.hiengage.vfd.globals;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains the String codes used in the applications' preferences
 *
 */
public final class PreferenceTags {
	/**
	 * 	Navigation menu mode: standard
	 */
	public static final int NAVIGATION_MODE_STANDARD = 0;
	/**
	 * 	Navigation menu mode: list
	 */
	public static final int NAVIGATION_MODE_LIST = 1;
	/**
	 * 	Navigation menu mode: tabbed
	 */
	public static final int NAVIGATION_MODE_TABS = 2;
	public static final String USER_MAIL = "eu.jalvirix.hiengage.vfd.userinfo.mail";
	public static final String USER_PASSWD = "eu.jalvirix.hiengage.vfd.userinfo.password";
	public static final String USER_NAME = "eu.jalvirix.hiengage.vfd.userinfo.name";
	public static final String USER_SURNAME = "eu.jalvirix.hiengage.vfd.userinfo.surname";
	public static final String USER_PROFILE_IMAGE = "eu.jalvirix.hiengage.vfd.userinfo.profile_image";
	public static final String USER_NATION = "eu.jalvirix.hiengage.vfd.userinfo.nationality";
	public static final String USER_INTERESTS = "eu.jalvirix.hiengage.vfd.userinfo.interests";
    public static final String LANGUAGE_APP_SELECTED = "eu.jalvirix.hiengage.vfd.userinfo.app_lang";
	/**
	 * The user-info keys above repeat this prefix as literals instead of using it, so editing it
	 * changes only keys built from it, such as the message description tag.
	 */
	private final static String PREFIX = "eu.jalvirix.hiengage.vfd.userinfo.";
	public static String FLAG_LOGGED_IN = "Login_flag_loggedIn";
	public static final String SIGNUP_WITH_FACEBOOK = "FACEBOOK_LOGIN";
	public static final String SIGNUP_WITH_MAIL ="MAIL_LOGIN";
	public static final String FIRST_TIME_INAPP_SCREEN = "FIRST_TIME_INAPP_SCREEN"; //key to indentify first time opening the inapp screen
	public static final String MESSAGE_DESCRIPTION_TextWithFontsAndSize_TAG = PREFIX+"MESSAGE_DESCRIPTION_TextWithFontsAndSize_TAG";
	/**
	 * These first-time keys carry no prefix, unlike the user-info keys.
	 */
	public final static String FIRST_TIME_EXPERIENCE="first_time_experience";
	public final static String FIRST_TIME_TIME_SELECT_MUSEUM="FIRST_TIME_TIME_SELECT_MUSEUM";
	public static final String MUSEO_EXPERIENCE_SHORT_TOUR="museo_experience_short_tour";


	/**
	 * A String marked with SignupMode is checked by lint to hold one of these two constants; with
	 * source retention it leaves nothing at runtime.
	 */
	@StringDef({SIGNUP_WITH_FACEBOOK,SIGNUP_WITH_MAIL})
	@Retention(RetentionPolicy.SOURCE)
	public @interface SignupMode {}


}
