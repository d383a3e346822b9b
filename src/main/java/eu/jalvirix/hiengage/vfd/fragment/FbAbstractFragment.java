/*
 * Ties a Facebook login button and the SDK session lifecycle to a fragment. onCreate builds the
 * UiLifecycleHelper with a status callback, and each later lifecycle method and onActivityResult
 * forward to it after the super call. A subclass calls onCreateView(FbLoginButton2) once its
 * button is inflated, then receives state changes in onFBSessionStateChange and the fetched user
 * in gotFbUserInfo.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import eu.jalvirix.hiengage.vfd.globals.FacebookGlobals;
import eu.jalvirix.hiengage.vfd.views.FbLoginButton2;

/**
 * Base of the login fragments holding a Facebook button. Keeps the SDK's UiLifecycleHelper in step
 * with the fragment and hands session changes and the fetched user to the subclass.
 */
public abstract class FbAbstractFragment extends Fragment {

    protected View rootView;
    private UiLifecycleHelper uiHelper;

    /**
     * Built with the fragment so the helper receives this one callback; it only forwards the state
     * and error to the subclass.
     */
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onFBSessionStateChange(state, exception);
        }
    };

    /**
     * Binds the Facebook button to this fragment; call it from onCreateView once the button is inflated.
     */
    protected void onCreateView(FbLoginButton2 fbButton) {
        // Makes the button start login from this fragment, so the login result arrives in
        // onActivityResult here and is passed on to the helper.
        fbButton.setFragment(this);
        fbButton.setReadPermissions(FacebookGlobals.getPermission(getActivity()));
        fbButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                // the SDK reports null on logout
                if (user != null) {
                    gotFbUserInfo(user);
                }
            }
        });
    }

    protected abstract void onFBSessionStateChange(SessionState state, Exception exception);

    protected abstract void gotFbUserInfo(GraphUser user);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper needs the activity, which is attached by onCreate; it must exist before
        // onResume and the other forwarding methods run.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper gets the login screen's result through this call.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
}
