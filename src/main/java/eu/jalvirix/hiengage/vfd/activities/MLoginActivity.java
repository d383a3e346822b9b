/*
 * Entry point for login. onCreate first clears the stored login method if a log-out flag came in,
 * then goes straight to the home activity when a method is stored or a skip flag is set, and
 * otherwise shows the login fragments in a container. The fragments call back through the IOnLogin
 * methods, which swap screens or store the method under FLAG_LOGGED_IN and go home. An empty
 * stored value counts as logged out. Static helpers read the stored method, sign out and relaunch
 * this activity, and toggle one spinner view shared across instances.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.facebook.Session;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.LoginFogotPass;
import eu.jalvirix.hiengage.vfd.fragment.LoginHomeFragment;
import eu.jalvirix.hiengage.vfd.fragment.LoginLogin;
import eu.jalvirix.hiengage.vfd.fragment.LoginSignupInterestsFragment;
import eu.jalvirix.hiengage.vfd.fragment.LoginSigupFragment;
import eu.jalvirix.hiengage.vfd.globals.PreferenceTags;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.utils.FBPrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

public class MLoginActivity extends FragmentActivity implements IOnLogin {

    public static final String FLAG_LOG_OUT = "LoginActivity_flag_log_out";
    private static final String TAG = "LoginActivity";
    /**
     * Static, so the show and hide helpers can reach it without an instance. It is set only when
     * the login layout is shown; before that the helpers just print the resulting exception.
     */
    private static View spinner;
    protected static final Class HOME_ACC_CLASS ;

    static {
        HOME_ACC_CLASS = MainActivityVFD.class;
    }

    PrefsWrapper prefs;

    boolean SKIP_ON_EMULATER = false;
    boolean gotoTest  = false;

    /**
     * Set to true here, so with no stored method onCreate goes straight home; the login fragments
     * are reached only when this and the other skip flags are false.
     */
    boolean SKIP_LOGIN = true;
    /**
     * When true, a stored login method is ignored and the skip or login path runs instead.
     */
    boolean ignoreSavedCredentials  = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the wrapper made in onCreate.
        prefs.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        prefs = new PrefsWrapper(this);
        // A saved state, or a fresh launch intent, carrying FLAG_LOG_OUT clears the stored method
        // before it is read below.
        if(   (savedInstanceState!=null && savedInstanceState.get(FLAG_LOG_OUT)!=null)
                || (savedInstanceState==null && getIntent().hasExtra(FLAG_LOG_OUT))){
            clearLoginPref();
        }
        // getLogInMethod returns null for an empty value, so after clearLoginPref the else branch
        // runs.
        String logInMethod = getLogInMethod(getApplication());
        if(  !ignoreSavedCredentials && logInMethod!=null ){
            onLoginSucess(logInMethod);
            finish();
        }else{
            if(  SKIP_LOGIN || gotoTest || (SKIP_ON_EMULATER && Build.FINGERPRINT.startsWith("generic")) ) {
                startActivity(new Intent(this, HOME_ACC_CLASS));
                finish();
            }else{
                setContentView(R.layout.login_activity_container);
                spinner = findViewById(R.id.spinner);
                // The first screen goes in without a back stack entry, so Back from it leaves the
                // activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginHomeFragment()).commit();
            }
        }
    }


    @Override
    public void onSignupRequestWithMail() {
        Log.i(TAG, "onSignupRequestWithMail");
        // Pushed onto the back stack so Back returns to the home fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginSigupFragment(), "tag").addToBackStack("LoginSigupFragment").commit();
    }

    @Override
        public void onLoginRequestWithMail() {
        Log.i(TAG, "onLoginRequestWithMail");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginLogin(), "login").addToBackStack("LoginLoginFragment").commit();
    }

    @Override
    public void onLoginSucess(@NonNull String method) {
        prefs.save(PreferenceTags.FLAG_LOGGED_IN, method);
        procedeToHome();
    }

    private void clearLoginPref(){
        prefs.save(PreferenceTags.FLAG_LOGGED_IN, "");
    }

    @Override
    public void onSignupWithMail(String mail) {
        // The login is stored before the interests step, so a later launch treats the user as
        // logged in even if that step is never finished.
        prefs.save(PreferenceTags.FLAG_LOGGED_IN , "MAIL_LOGIN");
        hideSpinner();
        Fragment frag = LoginSignupInterestsFragment.newInstance(mail);
        getSupportFragmentManager().beginTransaction().replace( R.id.container,  frag , "interests").addToBackStack("interests").commit();
    }

    @Override
    public void procedeToHome() {
        Intent intent  = new Intent(this, HOME_ACC_CLASS);
        // CLEAR_TOP removes any activities above an existing home instance, so Back from home
        // can't return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( intent );
        finish();
    }

    /**
     * Only the first forgot-password screen of this activity's life is pushed onto the back stack;
     * later calls replace the container without adding an entry.
     */
    private boolean _true = false;
    @Override
    public void onSendERequestmailWithPass(String mail) {

        Fragment frag = LoginFogotPass.newInstance(mail);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace( R.id.container,  frag , "forgot");
        if(!_true){
            ft.addToBackStack("forgot");
        }
        _true = true;
        ft.commit();
    }

    @Nullable
    public static String getLogInMethod(Context cntx){
        PrefsWrapper pw = null;
        try {
            pw = new PrefsWrapper(cntx);
            String s = null;
            s = pw.load(PreferenceTags.FLAG_LOGGED_IN);
            if(s!=null && s.length()>0){
                return s;
            }else{
                return null;
            }
        }catch (Exception e){
            return null;
        }finally {
            if(pw!=null)
                pw.release();
        }
    }

    /**
     * Closes the Facebook session, deletes the Facebook prefs, empties the stored method and
     * relaunches login with FLAG_LOG_OUT, so onCreate clears the method again before reading it.
     */
    public  static void signOut(Context cntx){
        callFacebookLogout(cntx);
        FBPrefsWrapper.delete(cntx);
        PrefsWrapper prefs = new PrefsWrapper(cntx);
        prefs.set( PreferenceTags.FLAG_LOGGED_IN, "" );
        prefs.release();
        Bundle bundle = new Bundle();
        bundle.putInt(FLAG_LOG_OUT, 1);
        Intent intent = new Intent(cntx, MLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        cntx.startActivity(intent);
    }

    /**
     * With no active session, a new one is created, made active and closed, so
     * closeAndClearTokenInformation still clears any cached token.
     */
    public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    public static void showSpinner(){
        try {
            spinner.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hideSpinner(){
        try {
            spinner.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
