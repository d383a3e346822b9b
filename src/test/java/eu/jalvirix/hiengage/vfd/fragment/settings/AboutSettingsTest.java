/*
 * Drives the main activity through Robolectric the way a user would, then reads back what the
 * screen, the shared preferences, the stub server's user records and the message database hold. It
 * covers menu sections, settings rows, the profile form and beacon signals. Each test starts
 * through AppHost.start under the AppHost.process rule. Most steps are followed by AppHost.idle so
 * that posted work and fragment transactions run before anything is read. Helpers seed a mail
 * login with a matching server user, open a settings row by its fragment tag, drive the password
 * form, check ACTION_VIEW intents, and poll a condition for up to 100 idle rounds when work ends
 * later than one idle.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.Session;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.aboutveneranda.AboutHomeFragment;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.globals.PreferenceTags;
import eu.jalvirix.hiengage.vfd.utils.FBPrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** About, adotta, credits, tickets and settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    @Rule
    public final TestRule process = AppHost.process();

    /**
     * The same mail keys the server user in StubServer.users and the stored login, so lookups by
     * it find what storeLogin put in.
     */
    private static final String MAIL = "ann@example.org";

    @Test
    public void aboutShowsTheSyncedMessagesAndTheServiceSpires() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_ABOUT);
        AppHost.idle();
        // The section list is reached through two fragment managers: the activity's "about"
        // fragment, then its child tagged "AboutHomeFragment". The test reuses this one ListView
        // for all three row clicks, across the back presses between them.
        ListView sections = ((AboutHomeFragment) a.getSupportFragmentManager().findFragmentByTag("about")
                .getChildFragmentManager().findFragmentByTag("AboutHomeFragment")).getListView();

        // A null view with a matching position and id is enough for performItemClick to reach the
        // list's item click listener; row 0 opens the about text.
        sections.performItemClick(null, 0, 0);
        AppHost.idle();
        assertTrue(AppHost.texts(a).containsAll(Arrays.asList("About us", "Text: About us")));
        // The "more" button must start a browser intent; assertView takes the next started
        // activity, so each check uses up exactly one intent.
        a.findViewById(R.id.location_poi_detail_extra_bar_btn_more).performClick();
        assertView(a, "https://www.site-one.example/en/about");
        // Back returns to the section list before the next row is clicked.
        a.onBackPressed();
        AppHost.idle();

        sections.performItemClick(null, 1, 1);
        // Row 1's pager is filled later than a single idle, so waitForSpires polls for it; its
        // adapter holds three pages.
        ViewPager spires = waitForSpires(a);
        assertEquals(3, spires.getAdapter().getCount());
        assertTrue(AppHost.texts(a).containsAll(Arrays.asList("Adopt a spire", "Text: Adopt a spire", "Spire 1", "30 donors")));
        a.findViewById(R.id.location_poi_detail_extra_bar_btn_more).performClick();
        assertView(a, "https://portal.site-one.example/en/spires");
        // The donate button on the same screen starts a second view intent, checked in the order
        // the clicks started them.
        a.findViewById(R.id.location_poi_detail_extra_bar_btn_dona_ora).performClick();
        assertView(a, "https://portal.site-one.example/en/give");
        a.onBackPressed();
        AppHost.idle();

        // Row 2 shows the archive text.
        sections.performItemClick(null, 2, 2);
        AppHost.idle();
        assertTrue(AppHost.texts(a).contains("Text: Archive"));
    }

    @Test
    public void menuOpensTickets() throws Exception {
        MainActivityVFD a = AppHost.start();
        // Tickets opens as a link rather than a screen, so the started intent is checked right
        // after the menu call, with no idle.
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_TICKETS);
        assertView(a, "https://tickets.site-one.example/en");
    }

    @Test
    public void editProfileKeepsNameAndPictureAndChangesThePasswordOnTheServer() throws Exception {
        MainActivityVFD a = AppHost.start();
        // Seeds a logged-in mail user whose server password is secret1; the password changes below
        // test against that value.
        storeLogin(a, "secret1");
        a.findViewById(R.id.settings_profile_name_edit).performClick(); // the left menu's profile button: menu 224
        AppHost.idle();
        View account = a.getSupportFragmentManager().findFragmentByTag("editProfile").getView();
        // The mail field is filled from the stored login.
        assertEquals(MAIL, ((EditText) account.findViewById(R.id.settings_profile_mail)).getText().toString());

        // Two clicks on the same button frame the text change. Only after the second click is the
        // new name found in preferences and in the activity's view with that id.
        account.findViewById(R.id.settings_profile_name_edit).performClick();
        ((EditText) account.findViewById(R.id.settings_profile_name)).setText("Ann");
        account.findViewById(R.id.settings_profile_name_edit).performClick();
        assertEquals("Ann", new PrefsWrapper(a).get(PreferenceTags.USER_NAME));
        assertEquals("Ann", ((TextView) a.findViewById(R.id.settings_profile_name)).getText().toString());

        // The image button starts a pick-for-result intent. receiveResult answers it with a
        // content URI, and that URI string becomes the profile image preference.
        account.findViewById(R.id.setting_edit_account_image_btn).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("content://media/external/images/media/7", new PrefsWrapper(a).get(PreferenceTags.USER_PROFILE_IMAGE));

        // The first change uses the right old password, so the ok message shows, the server record
        // holds secret2 and the stored hash is updated.
        AlertDialog ok = changePassword(account, "secret1", "secret2", null);
        assertEquals(a.getString(R.string.service_password_change_ok), shadowOf(ok).getMessage());
        assertEquals("secret2", StubServer.users.get(MAIL).password);
        // the app keeps only the new password's hash
        assertEquals(PrefsWrapper.passwordHash("secret2"), new PrefsWrapper(a).get(PreferenceTags.USER_PASSWD));

        // secret1 is no longer the old password, so the wrong-pass message shows. Passing the
        // previous dialog lets changePassword wait for a new one.
        AlertDialog wrong = changePassword(account, "secret1", "secret3", ok);
        assertEquals(a.getString(R.string.service_password_change_error_wrong_pass), shadowOf(wrong).getMessage());
        // With the current password secret2, the change goes through and the server holds secret3.
        AlertDialog again = changePassword(account, "secret2", "secret3", wrong);
        assertEquals(a.getString(R.string.service_password_change_ok), shadowOf(again).getMessage());
        assertEquals("secret3", StubServer.users.get(MAIL).password);
    }

    @Test
    public void savedInterestsReachTheServersUserRecord() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The save needs a logged-in user so that it reaches the server record keyed by MAIL.
        storeLogin(a, "secret1");
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        View interests = openSettingsRow(a, R.id.settings_main_edit_interests);
        ListView list = (ListView) interests.findViewById(R.id.vnd_login_signup_interests_list);
        // getChildCount counts only the rows currently laid out, so the two labels must be among
        // the visible rows to be ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.getText().toString().equals("Music") || row.getText().toString().equals("Exhibitions")) row.performClick();
        }
        // The server record's prefs stays null until the upload lands, so waitFor polls for it.
        interests.findViewById(R.id.settings_interests_btn_save).performClick();
        waitFor(() -> StubServer.users.get(MAIL).prefs != null);
        // The server receives codes rather than labels, comma-joined ("Music" as music,
        // "Exhibitions" as expo); locally the same codes are kept as a set.
        assertEquals("music,expo", StubServer.users.get(MAIL).prefs);
        assertEquals(new HashSet<>(Arrays.asList("music", "expo")),
                new PrefsWrapper(a).loadSet(PreferenceTags.USER_INTERESTS, null));
    }

    @Test
    public void settingsRowsShowTermsPrivacyAndOpenFeedbackRateAndContentLanguage() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        // Terms and privacy each open a fragment whose text is checked; back returns to the
        // settings screen between them.
        assertTrue(AppHost.texts(openSettingsRow(a, R.id.settings_main_terms_and_conditions)).contains("Terms of service"));
        a.onBackPressed();
        assertTrue(AppHost.texts(openSettingsRow(a, R.id.settings_main_privacy_policy)).contains("How we handle data."));
        a.onBackPressed();
        AppHost.idle();

        // The started intent wraps the real SENDTO intent under EXTRA_INTENT, addressed to the
        // send_feedback_mail string.
        a.findViewById(R.id.settings_main_send_feedback).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", a.getString(R.string.send_feedback_mail), null), mail.getData());
        // Rate opens the store page for the app's own package name.
        a.findViewById(R.id.settings_main_rate_this_app).performClick();
        assertView(a, "https://play.google.com/store/apps/details?id=" + a.getPackageName());

        // Content language opens a two-item list dialog; clicking item 0, "Italian", sets the
        // message database's language to "it".
        a.findViewById(R.id.settings_main_edit_content_language).performClick();
        AppHost.idle();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, languages.getListView().getAdapter().getCount());
        assertEquals("Italian", languages.getListView().getAdapter().getItem(0));
        shadowOf(languages).clickOnItem(0);
        AppHost.idle();
        assertEquals("it", DbMesgHandler.getInstance(a).getLanguage());
    }

    @Test
    public void languageSwitchRecreatesTheScreenInTheOtherLanguage() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The controller is read from the shadow before the switch, because the switch replaces
        // the activity and controller.get() then returns the new instance.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(a), "controller");
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        assertTrue(AppHost.texts(a).contains("Settings"));

        // The app-language toggle recreates the activity: b is a different object, and its home
        // texts and settings title are Italian.
        a.findViewById(R.id.settings_main_app_language_togglebutton).performClick();
        AppHost.idle();
        MainActivityVFD b = (MainActivityVFD) controller.get();
        assertNotSame(a, b);
        assertTrue(AppHost.texts(b).containsAll(Arrays.asList("Museo", "Vedi tutti gli eventi")));
        b.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        assertTrue(AppHost.texts(b).contains("Impostazioni"));
    }

    @Test
    public void notificationSwitchStopsBeaconPopups() throws Exception {
        MainActivityVFD a = AppHost.start();
        // Beacon signals are fed straight to the application; code m200b1 with proximity 1 stands
        // for a found beacon.
        VFDApplication app = (VFDApplication) a.getApplication();
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        View notifications = a.findViewById(R.id.settings_main_push_notification_togglebutton);

        // The first click turns notifications off, so the signal then shows no dialog and the
        // app-wide flag reads false.
        notifications.performClick();
        app.onEngageSignalFoundWithProximity("m200b1", 1);
        AppHost.idle();
        // The latest dialog is null because no dialog has been shown earlier in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the background receiver and service read the switch too
        assertFalse(HiEngageApplication.getNotificationEnabled(a));

        // The second click turns notifications back on, and the same signal now shows a dialog.
        notifications.performClick();
        app.onEngageSignalFoundWithProximity("m200b1", 1);
        AppHost.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(HiEngageApplication.getNotificationEnabled(a));
    }

    @Test
    public void fontSizeScreenOpensAtTheSavedSize() throws Exception {
        MainActivityVFD a = AppHost.start();
        // as the slider at 40 saves it
        new PrefsWrapper(a).save("eu.jalvirix.hiengage.vfd.views.EditTextWithFonts.FONT_SCALE", "90");
        // The font screen is opened as a modal directly rather than through the menu, so only the
        // reading of the saved value into progress is checked.
        a.showModalFragment(new SettingsFontSizeFragment(), "font");
        AppHost.idle();
        assertEquals(40, ((SeekBar) a.findViewById(R.id.settings_fontsize_seekbar)).getProgress());
    }

    @Test
    public void signOutClearsTheStoredLogin() throws Exception {
        MainActivityVFD a = AppHost.start();
        storeLogin(a, "secret1");
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_SETTINGS);
        AppHost.idle();
        // Sign-out clears the login method, closes the session, empties the stored mail and
        // password, starts the login activity and finishes this one.
        a.findViewById(R.id.settings_main_sign_out).performClick();
        AppHost.idle();
        assertNull(MLoginActivity.getLogInMethod(a));
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(TextUtils.isEmpty(new PrefsWrapper(a).get(PreferenceTags.USER_MAIL)));
        assertTrue(TextUtils.isEmpty(new PrefsWrapper(a).get(PreferenceTags.USER_PASSWD)));
        assertEquals(MLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Stores a mail login as LoginLogin does (FBPrefsWrapper, then MLoginActivity's login flag), with its server user. */
    private static void storeLogin(Context c, String password) {
        // The server user is keyed by MAIL and marked confirmed; the password changes and interest
        // saves act on this record.
        StubServer.User u = new StubServer.User();
        u.email = MAIL;
        u.password = password;
        u.confirmed = true;
        StubServer.users.put(MAIL, u);
        FBPrefsWrapper.save(c, MAIL, password);
        new PrefsWrapper(c).save(PreferenceTags.FLAG_LOGGED_IN, PreferenceTags.SIGNUP_WITH_MAIL);
    }

    /** Taps a settings row and returns the view of the screen it opened. */
    private static View openSettingsRow(MainActivityVFD a, int row) throws Exception {
        a.findViewById(row).performClick();
        AppHost.idle();
        // The tag is "Settings-frag-" followed by the row's view id; an id of 42 gives
        // "Settings-frag-42".
        return a.getSupportFragmentManager().findFragmentByTag("Settings-frag-" + row).getView();
    }

    /**
     * Fills the old, new and confirm fields (confirm equals new) and saves. It waits until the
     * latest dialog is a different object from previous; null waits for any dialog. It then
     * dismisses that dialog and returns it, so the caller can read its message and pass it as
     * previous next time.
     */
    private static AlertDialog changePassword(View account, String old, String next, AlertDialog previous) throws Exception {
        ((EditText) account.findViewById(R.id.settings_profile_pass_old_edit)).setText(old);
        ((EditText) account.findViewById(R.id.settings_profile_pass_edit)).setText(next);
        ((EditText) account.findViewById(R.id.settings_profile_pass_confirm_edit)).setText(next);
        account.findViewById(R.id.settings_profile_save_changes).performClick();
        // Without the previous dialog to compare against, a dialog left from an earlier call would
        // end the wait at once and its old message would be read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.dismiss();
        return d;
    }

    private static ViewPager waitForSpires(MainActivityVFD a) throws Exception {
        // Checking the adapter as well as the view keeps the caller's page count from being read
        // off a pager that has no adapter yet.
        waitFor(() -> a.findViewById(R.id.skeleton_pager) != null && ((ViewPager) a.findViewById(R.id.skeleton_pager)).getAdapter() != null);
        return (ViewPager) a.findViewById(R.id.skeleton_pager);
    }

    private static void assertView(Activity a, String url) {
        // getNextStartedActivity removes the intent it returns, so successive calls check links in
        // the order they were started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 100 idle rounds and stops once done is true. The final assert turns a timeout
        // into a test failure; done is evaluated on the test thread between idles.
        for (int i = 0; i < 100 && !done.call(); i++) AppHost.idle();
        assertTrue(done.call());
    }
}
