/*
 * A post-signup screen that lets the user pick interests from a list, then moves on to home.
 * newInstance puts the user's email into the fragment arguments, and onCreateView reads it back,
 * inflates the list, wires the skip and save buttons and hides the soft keyboard. Save stores the
 * selected interest keys in preferences, sends them to the server with the email, and then asks
 * the host to go home; skip goes home directly. The host callback is set in onAttach only when the
 * activity implements IOnLogin and is cleared in onDetach.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.LoginSignupInterestAdapter;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.util.List;

public class LoginSignupInterestsFragment extends Fragment {

	private static final boolean		DEBUG		= false;
	private static final String			TAG			= "LoginSignupInterestsFragment";

	private static final int			LAYOUT		= R.layout.login_interests_layout;

	private static final int			LIST		= R.id.vnd_login_signup_interests_list;
	private static final int			SKIP		= R.id.vnd_login_signup_interests_btn_skip;
	private static final int			SEND		= R.id.vnd_login_signup_interests_btn_save;

	private static final String			USER_EMAIL	= "email";

	TextView							subtitle;
	ListView							list;
	private LoginSignupInterestAdapter	adapter;

	View								skip, send;
	IOnLogin							activityCb;

	/**
	 * Puts the email into the arguments bundle, where onCreateView reads it back later.
	 */
	public static LoginSignupInterestsFragment newInstance(String email) {
		LoginSignupInterestsFragment f = new LoginSignupInterestsFragment();
		Bundle args = new Bundle();
		args.putString(USER_EMAIL, email);
		f.setArguments(args);
		return f;
	}

	/**
	 * The default remains only if reading the arguments throws, for example when none were set. A
	 * bundle that lacks the key yields null instead.
	 */
	private String	userMail	= "email@not.set";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			userMail = getArguments().getString(USER_EMAIL);
		} catch (Exception e) {
		}
		View root = inflater.inflate(LAYOUT, container, false);

		list = (ListView) root.findViewById(LIST);
		skip = root.findViewById(SKIP);
		send = root.findViewById(SEND);

		configBtnsActions(getActivity());

		adapter = new LoginSignupInterestAdapter(getActivity());
		list.setAdapter(adapter);

		// Uses the window token of the freshly inflated root to hide the soft keyboard.
		closeKeyboard(getActivity(), root.getWindowToken());
		return root;
	}

	public static void closeKeyboard(Context c, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	private void configBtnsActions(final Context cntx) {

		// The null checks let the layout leave out either button.
		if (skip != null) {
			skip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (activityCb != null) {
						activityCb.procedeToHome();
					}
				}
			});
		}

		if (send != null) {
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendDataAndProcedetoHome(cntx);

				}
			});
		}
	}

	private void sendDataAndProcedetoHome(Context cntx) {
		// The selected keys are stored and sent unchanged, even when the list is empty.
		List<String> selectedKeys = adapter.getSelectedInterestsKeys();

		// saving interests to preferences
		PrefsWrapper pw = new PrefsWrapper(cntx);
		pw.saveSet("eu.jalvirix.hiengage.vfd.userinfo.interests", selectedKeys);
		pw.release();
		
		//sending interests to server
		RemoteServices.sendRequest(getActivity(), ServiceRequest.SendPreferences(userMail, selectedKeys), null);
		if (activityCb != null) {
			activityCb.procedeToHome();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Same pattern as the login screen: the callback is stored only for IOnLogin hosts, and
		// each use checks it for null.
		if (activity instanceof IOnLogin) {
			activityCb = (IOnLogin) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activityCb = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
