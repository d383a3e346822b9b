/*
 * Provides plain HTTP GET helpers and a connectivity check. The asynchronous sendGetForString
 * overloads all end in the four-argument version, which starts a named thread and runs the
 * blocking two-argument version. It reports the result to OnServerResponse either on that worker
 * thread or through the given Handler. The blocking version sets the timeouts, returns the body
 * only on HTTP 200 and returns null for other codes. test reads SERVICE_URL_BETA with the
 * connection's default settings.
 */
package eu.jalvirix.hiengage.vfd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Simple access on url with GET method.
 */
public class NetworkHelper {

    private static final boolean DEBUG = false;
    private static final int TIMEOUT_CONNECTION_MILLIS = 1500;
    private static final int TIMEOUT_READ_MILLIS = 1000;
    private static final String TAG = "CommonHelper";

    static String SERVICE_URL_BETA = "";

    /**
     * Opens the URL without setting timeouts, reads the whole body through stringFromIs, and logs
     * it.
     */
    public static String test() throws IOException {
        String returnAsString;
        URL url = new URL(SERVICE_URL_BETA);
        URLConnection urlConnection = url.openConnection();
        InputStream in = urlConnection.getInputStream();
        returnAsString  = stringFromIs(in);
        Log.i(TAG, ">>" + returnAsString);
        return returnAsString;
    }

    /**
     * Line terminators are dropped, so a body "a\nb" becomes "ab". If reading fails partway, the
     * text read so far is returned instead of an exception.
     */
    private static String stringFromIs(InputStream in) {
        BufferedReader reader = null;

        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();

    }


    /**
     * Performs asynchronous GET request
     */
    public static void sendGetForString(@NonNull final String url, @Nullable final OnServerResponse listener) {
        // With no handler the listener runs on the worker thread, and a timeout of 0 selects the
        // default timeouts.
        NetworkHelper.sendGetForString(url, listener, null, 0);
    }
    public static void sendGetForString(@NonNull final String url, @Nullable final OnServerResponse listener, @Nullable final Handler handler) {
        NetworkHelper.sendGetForString(url, listener, handler, 0);
    }

    /**
     *
     * @param url - url to call
     * @param listener - listener to respond
     * @param handler - handler on which listener will acts, if not presents (null) listener will be called in the worker thread.
     * @param timeoutMillis - limited read and connection timeout
     */
    public static void sendGetForString(@NonNull final String url, @Nullable final OnServerResponse listener, @Nullable final Handler handler, final int timeoutMillis) {
        new Thread(new Runnable() {


            @Override
            public void run() {
                // A non-200 status is not treated as failure here: the blocking call returns null,
                // and the listener gets failed=false with a null response. On an exception from
                // the request, responseString is still null when the failure is reported.
                String responseString = null;
                try{
                    responseString= sendGetForString(url, timeoutMillis);
                    final String fresponseString = responseString;
                    if(listener!=null){
                        if(handler==null){
                           listener.onResponse(false, fresponseString);
                        }else{
                            // Posting moves the callback onto the handler's thread, for example
                            // the main thread when the handler was built on the main Looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResponse(false, fresponseString);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    final String fresponseString2 = responseString;
                    if(listener!=null){
                        if(handler==null){
                            listener.onResponse(true, fresponseString2);
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResponse(true, fresponseString2);
                                }
                            });
                        }
                    }
                }
            }
        }, TAG + " sendRequest("+url+")").start();
    }


    /**
     * send Get for the string located in string
     * @param url
     * @throws IOException
     * @throws MalformedURLException
     */
    public static String sendGetForString(String url, int timeoutInMillis) throws MalformedURLException, IOException {
        HttpURLConnection conn =(HttpURLConnection)new URL(url).openConnection();
        // A positive value sets both timeouts, so 3000 gives 3000 ms each. Zero or a negative
        // value uses 1500 ms to connect and 1000 ms to read.
        if(timeoutInMillis>0){
            conn.setConnectTimeout(timeoutInMillis);
            conn.setReadTimeout(timeoutInMillis);
        }else{
            conn.setConnectTimeout(TIMEOUT_CONNECTION_MILLIS );
            conn.setReadTimeout(TIMEOUT_READ_MILLIS); //information read
        }
        // No request body is sent, so the request stays a plain GET.
        conn.setDoOutput(false);
        conn.connect();
        final int responseCode = conn.getResponseCode();
        if(responseCode == 200){
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line=br.readLine())!=null) {
                    // Each line gets "\n" appended, unlike stringFromIs, so a body "a\nb" comes
                    // back as "a\nb\n".
                    sb.append(line).append("\n");
                }
            } finally {
                br.close();
                conn.disconnect();
            }
            String response = sb.toString();
            Log.i(TAG, "Log server: 200 "+response);
            return response.toString();

        }else{
            // Any code other than exactly 200, such as 204, gives null instead of an exception.
            Log.e(TAG, "NOT 200 "+conn.getResponseMessage());
            return null;
        }
    }

    /**
     * Check the conectivity of the given context
     * @param context
     * @return
     */
    public static boolean isOnline(Context context) {
        // Any exception yields false. This includes the case where getActiveNetworkInfo returns
        // null because no network is active.
        boolean isConneted = false;
        try{
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConneted = activeNetwork.isConnected();
        }catch (Exception e){}

        return isConneted;
    }

    /**
     * failed is true only when the request threw an exception. A non-200 reply arrives as
     * failed=false with a null response.
     */
    public interface OnServerResponse {
        void onResponse(boolean failed, final String response);
    }






}
