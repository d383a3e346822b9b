/*
 * Shows the privacy policy by reusing the terms screen with info tag "pp".
 */
package eu.jalvirix.hiengage.vfd.fragment;

public class SettingsPrivacyPolicy extends SettingsTermsAndCodition {
    @Override
    protected String getHiEngageInfoTAG() {
        return "pp" ;
    }


}
