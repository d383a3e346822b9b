/*
 * Builds request objects for the account service. Each static factory sets a service path and a
 * subset of the fields, and toJson writes only the non-null fields into a JSON object.
 * RemoteServices posts that object to SERVICE_URL_BETA, "/" and the path. Both constructors are
 * private, so the factories are the only way to create an instance, and RemoteServices reads
 * SERVICE_PATH directly through package access. Helpers join preference lists with commas and make
 * a random password for Facebook sign-up.
 */
package eu.jalvirix.hiengage.vfd.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequest {
    private static final String TAG = "LoginRequest";

    /**
     * Read from the system property vfd.service.ip when the class loads; if the property is unset,
     * the built-in default is used.
     */
    public static final String SERVICE_IP=System.getProperty("vfd.service.ip", "203.0.113.10");
    /**
     * Built once from SERVICE_IP with port 4433, so setting the property after the class has
     * loaded has no effect.
     */
    public static final String SERVICE_URL_BETA = " https://"+SERVICE_IP+":4433";
    public String email = null;
    public String password = null;

    String oldpassword = null;
    String facebook = null;
    String prefs = null;
    String nationality = null;
    /**
     * Relative path appended after "/" to form the URL; it is never put into the JSON body.
     */
    String SERVICE_PATH = null;

    private ServiceRequest() {

    }

    private ServiceRequest(String servicePath, String mail) {
        this.SERVICE_PATH = servicePath;
        this.email = mail;
    }

    /**
     * Null fields are left out, but an empty string is still sent as "". Example: Login("a@b","x")
     * gives {"email":"a@b","password":"x"}.
     */
    public String toJson() throws JSONException {

        JSONObject jObject = new JSONObject();

        if (email != null) jObject.put("email", email);
        if (password != null) jObject.put("password", password);
        if (oldpassword != null) jObject.put("oldpassword", oldpassword);
        if (facebook != null) jObject.put("facebook", facebook);
        if (prefs != null) jObject.put("prefs", prefs);
        if (nationality != null) jObject.put("nationality", nationality);
        Log.d(TAG, "request " + SERVICE_PATH);

        return jObject.toString();
    }

    /**
     * Send string that describes users nationality
     * @param mail
     * @param nationality
     * @return
     */
    public static ServiceRequest SendNationality(String mail,String nationality) {
        ServiceRequest r = new ServiceRequest("api/setnationality",mail);
        r.nationality=nationality;
        return r;
    }

    /**
     * Sends the same path and body as ForgotPass.
     */
    public static ServiceRequest PasswordMailRequest(String mail,String nationality) {
        return new ServiceRequest("api/forgotpassword",mail);
    }

    public static ServiceRequest SendPreferences(String mail, Collection<String> prefs) {
        // For example, ["a","b"] becomes "a,b", which is then sent as a single string field.
        String comaDelimitedPrefs=toCommaDelimitedString(prefs);
        return SendPreferences(mail,comaDelimitedPrefs);
    }
    public static ServiceRequest SendPreferences(String mail, String prefs) {
        ServiceRequest r = new ServiceRequest();
        r.SERVICE_PATH = "api/setprefs";
        r.email = mail;
        r.prefs = prefs;
        return r;
    }

    public static ServiceRequest Login(String mail, String password) {
        ServiceRequest r = new ServiceRequest();
        r.SERVICE_PATH = "api/login";
        r.email = mail;
        r.password = password;
        return r;
    }

    public static ServiceRequest Register(String mail, String password) {
        // Reuses Login and changes only the path, so the register body is identical to the login
        // body.
        ServiceRequest r = Login(mail, password);
        r.SERVICE_PATH = "api/register";
        return r;
    }

    /**
     * @param mail can be empty string or null; then an address is built from the facebook id
     * @return
     */
    public static ServiceRequest RegisterWithFB(@NonNull String fb_id, @Nullable String mail) {
        // A 16-character password made here on the device; it is sent in the request and not
        // returned to the caller.
        String pass = ServiceRequest.randomString(16);
        String m=mail;
        if (mail == null || mail.length() < 1) m=fb_id+"@facebook.com";
        ServiceRequest r = new ServiceRequest();
        r.SERVICE_PATH = "api/register";
        r.email = m;
        r.password = pass;
        r.facebook = "1";
        return r;
    }

    /**
     * The "password" field holds the new password, and "oldpassword" holds the current one.
     */
    public static ServiceRequest ChangePass(String mail, String oldPass, String newPass) {
        ServiceRequest r = new ServiceRequest();
        r.email = mail;
        r.password = newPass;
        r.oldpassword = oldPass;
        r.SERVICE_PATH = "api/changepassword";
        return r;
    }

    public static ServiceRequest ResetPass(String email) {
        ServiceRequest r = new ServiceRequest();
        r.email = email;
        r.SERVICE_PATH = "api/resetpassword";
        return r;
    }

    public static ServiceRequest ForgotPass(String email) {
        ServiceRequest r = new ServiceRequest();
        r.email = email;
        r.SERVICE_PATH = "api/forgotpassword";
        return r;
    }

    public static ServiceRequest ResendConfirm(String email) {
        ServiceRequest r = new ServiceRequest();
        r.email = email;
        r.SERVICE_PATH = "api/resendconfirmationcode";
        return r;
    }

    /**
     * Opens a plain connection to the base URL without the custom socket factory, so the bundled
     * key store is not used. It blocks on the network and throws IOException on failure.
     */
    public static String test() throws IOException {

        URL AndroidUrl = new URL(ServiceRequest.SERVICE_URL_BETA);
        URLConnection AndroidUrl_con = AndroidUrl.openConnection();
        InputStream in = AndroidUrl_con.getInputStream();
        final String s = ServiceRequest.stringFromIs(in);

        Log.i(TAG, ">>" + s);
        return s;

    }

    /**
     * Joins lines with no separator, unlike sendPost. An IOException while reading is only
     * printed, and whatever text was read up to that point is returned.
     */
    private static String stringFromIs(InputStream inputStream) {
        BufferedReader bufferedReader = null;
        String line;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }


        return stringBuffer.toString();
    }

    /**
     * A comma is added only before the second and later elements, and an empty collection gives
     * "". Commas inside elements are not escaped, so "a,b" as one element can't be told apart from
     * two elements.
     */
    public static String toCommaDelimitedString(Collection<String> stringArray) {
        StringBuilder sb = new StringBuilder();
        for (String n : stringArray) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(n);
        }
        return sb.toString();
    }

    /**
     * A new SecureRandom is created on each call. nextInt(96) yields 0 to 95, so after adding 32
     * each character lies in 32 to 127 inclusive, space included; for example, a draw of 33
     * becomes 65, 'A'.
     */
    private static String randomString(int stringLength) {
        SecureRandom mGenerator = new SecureRandom();
        StringBuilder mRandStringBuilder = new StringBuilder();

        int mRandLength = stringLength;
        int mRandAscii = 0;
        char mRandChar;

        for (int i = 0; i < mRandLength; ++i) {
            mRandAscii = mGenerator.nextInt(96);

            // ASCII codes within 32 - 127.
            mRandAscii += 32;
            mRandChar = (char) mRandAscii;
            mRandStringBuilder.append(mRandChar);
        }
        // Return the built string.
        return mRandStringBuilder.toString();
    }
}
