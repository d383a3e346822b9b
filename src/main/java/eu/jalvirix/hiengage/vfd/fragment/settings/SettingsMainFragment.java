/*
 * Hosts the settings flow. It builds a FrameLayout container in code and places a
 * SettingsHomeFragment in it through the child fragment manager. It implements the home fragment's
 * row callback, so SettingsHomeFragment.onAttach finds it as the parent. A selected row either
 * opens a detail fragment as a modal through MainActivityVFD or launches an external intent for
 * feedback mail or store rating, and OnRequestGoParent puts the home fragment back in the
 * container.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.fragment.SettingsPrivacyPolicy;
import eu.jalvirix.hiengage.vfd.fragment.SettingsTermsAndCodition;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;

public class SettingsMainFragment extends Fragment implements SettingsHomeFragment.OnSettingsMenuItemSelected, FragmentWithTitleAndBackArrow.OnRequestGoParent {

    private static final String TAG = SettingsMainFragment.class.getSimpleName();
    @IdRes
    private static final int CONTENT_PLACE_HOLDER = 74;

    FrameLayout layout;
    FragmentManager fm;
    Fragment mainF;
    private String lastTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fm = getChildFragmentManager();

        layout = new FrameLayout(getActivity());
        layout.setId(CONTENT_PLACE_HOLDER);

        mainF = new SettingsHomeFragment();

        // The home fragment is added as a child fragment, so its getParentFragment returns this
        // instance and its row clicks reach onItemSelected.
        fm.beginTransaction().replace(CONTENT_PLACE_HOLDER, mainF).addToBackStack(TAG).commit();

        return layout;
    }

    @Override
    public void onItemSelected(int section) {

        // Stays null for rows handled by an intent and for ids without a case (app language,
        // content language, push notification, sign out), so nothing is shown for them.
        FragmentWithTitleAndBackArrow tf = null;

        switch(section) {
            case SettingsHomeFragment.ID_EDIT_ACCOUNT: {
                tf = new SettingEditAccountFragment();
                break;
            }
            case SettingsHomeFragment.ID_EDIT_INTERESTS: {
                tf = new SettingsInterestsFragment();
                break;
            }
            case SettingsHomeFragment.ID_TERMS: {
                //terms fragment
                tf = new SettingsTermsAndCodition();
                break;
            }
            case SettingsHomeFragment.ID_PRIVACY: {
                //privacy fragment
                tf = new SettingsPrivacyPolicy();
                break;
            }
            case SettingsHomeFragment.ID_FEEDBACK: {
                // Left empty when the package lookup fails, which gives a subject of the app name
                // followed by a single space.
                String appVersion = "";
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception e) {
                    // version stays empty in the feedback subject
                }
                String appName = getResources().getString(R.string.veneranda_app_name);
                String title = getString(R.string.settings_menu_send_feedback); //send feedback title
                String mail = getString(R.string.send_feedback_mail); // mail to send feedback
                String appNameAndVersion = appName + " " + appVersion;
                // The format string receives the app name and version joined by a space: name
                // "App" and version "1.2" give "App 1.2".
                String subject = getString(R.string.send_feedback_subject, appNameAndVersion); // subject for feedback title

                // A mailto URI addresses the feedback mail directly, and the chooser lets the user
                // pick a mail app under the given title.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",mail, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(Intent.createChooser(emailIntent, title));
                break;
            }
            case SettingsHomeFragment.ID_RATE_APP: {
                // rate the app => opens the store page of the app
                final String appPackage = getActivity().getPackageName();
                // The store page URL is built from the running package name, so it always points
                // at the installed application id.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }// end switch
        
        if(tf != null) {
            // The tag embeds the selected view id, so each row gets its own tag: "Settings-frag-"
            // followed by the id of the terms row, for instance.
            lastTag = "Settings-frag-" + section;
            // The cast assumes the host is MainActivityVFD; any other host activity throws a
            // ClassCastException here.
            MainActivityVFD act = (MainActivityVFD) getActivity();
            act.showModalFragment(tf,lastTag);
        }
        
    }

    @Override
    public void onParentViewRequest() {
        // Reuses the home instance created in onCreateView and pushes another back-stack entry
        // under TAG on each call.
        fm.beginTransaction().replace(CONTENT_PLACE_HOLDER, mainF).addToBackStack(TAG).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Modifica Toolbar title (64 is the settings section)
        try {
            // A failure here, such as a null static toolbar, is swallowed so that resume and the
            // analytics call below still run.
            MainActivityVFD.toolbar.setTitle(LeftDrawerMenuItems.getTitleForSection(64));
        } catch(Exception e) {
            // title stays unchanged
        }
        // Google Analytics
        GaSingleton.getInstance(getActivity()).sendScreenView("Settings Menu");
    }


}
