/*
 * Drives the login activity under Robolectric through its landing, mail signup, mail login,
 * forgotten-password and Facebook paths, and checks both the user records in StubServer.users and
 * the activity that gets started. Every test begins with openLogin: it goes through the splash
 * screen, waits for the synced beacon list, then builds MLoginActivity from the splash's next
 * intent, with the private SKIP_LOGIN flag forced off by reflection before setup. Requests answer
 * on other threads, so checks that wait for an answer go through until, which idles the main
 * looper and polls. idle alone only drains work already posted to the looper. current reads the
 * fragment in R.id.container, which is how each step tells which screen is showing.
 */
package eu.jalvirix.hiengage.vfd.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.fragment.LoginFogotPass;
import eu.jalvirix.hiengage.vfd.fragment.LoginLogin;
import eu.jalvirix.hiengage.vfd.fragment.LoginSignupInterestsFragment;
import eu.jalvirix.hiengage.vfd.fragment.LoginSigupFragment;
import eu.jalvirix.hiengage.vfd.views.FbLoginButton2;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.torvilin.vfdcustomcell.view.ThreStateView;
import me.torvilin.vfdcustomcell.view.ThreeStateTextEdit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The login screens (MLoginActivity with SKIP_LOGIN off) against the stub account API. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test runs inside the process rule from AppHost.
     */
    @Rule
    public final TestRule process = AppHost.process();

    /**
     * Walks a full mail signup: the terms and privacy dialogs, then a registration that lands on
     * the interests screen and stores the user with the country picked in the form. Next, a second
     * attempt with the same mail stays on the form with an error. Last, a fresh mail has its first
     * interest saved before MainActivityVFD starts.
     */
    @Test
    public void mailSignupRegistersAndShowsInterestsThenSameMailIsRefused() throws Exception {
        MLoginActivity a = openLogin();
        a.findViewById(R.id.vfd_login_mail_signup_button).performClick();
        idle();
        // The cast also checks that the signup fragment replaced the landing screen.
        LoginSigupFragment signup = (LoginSigupFragment) current(a);

        // terms and privacy show the synced messages
        signup.getView().findViewById(R.id.login_tos_tos).performClick();
        idle();
        // dialogTexts reads the latest dialog's whole window, so the check holds wherever the
        // title or body sits in it.
        assertTrue(dialogTexts().contains("Terms of service"));
        // Dismissed so that the next getLatestDialog returns the privacy dialog and not this one.
        ShadowDialog.getLatestDialog().dismiss();
        signup.getView().findViewById(R.id.login_tos_condition).performClick();
        idle();
        assertTrue(dialogTexts().contains("Privacy policy"));
        ShadowDialog.getLatestDialog().dismiss();

        // fillSignup returns the first country in the picker, so the nationality check below does
        // not depend on what the list contains.
        String country = fillSignup(a, "new.user@example.org");
        a.findViewById(R.id.vnd_login_signup_btn).performClick();
        // until rather than idle, because the registration answer arrives from another thread.
        until(() -> current(a) instanceof LoginSignupInterestsFragment);
        StubServer.User u = StubServer.users.get("new.user@example.org");
        assertNotNull(u);
        // The nationality is polled rather than asserted, so it may be filled in after the record
        // itself appears.
        until(() -> country.equals(u.nationality));

        // back from the interests to the form: the same mail again is refused
        a.onBackPressed();
        idle();
        fillSignup(a, "new.user@example.org");
        a.findViewById(R.id.vnd_login_signup_btn).performClick();
        ThreeStateTextEdit mail = (ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_mail);
        // The refusal shows as the mail field's ERROR state together with the already-registered
        // message, and the form stays the current fragment.
        until(() -> mail.getState() == ThreStateView.State.ERROR);
        assertTrue(AppHost.texts(a).contains(a.getString(R.string.login_mail_already_registred)));
        assertTrue(current(a) instanceof LoginSigupFragment);

        // another mail: the chosen interests go to the server, then home
        mail.setText("other.user@example.org");
        a.findViewById(R.id.vnd_login_signup_btn).performClick();
        until(() -> current(a) instanceof LoginSignupInterestsFragment);
        ListView list = (ListView) a.findViewById(R.id.vnd_login_signup_interests_list);
        // populateItems makes the ListView build its rows, so child 0 exists to be clicked.
        shadowOf(list).populateItems();
        // The first interest row; the wait below expects the stored prefs to read "music".
        list.getChildAt(0).performClick();
        a.findViewById(R.id.vnd_login_signup_interests_btn_save).performClick();
        // containsKey is checked first, so the get inside the poll never returns null.
        until(() -> StubServer.users.containsKey("other.user@example.org")
                && "music".equals(StubServer.users.get("other.user@example.org").prefs));
        // startedActivity only peeks, so the intent stays queued and can be read again.
        assertEquals(MainActivityVFD.class.getName(), startedActivity().getComponent().getClassName());
    }

    /**
     * Mail login: a malformed mail is blocked by the field itself, a wrong password is answered by
     * the server, and the right one opens MainActivityVFD with MAIL_LOGIN recorded.
     */
    @Test
    public void mailLoginChecksFieldsAndPassword() throws Exception {
        MLoginActivity a = openMailLogin();
        assertTrue(current(a) instanceof LoginLogin);
        ThreeStateTextEdit mail = (ThreeStateTextEdit) a.findViewById(R.id.vnd_login_login_mail);
        ThreeStateTextEdit pwd = (ThreeStateTextEdit) a.findViewById(R.id.vnd_login_login_pwd);
        // The login fragment's spinner; while it stays GONE, no request has been started.
        View spinner = current(a).getView().findViewById(R.id.spinner);

        // an empty or invalid mail is refused by the field, no request goes out
        pwd.setText("secret1");
        // An empty string and a mail with nothing after the @ must both fail the field's own
        // check.
        for (String bad : new String[]{"", "known@"}) {
            mail.setText(bad);
            a.findViewById(R.id.vnd_login_login_btn).performClick();
            idle();
            assertEquals(ThreStateView.State.ERROR, mail.getState());
            assertEquals(View.GONE, spinner.getVisibility());
            // No activity starts either; idle is enough here because no request thread is
            // involved.
            assertNull(startedActivity());
        }

        mail.setText("known@example.org");
        pwd.setText("wrong1");
        a.findViewById(R.id.vnd_login_login_btn).performClick();
        // The wrong-password answer turns the password field to ERROR, not the mail field.
        until(() -> AppHost.texts(a).contains("mail and password do not match"));
        assertEquals(ThreStateView.State.ERROR, pwd.getState());

        pwd.setText("secret1");
        a.findViewById(R.id.vnd_login_login_btn).performClick();
        until(() -> startedActivity() != null);
        assertEquals(MainActivityVFD.class.getName(), startedActivity().getComponent().getClassName());
        // The login path is recorded, and getLogInMethod reads it back from the activity.
        assertEquals("MAIL_LOGIN", MLoginActivity.getLogInMethod(a));
    }

    /**
     * Leaves the screen right after sending a request and checks that the late answer changes
     * nothing visible. For the login, only the spinner goes away. A refused signup does not start
     * an activity either.
     */
    @Test
    public void anAnswerArrivingAfterItsScreenWasLeftIsDropped() throws Exception {
        MLoginActivity a = openMailLogin();
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_login_mail)).setText("known@example.org");
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_login_pwd)).setText("secret1");
        View spinner = current(a).getView().findViewById(R.id.spinner);
        a.findViewById(R.id.vnd_login_login_btn).performClick();
        // Back is pressed before any idle, so the answer can only be handled after the login
        // fragment was left.
        a.onBackPressed();
        // Waits on the spinner captured before leaving; it hides once the answer has been handled.
        until(() -> spinner.getVisibility() == View.GONE);

        // a signup refused as a known mail
        a.findViewById(R.id.vfd_login_mail_signup_button).performClick();
        idle();
        fillSignup(a, "known@example.org");
        View signupSpinner = current(a).getView().findViewById(R.id.spinner);
        a.findViewById(R.id.vnd_login_signup_btn).performClick();
        a.onBackPressed();
        until(() -> signupSpinner.getVisibility() == View.GONE);
        // Neither late answer started an activity.
        assertNull(startedActivity());
    }

    @Test
    public void forgotPasswordAnswersUnknownAndUnconfirmedMail() throws Exception {
        // A registered user whose confirmed flag is left at its default, used for the unconfirmed
        // case.
        StubServer.User u = new StubServer.User();
        u.email = "pending@example.org";
        u.password = "secret1";
        StubServer.users.put(u.email, u);
        MLoginActivity a = openLogin();
        a.findViewById(R.id.vfd_login_LogInWithMailLink).performClick();
        idle();
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_login_mail)).setText("nobody@example.org");
        a.findViewById(R.id.vnd_login_login_forgotten_pass_link).performClick();
        idle();
        assertTrue(current(a) instanceof LoginFogotPass);
        a.findViewById(R.id.vnd_login_forgot_btn).performClick();
        // An unknown mail is answered with the not-registered text.
        until(() -> AppHost.texts(a).contains(a.getString(R.string.login_email_not_registred)));

        // an unconfirmed mail offers to send the confirmation again, then back to the login
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_forgot_mail)).setText("pending@example.org");
        a.findViewById(R.id.vnd_login_forgot_btn).performClick();
        // The dialog only appears once the server answers, so the poll checks both that it exists
        // and that it is showing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains(a.getString(R.string.login_confirmation_mail_not_sent)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> current(a) instanceof LoginLogin);
    }

    @Test
    public void facebookUserFromTheSdkIsRegisteredAndLoggedIn() throws Exception {
        MLoginActivity a = openLogin();
        FbLoginButton2 fb = (FbLoginButton2) a.findViewById(R.id.vfd_login_fb_auth_button);
        // Built from JSON through the SDK's GraphObject factory; the locale it_IT is what the last
        // wait expects in nationality.
        GraphUser user = GraphObject.Factory.create(new JSONObject(
                "{\"id\":\"4711\",\"name\":\"Ada Rossi\",\"email\":\"ada@example.org\",\"locale\":\"it_IT\"}"), GraphUser.class);
        fb.getUserInfoChangedCallback().onUserInfoFetched(user);
        until(() -> startedActivity() != null);
        assertEquals(MainActivityVFD.class.getName(), startedActivity().getComponent().getClassName());
        assertEquals("FACEBOOK_LOGIN", MLoginActivity.getLogInMethod(a));
        StubServer.User u = StubServer.users.get("ada@example.org");
        assertNotNull(u);
        until(() -> "it_IT".equals(u.nationality));
    }

    /** Launcher -> splash (sync) -> MLoginActivity with the switch off: the landing screen. */
    @Test
    public void theSplashLeftAndReopenedDuringItsDelayStillOpensTheLogin() throws Exception {
        // The splash is paused and resumed after the sync, while its delay is still pending. After
        // six seconds of looper time, the next started activity must still be MLoginActivity.
        AppHost.fresh();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final VFDApplication app = (VFDApplication) RuntimeEnvironment.getApplication();
        // The sync counts as done once the application's beacon list is non-null and non-empty.
        until(() -> app.terrazzeBeacons != null && !app.terrazzeBeacons.isEmpty());
        splash.pause().resume();
        // Advances the main looper's clock by six seconds so that the delayed start runs.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Launches the splash on a fresh app, waits for its sync, runs its delay, and builds
     * MLoginActivity from the intent the splash started.
     */
    private MLoginActivity openLogin() throws Exception {
        AppHost.fresh();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final VFDApplication app = (VFDApplication) RuntimeEnvironment.getApplication();
        until(() -> app.terrazzeBeacons != null && !app.terrazzeBeacons.isEmpty());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MLoginActivity> c = Robolectric.buildActivity(MLoginActivity.class, intent);
        // SKIP_LOGIN is set on the instance after buildActivity but before setup runs onCreate, so
        // the activity already sees it as false when it creates its screens.
        Field skip = MLoginActivity.class.getDeclaredField("SKIP_LOGIN");
        skip.setAccessible(true);
        skip.setBoolean(c.get(), false);
        MLoginActivity a = c.setup().get();
        idle();
        // the landing: background pager with its captions and the buttons
        List<String> texts = AppHost.texts(a);
        // texts.toString() as the message lists every on-screen text if the first pager caption is
        // missing.
        assertTrue(texts.toString(), texts.contains(a.getResources().getStringArray(R.array.login_pager_caption)[0]));
        assertTrue(texts.contains(a.getString(R.string.login_landing_twobuttons_signup_mail)));
        ViewPager pager = (ViewPager) a.findViewById(R.id.login_landing_pager);
        // Three more seconds of looper time: the landing pager must have moved by itself from page
        // 0 to page 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Nothing has started yet; the landing waits for the user to choose.
        assertNull(startedActivity());
        return a;
    }

    /** The mail login screen, with known@example.org registered and confirmed on the server (password secret1). */
    private MLoginActivity openMailLogin() throws Exception {
        StubServer.User u = new StubServer.User();
        u.email = "known@example.org";
        u.password = "secret1";
        u.confirmed = true;
        StubServer.users.put(u.email, u);
        MLoginActivity a = openLogin();
        // The mail link opens the LoginLogin fragment.
        a.findViewById(R.id.vfd_login_LogInWithMailLink).performClick();
        idle();
        return a;
    }

    /** Fills the signup form; the country comes from the picker's first entry. Returns that country. */
    private String fillSignup(MLoginActivity a, String mail) throws Exception {
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_first)).setText("Ada");
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_last)).setText("Rossi");
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_mail)).setText(mail);
        ((ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_pwd)).setText("secret1");
        // The country is picked, not typed: clicking the field's inner textEdit opens an
        // AlertDialog with a list.
        ThreeStateTextEdit country = (ThreeStateTextEdit) a.findViewById(R.id.vnd_login_signup_language);
        country.textEdit.performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before the click, so the returned value is the entry that was chosen.
        String first = (String) picker.getListView().getAdapter().getItem(0);
        shadowOf(picker).clickOnItem(0);
        idle();
        assertEquals(first, country.getText());
        return first;
    }

    private static Fragment current(MLoginActivity a) {
        // The fragment in R.id.container is the screen being shown; it is null if none was added.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent startedActivity() {
        // The intent is peeked, so repeated checks see the same one; the result is null before any
        // start.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static List<String> dialogTexts() {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper and does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests run on their own threads). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // 800 rounds with a 25 ms sleep each give about 20 seconds before the test times out.
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so results posted from request threads are delivered before
            // the check.
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
