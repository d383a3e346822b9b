/*
 * Runs the e-mail sign-up screen. onCreateView finds the five input fields, gives each one a
 * validator, and wires the send button, the language picker and the two terms links. A button
 * click runs the validators through SignupBaseView.validate and only then starts MyAsyncRequester,
 * which shows the spinner, posts a registration with mail and password off the main thread, and
 * handles the answer back on it. Success saves the entered data, tells the attached IOnLogin
 * activity and posts the chosen language. Codes 504 and 511 mark the mail field, and other
 * failures open ServerErrorDialog, whose Retry repeats the whole validate-and-send path.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.login.TOSDialogue;
import eu.jalvirix.hiengage.vfd.interfaces.IOnLogin;
import eu.jalvirix.hiengage.vfd.model.UserDataHolder;
import eu.jalvirix.hiengage.vfd.net.RemoteServices;
import eu.jalvirix.hiengage.vfd.net.ServiceRequest;
import eu.jalvirix.hiengage.vfd.utils.LanguageSeletor;
import eu.jalvirix.hiengage.vfd.views.SignupBaseView;
import eu.jalvirix.hiengage.vfd.views.ThreeStateTextEdit;

import java.util.ArrayList;

import me.torvilin.vfdcustomcell.view.ButtonWithFonts;
import me.torvilin.vfdcustomcell.view.ThreStateView;

public class LoginSigupFragment extends Fragment {
    static final private boolean DEBUG = false;
    static final private String TAG = "LoginSigupFragment";
    private static final int LAYOUT = R.layout.login_signup;
    private static final boolean SKIP_SIGNUP = DEBUG && false;
    /**
     * Fixed English texts for ServerErrorDialog, which is a static nested class and reads them as
     * class constants rather than from string resources.
     */
    private static final String dialogText = "Error connecting to server";
    private static final String dialogText_retry = "Retry";
    private static final String dialogText_cancel = "Cancel";
    private static final int FIELD_PWD = R.id.vnd_login_signup_pwd;
    private static final int FIELD_MAIL = R.id.vnd_login_signup_mail;
    private static final int FIELD_NAME = R.id.vnd_login_signup_first;
    private static final int FIELD_SURN = R.id.vnd_login_signup_last;
    private static final int FIELD_LANG = R.id.vnd_login_signup_language;
    private static final int BTN_LOGIN = R.id.vnd_login_signup_btn;



    View rootView;
    ThreeStateTextEdit pwdField,
            mailField,
            nameField,
            surnField,
            langField;

    ButtonWithFonts btnLogin;
    View spinner;
    /**
     * Set in onAttach only when the host implements IOnLogin and cleared in onDetach, so it can be
     * null when a reply arrives.
     */
    IOnLogin activity;
    /**
     * Holds the name last chosen in the picker; validation and saving read the field text instead.
     */
    String seletedLanguage;
    @StringRes
    private int STRING_MAIL_ALREADY_REGIStRED = R.string.login_mail_already_registred;
    /**
     * Holds the fields in the order they are handed to SignupBaseView.validate; it is filled
     * before onCreateView returns the view, so it exists before the button can be clicked.
     */
    ArrayList fieldList;

    public LoginSigupFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        rootView = inflater.inflate(LAYOUT, container, false);
        //User information
        pwdField = (ThreeStateTextEdit) rootView.findViewById(FIELD_PWD);
        mailField = (ThreeStateTextEdit) rootView.findViewById(FIELD_MAIL);
        nameField = (ThreeStateTextEdit) rootView.findViewById(FIELD_NAME);
        surnField = (ThreeStateTextEdit) rootView.findViewById(FIELD_SURN);
        spinner = rootView.findViewById(R.id.spinner);
        // Buttons
        btnLogin = (ButtonWithFonts) rootView.findViewById(BTN_LOGIN);
        // Validators are registered on the views found above, so these calls must come after the
        // lookups.
        configUsername();
        configMail();
        configPwd();

        configLoginBtn();
        configSurname();

        // Looked up right before langSelector, which records the field's current text as the value
        // its validator rejects.
        langField = (ThreeStateTextEdit) rootView.findViewById(FIELD_LANG);
        langSelector(getActivity(), langField);

        // define fields
        fieldList = new ArrayList();
        fieldList.add(pwdField);
        fieldList.add(mailField);
        fieldList.add(nameField);
        fieldList.add(surnField);
        fieldList.add(langField);
        configTosinks(rootView);
        return rootView;
    }

    /**
     * Configs surname field
     */
    private void configSurname() {
        surnField.registerValidator(new ThreStateView.InputValidator() {
            @Override
            public boolean isValid(String text) {
                // The message is fetched on every check and dropped when text is present, so an
                // empty surname shows it and returns false.
                String error = getResources().getString(R.string.login_can_not_be_empty);
                if (!TextUtils.isEmpty(text)) {
                    error = null;
                }
                surnField.setErrorText(error);
                return error == null;

            }
        });
    }

    /**
     * Configs name field
     */
    private void configUsername() {

        nameField.registerValidator(new ThreStateView.InputValidator() {
            @Override
            public boolean isValid(String text) {
                String error = getResources().getString(R.string.login_can_not_be_empty);
                if (!TextUtils.isEmpty(text)) {
                    error = null;
                }
                nameField.setErrorText(error);
                return error == null;
            }
        });
    }

    /**
     * Configs email adress field
     */
    private void configMail() {
        mailField.registerValidator(new ThreStateView.InputValidator() {
            @Override
            public boolean isValid(String text) {
                boolean ret;
                // isValidMail rejects null or empty text before matching, so blank and malformed
                // addresses get the same error text.
                ret = isValidMail(text);
                if (ret) {
                    mailField.setErrorText(null);
                } else {
                    mailField.setErrorText(R.string.login_email_error_wrong);
                }
                return ret;
            }
        });
    }

    /**
     * Helper mail checker
     *
     * @param text string to analyse
     * @return is valid email or not
     */
    final public static boolean isValidMail(String text) {
        return !TextUtils.isEmpty(text) && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Congfigs password field
     */
    private void configPwd() {
        pwdField.registerValidator(new ThreStateView.InputValidator() {
            @Override
            public boolean isValid(String text) {
                boolean ret;
                // Requires at least five characters: "abcd" (4) is rejected with the too-short
                // error, and "abcde" is accepted.
                if (text == null || text.length() < 5) {
                    ret = false;
                    pwdField.setErrorText(R.string.login_password_too_short);
                } else {
                    pwdField.setErrorText(null);
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * sets login button listener
     */
    private void configLoginBtn() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSend();
            }
        });
    }

    /**
     * validates user inputs and sends them if valid
     */
    private void validateAndSend() {
        // A new MyAsyncRequester is built for each send because an AsyncTask instance can be
        // executed only once.
        if (SignupBaseView.validate(fieldList)) {
            new MyAsyncRequester(getActivity()).execute();
        }
    }

    /**
     * on succes do something
     *
     */
    void onLoginSucess(String mail) {
        // Stores the field texts as they are when the reply arrives, including the language name
        // shown in its field.
        UserDataHolder.saveUserInfo(
                getActivity(),
                nameField.getText(),
                surnField.getText(),
                mailField.getText(),
                pwdField.getText()
                ,
                langField.getText()
        );
        // Skipped when no IOnLogin host is attached; the data above is still saved.
        if (activity != null) {
            activity.onSignupWithMail(mail);
        }
    }

    /**
     * inform user that something is wrong remotely
     */
    private void remoteError() {
        ServerErrorDialog dia = new ServerErrorDialog();
        dia.setPositiveRunnable(new Runnable() {
            @Override
            public void run() {
                // Retry re-validates the current inputs and, if they pass, sends a fresh request.
                validateAndSend();
                return;
            }
        });
        // allowing state loss, so that an answer arriving in the background still shows it
        getFragmentManager().beginTransaction().add(dia, "RemoteErrorDialog").commitAllowingStateLoss();

        Log.wtf("SIGNUP", "strange < maybe not connected to internet?");
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement IOnLogin leaves activity null, so sign-up still runs but
        // nothing is told of success.
        if (activity instanceof IOnLogin) {
            this.activity = (IOnLogin) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Keeps a reply that arrives after detach from calling into the departed activity.
        activity = null;
        super.onDetach();
    }

    /**
     * The runnable lives in a field, so a dialog recreated by the framework has none and Retry
     * only closes it.
     */
    public static class ServerErrorDialog extends DialogFragment {
        Runnable positiveRunnable;

        public void setPositiveRunnable(Runnable runnable) {
            positiveRunnable = runnable;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(dialogText)
                    .setPositiveButton(dialogText_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (positiveRunnable != null) positiveRunnable.run();
                        }
                    })
                    .setNegativeButton(dialogText_cancel, null);

            return builder.create();
        }
    }

    /**
     * request the server
     */
    private class MyAsyncRequester extends AsyncTask<Void, Void, RemoteServices.Response> {


        /**
         * Captured in doInBackground so that the nationality request goes to the same address that
         * was registered.
         */
        String emailAdress = null;
        Context cntx;

        public MyAsyncRequester(Context _cntx) {
            super();
            cntx = _cntx;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work; onPostExecute hides the spinner
            // again on every path.
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected RemoteServices.Response doInBackground(Void... params) {
            RemoteServices.Response ret;
            try {
                // Both texts are read here in the background. Any exception from reading them or
                // from the request becomes a null result, which leads to the retry dialog.
                emailAdress = mailField.getText();
                ret = RemoteServices.sendRequest(cntx,
                        ServiceRequest.Register(emailAdress, pwdField.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(RemoteServices.Response result) {
            // Hidden first, so every outcome below, including the early returns, leaves the
            // spinner gone.
            spinner.setVisibility(View.GONE);
            // A screen left while the request ran, as on rotation, drops the answer.
            if (!isAdded()) return;
            if (result == null) {
                remoteError();
                return;
            }
            // On Res.ok the data is saved and the host is told before the language is posted; the
            // second request's outcome is only logged.
            if (result.result.equals(RemoteServices.Res.ok)) {
                onLoginSucess(mailField.getText());
                // Pairs the address captured at send time with the current language text; the
                // listener only logs failures.
                RemoteServices.sendRequest(cntx, ServiceRequest.SendNationality(emailAdress, langField.getText()), new RemoteServices.OnResponseListener2() {
                    @Override
                    public void onResponse(boolean error, RemoteServices.Response re) {
                        if (error) {
                            Log.e(TAG, " set nation fail with " + re.info);
                        }
                    }
                });
                return;
            }
            // mail already registered
            if (result.errorCode == 504) {
                // Only the mail field gets the error state; password, name and surname are set to
                // OK, so the mail alone is shown as the problem.
                mailField.setErrorText(getResources().getString(STRING_MAIL_ALREADY_REGIStRED));
                mailField.setState(ThreStateView.State.ERROR);
                pwdField.setState(ThreStateView.State.OK);
                nameField.setState(ThreStateView.State.OK);
                surnField.setState(ThreStateView.State.OK);
                return;
            }
            // mail already registered through facebook
            if (result.errorCode == 511) {
                // The message carries a clickable link, built by getCoolSpannable, that goes back
                // one screen; the other fields are marked OK as for 504.
                mailField.setErrorText(getCoolSpannable(R.string.login_mail_already_facebook), false);
                mailField.setState(ThreStateView.State.ERROR);
                pwdField.setState(ThreStateView.State.OK);
                nameField.setState(ThreStateView.State.OK);
                surnField.setState(ThreStateView.State.OK);
                return;
            }
            // Any other error code is handled like a failed connection, with the retry dialog.
            remoteError();
        }

    }


    void langSelector(Context cntx, final ThreeStateTextEdit langField) {
        // Keeps the text the field holds now; afterwards only non-empty text different from it is
        // valid, so the field fails until a language is picked.
        final String lang = langField.getText();
        langField.registerValidator(new ThreStateView.InputValidator() {
            @Override
            public boolean isValid(String text) {
                return (text != null && text.length() > 0) && (!(text.equals(lang)));
            }
        });
        final Context finalCntx = cntx;
        // TYPE_NULL stops keyboard editing, so the text can only be set through the picker opened
        // on click.
        langField.textEdit.setInputType(InputType.TYPE_NULL);
        langField.textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLangPicker(finalCntx);
            }
        });
    }

    private void showLangPicker(Context cntx) {

        // LanguageSeletor supplies the names and the index to preselect; the names go into a final
        // local so the listener can index them.
        LanguageSeletor.LangsContainer l = LanguageSeletor.getLangs();
        final String[] langs = l.languages;
        //opens the lang picker dialogue
        final AlertDialog dialogue = new AlertDialog.Builder(cntx)
                .setSingleChoiceItems(l.languages, l.currentLang, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //puts the selected language into the language field
                        if (which >= 0) {
                            seletedLanguage = langs[which];
                            langField.setText(seletedLanguage);
                            // Checks the new value at once instead of waiting for the send button.
                            langField.isValidShowError();
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        dialogue.setTitle(R.string.login_pick_your_language);
        dialogue.show();
    }


    /**
     * The two links open TOSDialogue with tags "tos" and "pp", the same info tags the settings
     * screens use for terms and privacy policy.
     */
    private void configTosinks(View rootview) {
        rootview.findViewById(R.id.login_tos_tos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TOSDialogue.getInstance("tos").show(getFragmentManager(), "tos");

            }
        });
        rootview.findViewById(R.id.login_tos_condition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TOSDialogue.getInstance("pp").show(getFragmentManager(), "pp");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }



    /**
     * Splits the resource text at "#". The part before it stays plain, and the part after it
     * becomes a blue underlined link that pops the back stack. The text needs at least one "#", or
     * parts[1] is out of range, and anything after a second "#" is dropped. Example: "Use
     * Facebook#Go back" gives plain "Use Facebook" followed by the link "Go back".
     */
    private SpannedString getCoolSpannable(@StringRes int stringRes) {
        String[] parts = getResources().getString(stringRes).split("#");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(parts[1]);
        ClickableSpan customSpannable = new ClickableSpan() {
            @Override
            public void onClick(View view) {// go back
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);// link coolor
                ds.setUnderlineText(true);  // link unsterscore
            }
        };
        // The span covers the whole link part and nothing of the plain prefix.
        stringBuilder.setSpan(customSpannable, 0, parts[1].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        SpannedString ret1 = (SpannedString) TextUtils.concat(parts[0], stringBuilder);
        return ret1;
    }
}
