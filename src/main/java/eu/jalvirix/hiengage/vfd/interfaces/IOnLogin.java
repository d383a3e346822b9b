package eu.jalvirix.hiengage.vfd.interfaces;

import android.support.annotation.NonNull;

/**
 * Set of callback to handle the event triggered by the login, sign up and reset password flows
 *
 */
public interface IOnLogin {
    /**
     * Triggered when we log in with facebook or E-mail. Notify the app that the user is authenticated
     * @param name the user name obtained from facebook interaction
     */
    void onLoginSucess(@NonNull String name);

    /**
     * Triggered after the login procedure or user requested not to login.
     * Proceed with the function modules shown to an unauthenticated user,
     */
    void procedeToHome();

    /**
     * Triggered when the user click on the signup with E-mail button
     */
    void onSignupRequestWithMail();

    /**
     * Triggered when the user click on the login with E-mail button
     */
    void onLoginRequestWithMail();

    /**
     * Triggered after signing up with these credentials
     * @param mail the email of the user that wanna to sign up
     */
    void onSignupWithMail(String mail);

    /**
     * the user clicked the resend E-mail link
     * @param mail  the mail where resend
     */
    void onSendERequestmailWithPass(String mail);
}
