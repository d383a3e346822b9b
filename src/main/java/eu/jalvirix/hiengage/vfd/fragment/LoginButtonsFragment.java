/*
 * Shows the login landing buttons: a Facebook login button plus links for signing up or logging in
 * with mail, each forwarded to the hosting activity when it implements IOnLogin. When the base
 * class delivers the Facebook user, the user's mail, password hash, profile image URL and short
 * locale are stored in preferences. Then a Register request is sent, followed by the Facebook
 * registration request. The outcome decides between reporting a successful login and starting mail
 * signup. activityCb is set in onAttach and cleared in onDetach, and every callback checks it
 * before use.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.FBPrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.views.FbLoginButton2;

public class LoginButtonsFragment extends FbAbstractFragment{


	private static final String TAG = "LoginFragment";
	private static final int L_ROOT = R.layout.login_landing_twobuttons;
	private static final int R_FACEBOOK_BUTTON = R.id.vfd_login_fb_auth_button;
	private static final int R_LOGIN_WITH_MAIL_TV = R.id.vfd_login_LogInWithMailLink;
	private static final int R_SIGNUP_WITH_MAIL_BTN = R.id.vfd_login_mail_signup_button;
	
	View loginLink;
	View signupUsingMail;
	IOnLogin activityCb;

	
	Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be assigned before the config methods run, because both look up their
		// views inside it.
		rootView = inflater.inflate(L_ROOT, container, false);
		FbLoginButton2 fb_btn = (FbLoginButton2) rootView.findViewById(R_FACEBOOK_BUTTON);	
		// Hands the inflated Facebook button to the base class, which drives the session and user
		// callbacks below.
		super.onCreateView(fb_btn);
		confingSignupMailBtn();
		configLogInLink();
		return rootView;
	}
	@Override
	protected void onFBSessionStateChange(SessionState state,
			Exception exception) {
		
		// Session changes that carry an exception are ignored; a closed session wipes the saved
		// Facebook preferences.
		if(exception==null){
			if(state.isOpened()){
				Log.i(TAG,"sesion opened");
				if(activityCb!=null){
				}
			}else if(state.isClosed()){
				Log.i(TAG,"sesion closed");
				FBPrefsWrapper.delete(getActivity());
			}
		}
		
	}

	@Override
	protected void gotFbUserInfo(GraphUser user) {
		Log.i(TAG,"gotFbUserInfo()");
		
		String userId = user.getId();
		// The mail is read from the raw Graph map and cast to String, so it is null when the user
		// shared no email.
		String userMail = (String) user.asMap().get("email");
		final ServiceRequest serviceRequest = ServiceRequest.RegisterWithFB(userId, userMail);
		PrefsWrapper pw = new PrefsWrapper(getActivity());
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.mail", serviceRequest.email);
		// Only a hash of the request's password goes into PrefsWrapper, while FBPrefsWrapper.save
		// below receives the password as carried by the request.
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.password", PrefsWrapper.passwordHash(serviceRequest.password));
		String imageProfileUrl = "https://graph.facebook.com/"+userId+"/picture?type=large";
		pw.set("eu.jalvirix.hiengage.vfd.userinfo.profile_image", imageProfileUrl);
		pw.release();
		user.asMap();
		final String locale_long_string = (String) user.asMap().get("locale");
		// Keeps the language part of the locale, splitting on dashes or underscores: "en_US" gives
		// "en" and "pt-BR" gives "pt".
		String shortL=locale_long_string.split("[-_]+")[0];
		FBPrefsWrapper.save(getActivity(), user.getName(), serviceRequest.password, serviceRequest.email, shortL, imageProfileUrl);
		
		// The network exchange runs only while an IOnLogin activity is attached.
		if(activityCb!=null){
			MLoginActivity.showSpinner();
			handler = new Handler();
			RemoteServices.sendRequest(getActivity(), ServiceRequest.Register(serviceRequest.email, serviceRequest.password), handler, new RemoteServices.OnResponseListener2() {
				
				@Override
				public void onResponse(boolean error, RemoteServices.Response serviceResponse) {
					// Once Register answers, whatever the result, the Facebook registration
					// request is sent without a listener.
					RemoteServices.sendRequest(getActivity(), serviceRequest, null);
					// The fragment may have been detached while the request was in flight, so
					// nothing is reported then.
					if(activityCb==null || getActivity()==null){
						return;
					}
					int c = serviceResponse.errorCode;
					// error codes 511 and 504 are still treated as a successful login
					if(error && c!=511 && c!=504){
						// Any other error sends the user to mail signup with the Facebook address
						// prefilled.
						activityCb.onSignupWithMail(serviceRequest.email);
					}else{
						activityCb.onLoginSucess("FACEBOOK_LOGIN");
						// After success, the full locale string, not the shortened one, is sent as
						// nationality.
						RemoteServices.sendRequest(getActivity(), ServiceRequest.SendNationality(serviceRequest.email, locale_long_string), null);
					}
				}
			});
			
		}

	}
	
	private void confingSignupMailBtn(){
		signupUsingMail = rootView.findViewById(R_SIGNUP_WITH_MAIL_BTN);
		signupUsingMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityCb!=null){
					activityCb.onSignupRequestWithMail();					
				}
			}
		});
	}
		
	
	private void configLogInLink(){
		loginLink = rootView.findViewById(R_LOGIN_WITH_MAIL_TV);
		loginLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activityCb!=null){
					activityCb.onLoginRequestWithMail();					
				}
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Hosts that don't implement IOnLogin leave activityCb null, which disables every button
		// and login callback.
		if(activity instanceof IOnLogin){
			activityCb = (IOnLogin) activity;
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		activityCb = null;
		super.onDetach();
	}

	

}
