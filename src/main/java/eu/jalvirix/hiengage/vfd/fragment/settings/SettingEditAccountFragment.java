/*
 * Lets the user view and edit their account's display name, email, password and profile picture,
 * all kept in PrefsWrapper through the nested UserInfoHolder. onCreateView loads the holder once
 * and fills the views. The field userInfo is then shared by the name toggle, the save button, the
 * password-change callback and the image picker. Each of these writes the holder back and posts
 * EventUserInfoUpdated on the default EventBus. Password changes go to the server through
 * RemoteServices. Picking an image needs the host to be MainActivityVFD, because results are
 * routed back through its proxy.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventUserInfoUpdated;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.images.ImageUtils;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

public class SettingEditAccountFragment extends FragmentWithTitleAndBackArrow{

	private static final boolean DEBUG = false;
	private static final String TAG = "SettingEditAcc";

	/**
	 * The flag is stored under ENABLE_TOOLBAR and read back in onCreateView, where it is passed to
	 * hideNavbar.
	 */
	public static SettingEditAccountFragment newInstance(boolean hidableToolbar)
	{
		SettingEditAccountFragment fragment = new SettingEditAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(ENABLE_TOOLBAR, hidableToolbar);
        fragment.setArguments(args);
        
		return fragment;
	}
	
	@LayoutRes private static final int LAYOUT = R.layout.settings_edit_account;
	Context cntx;
	ImageView image;
	EditText mail;
	EditText name;
	EditText new_pass;
	EditText pass_confirm;
	EditText old_pass;
	View edit_name_btn;
	View edit_pass_wrapper;
	Handler handler;

	public UserInfoHolder userInfo = null;

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.settings_menu_edit_account);
	}
	
	@Override
	public int getColor() {
		return getResources().getColor(R.color.istituzionale);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// Any exception here is swallowed and the navbar keeps its default state. This includes a
		// null arguments Bundle, which throws a NullPointerException.
		try{
			Bundle args = getArguments();
			boolean enable = args.getBoolean(ENABLE_TOOLBAR);
				this.hideNavbar(enable);
		}catch(Exception e)
		{
		}
		cntx = getActivity();
		View r = inflater.inflate(R.layout.settings_edit_account, container,false);
		// userInfo must be loaded before v(r) runs, because v reads its fields to fill the inputs.
		userInfo = new UserInfoHolder(getActivity()).load();

		image = (ImageView) r.findViewById(R.id.setting_edit_account_image);

        // Only strings longer than 4 characters are treated as an image reference, so a null,
        // empty or very short value leaves the layout's default picture in place.
        if(userInfo.image != null && userInfo.image.length()>4) ImageUtils.setUserProfileImage(getActivity(), image, userInfo.image);

		v(r);

		onclickListerToLoadImage(r);

		return r;
	}
	
	private static final int RESULT_LOAD_IMAGE = 8;
	private static final String ENABLE_TOOLBAR = "enabletoolbar";
	View edit_image;
	View setting_edit_account_image_btn;
	/**
	 * Binds the input fields and fills them from userInfo. It also wires two buttons: the name
	 * edit/commit toggle and the save-changes button.
	 */
	void v(View root)
	{
		name = (EditText) root.findViewById(R.id.settings_profile_name);
		mail = (EditText) root.findViewById(R.id.settings_profile_mail);
		new_pass = (EditText) root.findViewById(R.id.settings_profile_pass_edit);
		pass_confirm = (EditText) root.findViewById(R.id.settings_profile_pass_confirm_edit);
		old_pass = (EditText) root.findViewById(R.id.settings_profile_pass_old_edit);
		edit_pass_wrapper = root.findViewById(R.id.settings_profile_pass_wrapper);
		edit_name_btn = root.findViewById(R.id.settings_profile_name_edit);

        if(userInfo.name != null && userInfo.name.length()>0)
        name.setText(userInfo.name);

        if(userInfo.mail != null && userInfo.mail.length()>0) {
            // This branch is only reached when a mail is stored. For Facebook logins the mail
            // field shows a fixed message instead of the address, and the password section and
            // name edit button are hidden.
            if(userInfo.isFacebook){
                mail.setText(R.string.settings_menu_edit_logged_with_facebook);
                edit_pass_wrapper.setVisibility(View.GONE);
                edit_name_btn.setVisibility(View.GONE);
            }else
                mail.setText(userInfo.mail);
        }

		edit_name_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles the name field. Pressing it while the field is disabled
				// enables editing. Pressing it while the field is enabled disables it and commits
				// the typed name to prefs and to EventBus listeners.
				boolean enabled = name.isEnabled();
				name.setEnabled(!enabled);
				if(enabled)
				{
					name.requestFocus();
					userInfo.name = name.getText().toString();
					userInfo.save();
					EventBus.getDefault().post(new EventUserInfoUpdated(userInfo));
			        Toast.makeText(getActivity(), R.string.edit_profile_name_updated, Toast.LENGTH_LONG).show();
				}
			}
		});
		 
		View save_changes = root.findViewById(R.id.settings_profile_save_changes);
		save_changes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String emailAdress = mail.getText().toString();
				// An invalid mail stops everything, and validateMail has already recolored the
				// field.
				if(validateMail(emailAdress)){
					userInfo.mail = mail.getText().toString();
					userInfo.name = name.getText().toString();
					String newPass = new_pass.getText().toString();
					// If the new-password text hashes to the stored hash, the length and match
					// checks are skipped and the request is sent as is. Otherwise validatePass
					// must pass first.
					if(PrefsWrapper.passwordHash(newPass).equals(userInfo.pass)){
						saveUserDataAndNotyfy(userInfo.mail, old_pass.getText().toString(), newPass);
					}else{
						if(validatePass())
							saveUserDataAndNotyfy(userInfo.mail, old_pass.getText().toString(), newPass);
					}
				}
			}
		});
	}

	/**
	 * Saves locally and notifies listeners before the server replies, so local data is updated
	 * even if the password change fails. A Retry from the dialog calls this method again with the
	 * same three values.
	 */
	private void saveUserDataAndNotyfy(final String _mail, final String _old_pass, final String _new_pass){
		userInfo.save();
        EventBus.getDefault().post(new EventUserInfoUpdated(userInfo));
		ServiceRequest servRequest = ServiceRequest.ChangePass(_mail, _old_pass, _new_pass);
		// new Handler() binds to the calling thread's Looper and is handed to RemoteServices with
		// the request.
		handler = new Handler();
		RemoteServices.sendRequest(cntx,servRequest,handler, new RemoteServices.OnResponseListener2(){

			@Override
			public void onResponse(boolean error, RemoteServices.Response response) {
				// only error code 103 means the password was changed
				boolean isServerError = true;
            	int mexId = R.string.server_error_dialogue_connection_error;
            	// Only two codes are recognised. 503 shows the wrong-password message, and 103
            	// counts as success. Any other code keeps the connection-error text and offers
            	// Retry. For example, a 500 leads to Retry and Cancel buttons.
            	if(response.errorCode == 503)
            	{
            		mexId = R.string.service_password_change_error_wrong_pass;
            	}
            	if(response.errorCode == 103)
            	{
            		mexId = R.string.service_password_change_ok;
            		isServerError = false;
            		// The hash of the new password is stored locally only after the server
            		// confirms the change.
            		userInfo.pass = PrefsWrapper.passwordHash(_new_pass);
            		userInfo.save();
            		// Clearing the fields and hiding the keyboard are best effort. A failure is
            		// printed and the dialog is still shown.
            		try {
            			pass_confirm.setText(null);
            			old_pass.setText(null);
            			new_pass.setText(null);
            			InputMethodManager imm = (InputMethodManager)cntx.getSystemService(Context.INPUT_METHOD_SERVICE);
            			imm.hideSoftInputFromWindow(pass_confirm.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
					AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
					builder.setMessage(mexId)
					.setTitle(R.string.service_password_title);

					if(isServerError)
					builder.setPositiveButton(R.string.server_error_dialogue_retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int id) {
							try {
								saveUserDataAndNotyfy(_mail, _old_pass, _new_pass);
								dialogInterface.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton(R.string.server_error_dialogue_cancel, null);
					else
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
			}
		});
	}
	
	/**
	 * The text color gives the user the only feedback on an invalid address; no dialog is shown.
	 */
	boolean validateMail(String emailAdress){
		boolean valid = false;
		valid = isValidMail(emailAdress);
		if(!valid){
			mail.setTextColor(cntx.getResources().getColor(R.color.error_tet_color));
		}else{
			mail.setTextColor(cntx.getResources().getColor(R.color.text_color_normal));
		}
		return valid;
	}
	
	/**
	 * Empty or null text returns false before the platform EMAIL_ADDRESS pattern is tried. The
	 * pattern must match the whole string.
	 */
	public static final boolean isValidMail(String text) {
	    if (TextUtils.isEmpty(text)) {
	        return false;
	    }
	    return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
	
	
 private interface OnPassValidationComplete
 {
	 public void onPassValidationComplete();
 }

	/**
	 * Both new-password fields must have at least 5 characters, and then they must be equal. For
	 * example, "abcd" fails on length, while "abcde" against "abcdf" fails on match. Each failure
	 * shows its own dialog and returns false.
	 */
	boolean validatePass(){
		boolean valid = false;
		boolean pass_too_short = false;
		if(new_pass.getText().length()<5 || pass_confirm.getText().length()<5) pass_too_short = true;
		if(pass_too_short){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.login_password_too_short)
			.setTitle(R.string.change_password);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else if(!new_pass.getText().toString().equals(pass_confirm.getText().toString())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.service_password_change_error_new_pass_not_match)
			.setTitle(R.string.change_password);
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	void onclickListerToLoadImage(View rv)
	{
		rv.findViewById(R.id.setting_edit_account_image).setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				openIntentToLoadImage();
			}
		});	
		rv.findViewById(R.id.setting_edit_account_image_btn).setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				openIntentToLoadImage();
			}
		});	
	}
	
    private void openIntentToLoadImage()
    {  
    	MainActivityVFD main = ((MainActivityVFD)getActivity());
    	// The host activity must be MainActivityVFD, or this cast throws. Registering the fragment
    	// as the result proxy lets the picker's result reach onActivityResult, which clears the
    	// proxy again.
    	main.setOonActivityResultProxy(SettingEditAccountFragment.this);
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((MainActivityVFD)getActivity()).setOonActivityResultProxy(null);
		
        // The branch depends only on whether data is non-null. The picked Uri is shown, stored as
        // a string in userInfo and under the profile_image key, and then broadcast.
        if(data != null)
        {
        	Uri selectedImage = data.getData(); 
        	
        	ImageUtils.setUserProfileImage(
                getActivity(),
                image,
                selectedImage
            );
            userInfo.image = selectedImage.toString();
        	saveUserImagePath(userInfo.image);
        	EventBus.getDefault().post(new EventUserInfoUpdated(userInfo));
        }
    	else
    	{
	        Toast.makeText(getActivity(), "Try Again!!", Toast.LENGTH_SHORT).show();
    	}
    	super.onActivityResult(requestCode, resultCode, data);	
	}
	
	/**
	 * Writes to the same key that UserInfoHolder uses for image, so the next load() sees the new
	 * path. Failures are only printed.
	 */
	void saveUserImagePath(String uilFullImagePath)
	{
		try {		
			PrefsWrapper pw = new PrefsWrapper(getActivity());
            pw.set("eu.jalvirix.hiengage.vfd.userinfo.profile_image", uilFullImagePath);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GaSingleton.getInstance(getActivity()).sendScreenView("Modifica Profilo");
	}

	/**
	 * Mirrors four PrefsWrapper keys. load() must run before the fields are read, because the
	 * constructor leaves them null.
	 */
	public static class UserInfoHolder
	{
		public String name ;
		public String mail;
		/** The stored hash of the password, see PrefsWrapper.passwordHash. */
		public String pass;
		public String image;
		public boolean isFacebook = false;
		PrefsWrapper pw;
		Context cntx;

		public UserInfoHolder(Context cntx)
		{
			pw = new PrefsWrapper(cntx);
			this.cntx = cntx;
		}

		public UserInfoHolder load()
		{
			name = pw.get("eu.jalvirix.hiengage.vfd.userinfo.name");
			mail = pw.get("eu.jalvirix.hiengage.vfd.userinfo.mail");
			pass = pw.get("eu.jalvirix.hiengage.vfd.userinfo.password");
			image = pw.get("eu.jalvirix.hiengage.vfd.userinfo.profile_image");

            String logInMethod = MLoginActivity.getLogInMethod(cntx);
            // Either of the two login-method strings counts as a Facebook login.
            isFacebook = "FACEBOOK_LOGIN".equals(logInMethod) || "facebook".equals(logInMethod);

			return this;
		}

		void save()
		{
			// The mail is written only when longer than 3 characters, so a short or null value
			// keeps the stored one. The other three fields are written as they are, including
			// null.
			if(mail != null && mail.length()>3)
                pw.save("eu.jalvirix.hiengage.vfd.userinfo.mail", mail);
			pw.save("eu.jalvirix.hiengage.vfd.userinfo.name", name);
			pw.save("eu.jalvirix.hiengage.vfd.userinfo.password", pass);
			pw.save("eu.jalvirix.hiengage.vfd.userinfo.profile_image", image);
		}
	}
}
