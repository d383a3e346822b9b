/*
 * Fetches the ranked spire list from the portal over HTTP on a new background thread. It parses
 * the JSON array with Gson and hands an error message or the list to a callback on the given
 * Handler's thread. getSpires ties the steps together: getLink builds the URL, sendRequest
 * downloads the body and fromJson parses it.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MostLovedSpires {

    private static final boolean DEBUG = false;

    private String en_url = "";

    private static final String TAG = "MostLovedSpires";

    /**
     * A lang other than en or it, or the null that getSpires passes, is replaced by the device
     * language, so a German locale gives .../de/services/spire-rank/. The base can be set with
     * vfd.portal.url.
     */
    private static String getLink(@Nullable String lang){
        return System.getProperty("vfd.portal.url", "https://portal.site-one.example/")+
                (lang == null || (!lang.equals("en") && !lang.equals("it")) ? Locale.getDefault().getLanguage() : lang)+
                "/services/spire-rank/";
    }

    public static List<Spire> fromJson(String jsonString){
        Gson gson = new Gson();
        // Input that parses to null, such as an empty body, makes Arrays.asList throw
        // NullPointerException, which getSpires reports as an error.
        Spire[] spiresArray = gson.fromJson(jsonString, Spire[].class);
        ArrayList<Spire> spires = new ArrayList<>(Arrays.asList(spiresArray));
        return spires;
    }


    /**
     * hand must be non-null and tied to a Looper. Each call starts its own thread.
     */
    public static void getSpires(@NonNull final OnResult callback, final Handler hand){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String _error=null;
                List<Spire> _spires=null;
                try {
                    String resultText = sendRequest(getLink(null));
                    // A non-200 reply makes sendRequest return null, so the callback gets both
                    // arguments null.
                    if (resultText!=null){
                        _spires = fromJson(resultText);
                    }
                } catch (IOException e) {
                    // Only the exception message is kept, and it can itself be null.
                    _error = e.getMessage();
                } catch (RuntimeException e) {
                    _error = e.getMessage();
                }

                final String error=_error;
                final List<Spire> spires = _spires;
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions from the callback are printed so they do not escape into the
                        // Handler's looper.
                        try {
                            callback.onResult(error, spires);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    private static String sendRequest(String url) throws MalformedURLException, IOException {

        URL api_url = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) api_url.openConnection();
        try {
        conn.setDoOutput(true);


        conn.connect();


        int response = conn.getResponseCode();

        if (response == 200) {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            try {
            while ((line = br.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty body always ends with one.
                sb.append(line + "\n");
            }
            } finally {
                br.close();
            }
            Log.i(TAG, "Log server: 200 " + sb.toString());

            return sb.toString();
        } else {
            Log.e(TAG, "NOT 200 " + conn.getResponseMessage());
            return null;
        }
        } finally {
            // disconnect runs on every path, including non-200 replies and read failures.
            conn.disconnect();
        }
    }


    public interface OnResult{
        void onResult(@Nullable String error, @Nullable List<Spire> spires);
    }

    public class Spire {
        public String imageLink;
        public String title;
        public String donors;

        public String getSmallImage(){
            // A link containing medium_p gets small in its place; a null imageLink throws.
            return imageLink.replace("medium_p","small");
        }
    }
}
