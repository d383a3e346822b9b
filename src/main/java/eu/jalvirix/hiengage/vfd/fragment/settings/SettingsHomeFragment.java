/*
 * Builds the settings home screen and routes its rows. Each row in the button list reports its
 * view id to a parent fragment through OnSettingsMenuItemSelected, while sign-out, the
 * content-language row and the two switches are handled here. onCreateView inflates the layout and
 * caches the views, then attaches listeners in a fixed order so that the later, specific listeners
 * replace the generic forwarding ones. The language switch and the language dialog both store the
 * message language, then apply a UI locale, save its code in preferences and recreate the
 * activity. The notification switch stores its state in the message database and posts an
 * EventSettingsChanged on the EventBus.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventSettingsChanged;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsHomeFragment extends Fragment {

    public static final int ID_EDIT_ACCOUNT = R.id.settings_main_edit_account;
    public static final int ID_APP_LANG = R.id.settings_main_app_language;
    public static final int ID_EDIT_INTERESTS = R.id.settings_main_edit_interests;
    public static final int ID_PUSH_NOTIFICATION = R.id.settings_main_push_notification;
    public static final int ID_TERMS = R.id.settings_main_terms_and_conditions;
    public static final int ID_PRIVACY = R.id.settings_main_privacy_policy;
    public static final int ID_FEEDBACK = R.id.settings_main_send_feedback;
    public static final int ID_SIGN_OUT = R.id.settings_main_sign_out;
    public static final int ID_RATE_APP = R.id.settings_main_rate_this_app;
    public static final int ID_CONTENT_LANG = R.id.settings_main_edit_content_language;
    private static final int LAYOUT = R.layout.settings_main;
    /**
     * Every id here must exist in the settings layout, because bindButtons calls
     * setOnClickListener on the result of findViewById with no null check.
     */
    private static final int[] btns_array = {
            ID_EDIT_ACCOUNT,
            ID_APP_LANG,
            ID_CONTENT_LANG,
            ID_EDIT_INTERESTS,
            ID_PUSH_NOTIFICATION,
            ID_TERMS,
            ID_PRIVACY,
            ID_FEEDBACK,
            ID_RATE_APP,
            ID_SIGN_OUT
    };
    private static final int ID_LANG_SWITCH = R.id.settings_main_app_language_togglebutton;
    private static final int ID_NOTIFY_SWITCH = R.id.settings_main_push_notification_togglebutton;
    /**
     * Used both as the settings key and as the value stored under it: any non-null stored value
     * means notifications are off, and null means they are on.
     */
    public static final String NOTIFICATION_DISABLED = "eu.jalvirix.hiengage.vfd.fragment.settings.notification.on";

    View account;
    View lang;
    View inter;
    View push;
    View terms;
    View privacy;
    View feedack;
    View rate;
    View signout;
    View content_lang;
    SwitchCompat langSwitch;
    SwitchCompat notifiSwitch;
    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach, so row clicks are silently dropped while it is null.
     */
    OnSettingsMenuItemSelected callback;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rv = inflater.inflate(LAYOUT, container, false);
        bindLayout(rv);
        // Must run before singnout and configAppLangPopup: a View keeps a single click listener,
        // so those calls replace the forwarding listener on the sign-out and content-language
        // rows, and the parent never receives those two ids.
        bindButtons(rv, btns_array);
        singnout();
        // Each switch gets its initial state before its listener is set, so filling it here
        // neither saves a setting nor recreates the activity.
        confLangSwitch();
        configAppLangPopup();
        configNotificationSwitch();

        return rv;
    }

    /**
     * Adds a listener to the content_lang button that opens a dialog listing the remotely
     * available languages. The chosen language is stored as message language and applied
     * to the app.
     */
    private void configAppLangPopup() {
        content_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // retrieving available languages
                String availableLangs = RemoteSettings.get(getActivity(), RemoteSettings.General.available_lang);
                // With no remote list the click does nothing and no dialog appears.
                if (availableLangs == null) return;
                List<String> twoLetterNations = Arrays.asList(availableLangs.split(","));

                String actual = DbMesgHandler.getInstance(getActivity()).getLanguage();

                //getting full name language to show on the popup
                String[] langs = new String[twoLetterNations.size()];
                String[] tlStris = new String[twoLetterNations.size()];

                int k = 0;
                // Stays 0 when the stored message language is not in the list, so the first entry
                // is preselected.
                int index = 0;
                for ( String twoLettNat : twoLetterNations ) {
                    String fullLang = new Locale(twoLettNat).getDisplayLanguage();
                    langs[k] = fullLang;
                    tlStris[k] = twoLettNat;
                    if ( twoLettNat.equals( actual ) ) index = k;
                    k++;
                }

                AlertDialog dialogue = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(langs, index,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a non-negative index picks a language; in every case the dialog is
                        // dismissed after the tap.
                        if (which >= 0) {
                            String twoLettLang = tlStris[which];
                            DbMesgHandler.getInstance(getActivity()).setLanguage(twoLettLang);
                            EventHandler.getInstance(getActivity()).setLanguage(twoLettLang);

                            Locale newLocale;
                            // The message language keeps the chosen code, but the UI locale is
                            // Italian only for "it": any other code, for example "fr", stores "fr"
                            // for messages and switches the UI to English.
                            if ( twoLettLang.equals("it") ) {
                                newLocale = Locale.ITALIAN;
                            }
                            else {
                                newLocale = Locale.ENGLISH;
                            }
                            changeLang_8_4_15(getActivity(), newLocale);
                        }
                        dialog.dismiss();
                    }
                }).create();

                dialogue.setTitle(R.string.settings_menu_content_languages_popup_title);
                dialogue.show();
            }
        });
    }

    /**
     * Each listener captures its own id, so a tap on the edit-account row calls
     * callback.onItemSelected(ID_EDIT_ACCOUNT); the null check covers taps before attach or after
     * detach.
     */
    void bindButtons(View rootView, int[] ids) {
        for(final int _id : ids) {
            rootView.findViewById(_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemSelected(_id);
                    }
                }
            });
        }
    }

    /**
     * Must run before the config methods, which read content_lang, signout, langSwitch and
     * notifiSwitch and would fail on unset fields.
     */
    void bindLayout(@NonNull View root) {
        account = root.findViewById(ID_EDIT_ACCOUNT);
        lang = root.findViewById(ID_APP_LANG);
        inter = root.findViewById(ID_EDIT_INTERESTS);
        push = root.findViewById(ID_PUSH_NOTIFICATION);
        terms = root.findViewById(ID_TERMS);
        privacy = root.findViewById(ID_PRIVACY);
        feedack = root.findViewById(ID_FEEDBACK);
        rate = root.findViewById(ID_RATE_APP);
        content_lang = root.findViewById(ID_CONTENT_LANG);
        signout = root.findViewById(ID_SIGN_OUT);
        langSwitch = (SwitchCompat) root.findViewById(ID_LANG_SWITCH);
        notifiSwitch = (SwitchCompat) root.findViewById(ID_NOTIFY_SWITCH);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is looked up on the parent fragment, not the activity, so this screen has
        // to be added through a parent's child fragment manager for row clicks to be forwarded.
        Fragment parent = getParentFragment();
        if (parent instanceof OnSettingsMenuItemSelected) {
            callback = (OnSettingsMenuItemSelected) parent;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    void singnout() {
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out bypasses the parent callback; the hosting activity is finished right
                // after MLoginActivity.signOut returns.
                MLoginActivity.signOut(getActivity());
                getActivity().finish();
            }
        });
    }

    public interface OnSettingsMenuItemSelected {
        void onItemSelected(int itemId);
    }

    /**
     * this function takes the state of notifications from the db.
     * if no setting is stored, notifications are on;
     * on change the setting is stored and an event is posted
     */
    private void configNotificationSwitch() {
        String notification_off = DbMesgHandler.getInstance(getActivity()).getSettings(NOTIFICATION_DISABLED);

        // An absent setting means enabled, so with nothing stored the switch starts on.
        notifiSwitch.setChecked(notification_off == null);

        notifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean areNotificationEnabled) {
                // Storing null when enabling returns the setting to its absent default rather than
                // writing an explicit "on" value.
                DbMesgHandler.getInstance(getActivity()).setSetting(NOTIFICATION_DISABLED, areNotificationEnabled ? null : NOTIFICATION_DISABLED);
                // the background receiver and service read the application's preference
                HiEngageApplication.setNotificationEnabled(getActivity(), areNotificationEnabled);
                // sending event with notification switch value
                EventBus.getDefault().post(new EventSettingsChanged(NOTIFICATION_DISABLED, areNotificationEnabled ? "enabled" : "disabled"));
            }
        });
    }

    /**
     * this function take the user default language, setting it to the switch.
     * on language change it perform also the language change on the application
     */
    private void confLangSwitch() {
        Locale l = Locale.getDefault();
        // The switch mirrors the current default locale, so any default language other than "it"
        // shows it off, meaning English.
        langSwitch.setChecked(
                l.getLanguage().equals(
                        "it"
                )
        );

        // updates the app language on change
        langSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Locale newLocale;
                String messageLang;
                if ( isChecked ) {
                    newLocale = Locale.ITALIAN;
                    messageLang = "it";
                }
                else {
                    newLocale = Locale.ENGLISH;
                    messageLang = "en";
                }

                // Both the message store and the event store get the two-letter code before the UI
                // locale changes, because changeLang_8_4_15 recreates the activity at its end.
                DbMesgHandler.getInstance(getActivity()).setLanguage(messageLang);
                EventHandler.getInstance(getActivity()).setLanguage(messageLang);
                changeLang_8_4_15(getActivity(), newLocale);

            }
        });

    }


    /**
     * Applies the given locale to the app, stores its language code in the preferences
     * and recreates the activity.
     *
     * @param activity the activity to recreate
     * @param newLocale the locale to apply
     */
    private static void changeLang_8_4_15(Activity activity, Locale newLocale) {

        // Setting the default makes Locale.getDefault return the new locale, so confLangSwitch
        // reads it when the recreated fragment sets up its switch.
        Locale.setDefault(newLocale);

        Configuration config = new Configuration( );
        config.locale = newLocale;
        // The resources take the new locale here, so strings loaded after the recreate come from
        // the matching language resources.
        activity.getResources().updateConfiguration( config, null );

        String shortLang = getLang(newLocale);
        appstuffe(activity, shortLang);
        // Must come last: recreate rebuilds the activity and its fragments, so the locale and the
        // saved preference have to be in place first.
        activity.recreate();

    }

    /**
     * Stores the short code under the app-language key, for example "it" for Locale.ITALIAN.
     */
    private static void appstuffe( Activity act, String shortLanguagestring){
        // saving user preferred language on SharedPreferences
        PrefsWrapper pw = new PrefsWrapper(act);
        pw.save("eu.jalvirix.hiengage.vfd.userinfo.app_lang",shortLanguagestring);
    }

    private static String getLang( Locale l ) {
        // Keeps only the part before the first "-" or "_", so "en_US" becomes "en", while a plain
        // code such as "it" is returned unchanged.
        return l.getLanguage().split("[-_]+")[0];
    }

    public String capitalizeFirstLetter(String original) {
        // An empty string is returned as is; otherwise only the first character is upper-cased, so
        // "english" becomes "English".
        if (original.length() == 0)
            return original;
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
}
