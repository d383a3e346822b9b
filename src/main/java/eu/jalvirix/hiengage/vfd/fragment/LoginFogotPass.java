/*
 * Asks the server to send a password reset mail for an address the user enters, prefilled from the
 * "email" argument given to newInstance. The field validates with the platform email pattern, and
 * a valid address triggers a ForgotPass request while a spinner shows. The response can move the
 * user on to mail login, offer a retry when there is no answer, or flag an unregistered address.
 * It can also open a dialog that resends the confirmation mail. The hosting activity is reached
 * through IOnLogin, held only between onAttach and onDetach.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;

import me.torvilin.vfdcustomcell.view.ButtonWithFonts;
import me.torvilin.vfdcustomcell.view.ThreStateView;
import me.torvilin.vfdcustomcell.view.ThreeStateTextEdit;

public class LoginFogotPass extends Fragment {

	int LAYOUT = R.layout.login_frogot_pass;
	int MAIL_FIELD = R.id.vnd_login_forgot_mail;
	int BTN_LOGIN = R.id.vnd_login_forgot_btn;

	ThreeStateTextEdit mailField;
	ButtonWithFonts btn;
	IOnLogin activity;
	String email;
	View spinner;

	Handler handler;
	private static final String ARG_EMAIL = "email";

	public static Fragment newInstance(String mail){
		LoginFogotPass f = new LoginFogotPass();
		Bundle args = new Bundle();
		args.putString(ARG_EMAIL, mail);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LAYOUT, container,false);
		// Requires arguments, so the fragment must be created through newInstance.
		email = getArguments().getString(ARG_EMAIL);
		spinner = (View) rootView.findViewById(R.id.spinner);
		mailField = (ThreeStateTextEdit) rootView.findViewById(MAIL_FIELD);
		mailField.setText(email);
		mailField.registerValidator(new ThreStateView.InputValidator(){
			@Override
			public boolean isValid(String text) {
				return isValidMail(text);
			}});
		btn = (ButtonWithFonts) rootView.findViewById(BTN_LOGIN);
		btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkAndSend();
					}
				});
		return rootView;
	}

	public static final boolean isValidMail(String text){
		// Empty or null text is rejected before the pattern runs, so the matcher never sees null.
		return !TextUtils.isEmpty(text) && (Patterns.EMAIL_ADDRESS).matcher(text).matches();
	}
	private void checkAndSend(){
		final String mail = mailField.getText();
		// An invalid address shows the field's default error text and never reaches the server.
		if(!mailField.isValid()){
			mailField.setErrorText(null);
			mailField.setDefaultErrorVisibility(View.VISIBLE);
			mailField.setState(ThreStateView.State.ERROR);
		}else{
			final ServiceRequest request = ServiceRequest.ForgotPass(mail);
			spinner.setVisibility(View.VISIBLE);
			handler = new Handler();
			// The Handler made here is passed with the listener; the listener touches views
			// directly.
			RemoteServices.sendRequest(getActivity(), request, handler, new RemoteServices.OnResponseListener2() {
				@Override
				public void onResponse(boolean error, RemoteServices.Response response) {
					spinner.setVisibility(View.GONE);
					// A successful result hands over to mail login, but the errorCode switch below
					// still runs afterwards.
					if(response.result == RemoteServices.Res.ok) emailWasSent();

					switch (response.errorCode) {
					case -1:
						// no answer: the user may retry the request
						DialogueRemoteServerErrorFragment.show(getChildFragmentManager(), new Runnable() {
							@Override
							public void run() {
								// Retrying re-reads the current field text, so edits made before
								// retrying are sent.
								checkAndSend();
							}
						});
						break;
					case 508:
						// 508 marks the field with the "email not registered" message.
						mailField.setErrorText(R.string.login_email_not_registred);
						mailField.setState(ThreStateView.State.ERROR);
						break;
					case 513:
						// 513 opens the resend-confirmation dialog for the address that was sent,
						// not the field's current text.
						mailNotConfirmed(mail);
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	void mailNotConfirmed(String mail){
		MailNotConfirmedDialoge d = new MailNotConfirmedDialoge();
		d.setMailField(mailField);
		d.mail = mail;
		d.show(getChildFragmentManager(), "resend_confirm_mail");
	}

	/**
	 * Offers to resend the confirmation mail; a cancel button simply closes it.
	 */
	public static class MailNotConfirmedDialoge extends DialogFragment{
		ThreeStateTextEdit mailField;

		/**
		 * The field reference is not saved with state; after recreation it is null until recovered
		 * from the parent fragment.
		 */
		public void setMailField(ThreeStateTextEdit _mailFilend){
			this.mailField = _mailFilend;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The address survives recreation through the saved state and is restored in
			// onCreateDialog.
			outState.putString(ARG_EMAIL, mail);
		}

		int mailNotConfirmedText = R.string.login_confirmation_mail_not_sent;
		int cancellBtnText = R.string.cancel;
		int resendConfirmationMailBtnText = R.string.send ;
		public String mail = null;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if(savedInstanceState != null) mail = savedInstanceState.getString(ARG_EMAIL);
			final Fragment parent = getParentFragment();
			final Resources resources = getActivity().getResources();
			// Activity, resources and parent are captured now because the dialog dismisses itself
			// before the response arrives, when getActivity() may no longer be usable.
			final IOnLogin ioLoginActivity  = (getActivity() instanceof IOnLogin) ? (IOnLogin)(getActivity()) : null ;
			final Activity activity = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(mailNotConfirmedText)
			.setPositiveButton(resendConfirmationMailBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// This overload takes no Handler, so the response is moved to the UI thread
					// with runOnUiThread before views are touched.
					RemoteServices.sendRequest(getActivity(), ServiceRequest.ResendConfirm(mail), new RemoteServices.OnResponseListener2() {
						@Override
						public void onResponse(boolean error, final RemoteServices.Response response) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (response.errorCode) {
									case 101:
									case 102:
										// Codes 101 and 102 send the user to mail login, when the
										// host implements IOnLogin.
										if(ioLoginActivity!=null)
											ioLoginActivity.onLoginRequestWithMail();
										break;
									case 501:
										String error_msg = resources.getString(R.string.login_impossible_to_send_confirm_mail);
										// Recovers the field from the parent LoginFogotPass when
										// the reference was lost through recreation.
										if(mailField == null && parent instanceof LoginFogotPass)
											mailField = ((LoginFogotPass) parent).mailField;
										if(mailField != null){
											// The default error text is hidden so that only the
											// send-failure message shows.
											mailField.setDefaultErrorVisibility(View.GONE);
											mailField.setErrorText(error_msg);
											mailField.setState(ThreStateView.State.ERROR);
										}
										break;
									default:
										break;
									}
								}
							});

						}
					});
					// Dismisses right after sending, without waiting for the response.
					dismiss();
				}
			}
					)
					.setNegativeButton(cancellBtnText, null);
			return builder.create();
		}
	}

	private void emailWasSent(){
		if(this.activity!=null){
			this.activity.onLoginRequestWithMail();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof IOnLogin){
			this.activity = (IOnLogin) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
