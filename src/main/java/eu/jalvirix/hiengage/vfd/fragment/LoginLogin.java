/*
 * A login screen that signs a user in with mail and password or with Facebook, and reports success
 * to the host activity through IOnLogin. onCreateView finds the views, hands the Facebook button
 * to the base class, attaches validators to both fields and wires the login button. A login click
 * runs validateAndSend: it checks both fields, saves the credentials, then runs MyAsyncRequester,
 * which sends a Login request on a background thread. The reply either reports success, marks the
 * password as wrong for error code 503, or opens a retry dialog that calls validateAndSend again.
 * On the Facebook path, the base class calls onFBSessionStateChange and gotFbUserInfo; the second
 * stores the user's details in preferences before it reports success.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.FBPrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.views.FbLoginButton2;
import eu.jalvirix.hiengage.vfd.views.SignupBaseView;

import java.util.ArrayList;

import me.torvilin.vfdcustomcell.view.TextViewWithFonts;
import me.torvilin.vfdcustomcell.view.ThreStateView;
import me.torvilin.vfdcustomcell.view.ThreeStateTextEdit;

public class LoginLogin extends FbAbstractFragment {

	private static final String		TAG										= "LoginLogin";

	private static final int		LAYOUT									= R.layout.login_login;

	@SuppressWarnings("unused")
	private static final int		MAIL_FIELD								= R.id.vnd_login_login_mail;
	@SuppressWarnings("unused")
	private static final int		PWD_FIELD								= R.id.vnd_login_login_pwd;
	private static final int		BTN_LOGIN								= R.id.vnd_login_login_btn;
	@SuppressWarnings("unused")
	private static final int		FACEBOOK_BTN							= R.id.vnd_login_login_fb_btn;
	@SuppressWarnings("unused")
	private static final int		FORGOT_LINK								= R.id.vnd_login_login_forgotten_pass_link;
	@SuppressWarnings("unused")
	private static final int		FORGOT_LINK2							= R.id.vnd_login_login_forgotten_pass_link2;

	ThreeStateTextEdit	pwdField;
	ThreeStateTextEdit	mailField;

	TextViewWithFonts				fogoten_link, fogoten_link2;

	View							btnLogin;
	/**
	 * Holds the password and mail views so that SignupBaseView.validate can check both with one
	 * call on each login click.
	 */
	ArrayList						fieldList;
	/**
	 * The host activity, set in onAttach only if it implements IOnLogin and cleared in onDetach,
	 * so it can be null.
	 */
	IOnLogin						activity;

	View							rootView;
	View							spinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(LAYOUT, container, false);

		pwdField = ((ThreeStateTextEdit) rootView.findViewById(PWD_FIELD));
		fogoten_link = ((TextViewWithFonts) rootView.findViewById(FORGOT_LINK));
		fogoten_link2 = ((TextViewWithFonts) rootView.findViewById(FORGOT_LINK2));

		mailField = ((ThreeStateTextEdit) rootView.findViewById(MAIL_FIELD));

		btnLogin = rootView.findViewById(BTN_LOGIN);

		spinner = rootView.findViewById(R.id.spinner);

		FbLoginButton2 fbBtn = (FbLoginButton2) rootView.findViewById(FACEBOOK_BTN);
		// Passes the Facebook button to the base class's onCreateView overload, which handles that
		// button.
		super.onCreateView(fbBtn);

		// These run after every findViewById above, because the listeners and validators they
		// register read those fields.
		configLoginBtn();
		configPwd();
		configMail();

		{
			fieldList = new ArrayList<SignupBaseView>();

			fieldList.add(pwdField);
			fieldList.add(mailField);
		}

		// The listener removes itself on its first call, so the recover links are wired once,
		// after the first layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				configRecoverLink();
			}
		});

		return rootView;
	}

	private void configMail() {

		mailField.registerValidator(new ThreStateView.InputValidator() {

			@Override
			public boolean isValid(String text) {
				return isValidMail(text);
			}
		});

	}

	private void configPwd() {
		pwdField.registerValidator(new ThreStateView.InputValidator() {

			@Override
			public boolean isValid(String text) {
				// A null password or one shorter than 5 characters fails: "abcd" (4) sets the
				// too-short message, while "abcde" passes and clears any earlier error.
				if (text == null || text.length() < 5) {
					pwdField.setErrorText(R.string.login_password_too_short);
					return false;
				}
				pwdField.setErrorText(null);
				return true;
			}
		});

	}

	public final static boolean isValidMail(String text) {
		// Null or empty text fails before the pattern runs. Otherwise the whole string must fit
		// Patterns.EMAIL_ADDRESS (matches, not find), so a trailing space fails.
		if (TextUtils.isEmpty(text)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(text).matches();
		}
	}

	private void configLoginBtn() {
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSend();
			}
		});
	}

	private void showSpinner() {
		spinner.setVisibility(View.VISIBLE);
	}

	private void hideSpinner() {
		spinner.setVisibility(View.GONE);
	}

	private void configRecoverLink() {
		fogoten_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null) {
					// Sends the current mail text to the host even if it has not passed
					// validation.
					activity.onSendERequestmailWithPass(mailField.getText());
				}
			}
		});
		fogoten_link2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null) {
					activity.onSendERequestmailWithPass(mailField.getText());
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Stores the host only if it implements IOnLogin; otherwise the field stays null.
		if(activity instanceof IOnLogin){
			this.activity = (IOnLogin) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/**
	 * An exception opens the error dialog, and an opened session reports success tagged
	 * "FACEBOOK_LOGIN". Any other state with no exception does nothing.
	 */
	@Override
	protected void onFBSessionStateChange(SessionState state, Exception exception) {
		// Respond to Facebook Session State Changes
		if (exception != null) {
			// There was an error
			showFacebookErrorWindow();
		} else if (state.isOpened()) {
			// Logged Into Facebook
			activity.onLoginSucess("FACEBOOK_LOGIN");
		}
	}

	@Override
	protected void gotFbUserInfo(GraphUser user) {
		//the user data is saved to de shared preferences
		String userId = user.getId();
		// The email comes from the user's raw property map and is cast to String.
		String userMail = (String) user.asMap().get("email");
		ServiceRequest serviceRequest = ServiceRequest.RegisterWithFB(userId, userMail);

		//Save user info to Preferences
		PrefsWrapper pw = new PrefsWrapper(getActivity());
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.mail", serviceRequest.email);
		// Only a hash of the request's password goes into these preferences; release() follows the
		// last set.
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.password", PrefsWrapper.passwordHash(serviceRequest.password));

		String imageProfileUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.profile_image",
				imageProfileUrl);
		pw.release();

		user.asMap();
		String locale = (String) user.asMap().get("locale");
		// Splits on runs of '-' or '_' and keeps the language part: "en_US" gives "en", "pt-BR"
		// gives "pt", and "fr" stays "fr".
		String shortL = locale.split("[-_]+")[0];

		FBPrefsWrapper.save(getActivity(), user.getName(), serviceRequest.password, serviceRequest.email, shortL, imageProfileUrl);

		activity.onLoginSucess("FACEBOOK_LOGIN");

	}

	private void validateAndSend() {
		// If either field fails, nothing is saved and no request is sent.
		if (SignupBaseView.validate(fieldList)) {

			// The credentials are saved before the server has answered.
			FBPrefsWrapper.save(getActivity(), mailField.getText(), pwdField.getText());

			// The mail and password arrive in doInBackground as params[0] and params[1].
			new MyAsyncRequester(getActivity()).execute(mailField.getText(), pwdField.getText());
		}
	}

	/**
	 * onPreExecute shows the spinner on the UI thread, doInBackground sends the request off it,
	 * and onPostExecute handles the reply back on the UI thread.
	 */
	private class MyAsyncRequester extends AsyncTask<String, Void, RemoteServices.Response> {

		Context cntx;

		public MyAsyncRequester(Context _cntx) {
			cntx = _cntx;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected RemoteServices.Response doInBackground(String... params) {
			RemoteServices.Response response = null;
			try {
				// Any exception leaves the response null, which onPostExecute treats as a remote
				// error.
				response = RemoteServices.sendRequest(cntx, ServiceRequest.Login(params[0], params[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(RemoteServices.Response result) {

			// Response handling
			hideSpinner();
			// A screen left while the request ran, as on rotation, drops the answer.
			if (!isAdded()) return;
			if (result == null) {
				remoteError();
			} else {
				if (result.result.equals(RemoteServices.Res.ok)) {
					activity.onLoginSucess("MAIL_LOGIN");
				} else {
					// Code 503 counts as a mail and password mismatch: the mail is marked OK and
					// the password marked in error. Any other failure code opens the retry dialog.
					if (result.errorCode == 503) {
						mailField.setErrorText(null);
						mailField.setState(ThreStateView.State.OK);
						pwdField.setErrorText("mail and password do not match");
						pwdField.setState(ThreStateView.State.ERROR);
					} else {
						remoteError();
					}
				}
			}

		}
	}

	/**
	 * The retry Runnable calls validateAndSend, so a retry checks the fields again and saves the
	 * credentials again before it resends.
	 */
	private void remoteError() {
		Log.wtf("SIGNUP", "strange < maybe not connected to internet?");
		DialogueRemoteServerErrorFragment.show(getChildFragmentManager(), new Runnable() {

			@Override
			public void run() {
				validateAndSend();
			}
		});
	}

	/**
	 * Public and static so that the fragment manager can recreate it without an enclosing
	 * instance.
	 */
	public static class FacebookErrorDialog extends DialogFragment {

		private static final int	dialogText			= R.string.server_error_dialogue_facebook_error;
		private static final int	dialogText_cancel	= R.string.server_error_dialogue_cancel;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The only button is a negative one with a null listener, so pressing it just
			// dismisses the dialog.
			builder.setMessage(dialogText).setNegativeButton(dialogText_cancel, null);
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	private void showFacebookErrorWindow() {
		// Shown through the child fragment manager under the tag "facebook error".
		new FacebookErrorDialog().show(getChildFragmentManager(), "facebook error");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
