/*
 * Sends account requests built by ServiceRequest as HTTPS POSTs and turns the server's JSON reply
 * into a Response holding a result, a numeric code and an info text. The three sendRequest
 * variants share one path: join SERVICE_URL_BETA, "/" and the request's path, call sendPost with
 * the request's JSON, then parse the body. One variant blocks and returns the Response, one calls
 * the listener on a new background thread, and one hands the listener call to a given Handler.
 * sendPost gets its connection from VFDHttpsClient2, which sets a socket factory built from a
 * bundled key store. The numeric constants are the values to compare against Response.errorCode.
 */
package eu.jalvirix.hiengage.vfd.net;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServices {

    private static final boolean DEBUG = true;
    private static final String TAG = "LoginHelper";


    /**
     * Used as both the connect timeout and the read timeout, so a slow server can stall a call for
     * about 5.3 s while connecting and again for each stalled read.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 5300;
    public static final int OK_101_ACCOUNT_ALREADY_CONFIRMED = 101;

    public static final int OK_102_CONFIRMATION_MAIL_SENT = 102;
    public static final int OK_103_PASSWORD_UPDATED = 103;
    public static final int OK_104_ACCOUNT_INSERTED = 104;
    public static final int OK_105_ACCOUNT_INSERTED_WITHOUT_MAIL = 105;
    /**
     * The value is 106, not the 105 in the name, so code that checks errorCode must compare
     * against the constant, not the number in the name.
     */
    public static final int OK_105_PWD_SENT = 106;
    public static final int OK_106_LOG_IN_SUCESS = 107;

    public static final int OK_107_LOG_IN_SUCESS_MAIL_NOT_CONFERMED = 108;
    //errors
    public static final int E_501_ACCOUNT_MAIL_NOT_SENT = 501;
    public static final int E_502_WRONG_PARAMETERS = 502;
    public static final int E_503_WRONG_MAIL_OR_PWD = 503;
    public static final int E_504_DUPLICATE_MAIL = 504;
    public static final int E_507_RESET_PWD_MAIL_NOT_SENT = 507;
    public static final int E_508_ACCOUNT_NOT_FOUND = 508;
    public static final int E_509_WRONG_MAIL = 509;
    public static final int E_510_WRONG_RESET_CODE_OR_MAIL = 510;
    public static final int E_511_ALREADY_REGISTRED_FB = 511;
    public static final int E_512_PROBLEM_SENDING_MAIL = 512;
    public static final int E_513_MAIL_NOT_CONFIRMED = 513;

    public static final int UNDEFINED_ERROR = -1;

    /**
     * Constant names must match the reply's "result" string exactly, because Response uses
     * Res.valueOf, which is case-sensitive.
     */
    public enum Res {
        err,
        ok
    }


    public static class Response {
        public Res result;
        public int errorCode;
        public String info;


        /**
         * Expects the keys "result", "code" and "info"; if any is missing, getString throws
         * JSONException and the catch below runs. Example: {"result":"ok","code":"107","info":"x"}
         * gives result ok, errorCode 107 (OK_106_LOG_IN_SUCESS) and info "x".
         */
        public Response(String s) {
            try {
                JSONObject jObject = new JSONObject(s);
                String tmp = jObject.getString("result");
                String tmpError = jObject.getString("code");
                // Any text other than "err" or "ok" throws IllegalArgumentException, which this
                // constructor does not catch, so it reaches the caller.
                result = Res.valueOf(tmp);

                info = jObject.getString("info");
                // A non-numeric code throws NumberFormatException, which is not caught here either
                // and goes to the caller.
                errorCode=Integer.valueOf(tmpError);
            } catch (JSONException e) {
                // On this path errorCode is never assigned and keeps its default of 0.
                result = Res.err;
                info = e.getMessage();
                Log.e(TAG, "ERROR processing server response - expected format {\"result\":\"err\",\"processed\":\"some text\"}");
                e.printStackTrace();
            }
        }

        /**
         * UNDEFINED_ERROR marks a failure on the device's side, as opposed to a code sent by the
         * server.
         */
        public Response(Exception e) {
            this.result = Res.err;
            this.errorCode=UNDEFINED_ERROR;
            this.info = e.getMessage();
        }
    }


    public interface OnResponseListener2 {
        /**
         * @param err     true - execution exception, see Response.info for more details. <p>  false - check Response.info and Response.result</p>
         * @param resList java object extracted from JSON response
         * @see Res
         */
        void onResponse(boolean err, Response resList);
    }

    /**
     * The listener runs on the new worker thread, not the caller's, so UI work inside it must be
     * moved to the main thread. With a null listener the request is still sent and the reply
     * dropped. Exceptions from toJson, sendPost or the Response parsing all end in the catch and
     * reach the listener with err set to true.
     */
    public static void sendRequest(final Context cntx, @NonNull final ServiceRequest request, @Nullable final OnResponseListener2 listener) {

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    String responseString = RemoteServices.sendPost(cntx, ServiceRequest.SERVICE_URL_BETA + "/" + request.SERVICE_PATH, request.toJson());

                    if (listener != null) {
                        Response r = new Response(responseString);
                        //possibly another thread
                        listener.onResponse(false, r);
                    }
                } catch (Exception e) {
                    Response r = new Response(e);
                    if (listener != null) listener.onResponse(true, r);
                    e.printStackTrace();
                }


            }
        }, "LoginHelper sendRequest()");
        t1.start();

    }


    /**
     * Unlike the variant above, the Response is built on the worker thread and then posted, so the
     * listener runs on the Handler's thread. It must be final so the posted Runnable can capture
     * it.
     */
    public static void sendRequest(final Context cntx, @NonNull final ServiceRequest request,@NonNull final Handler handler, @Nullable final OnResponseListener2 listener) {

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    String responseString = RemoteServices.sendPost(cntx, ServiceRequest.SERVICE_URL_BETA + "/" + request.SERVICE_PATH, request.toJson());

                    if (listener != null) {
                        final Response r = new Response(responseString);
                        //possibly another thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(false, r);

                            }
                        });

                    }
                } catch (Exception e) {
                    final Response r = new Response(e);
                    // The Runnable is posted even when the listener is null; the null check only
                    // happens when it runs on the Handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onResponse(true, r);
                        }
                    });

                    e.printStackTrace();
                }


            }
        }, "LoginHelper sendRequest()");
        t1.start();

    }


    /**
     * Blocks for the whole network round trip, so it must not be called on the main thread. Every
     * exception from toJson or sendPost propagates to the caller.
     */
    public static Response sendRequest(Context cntx, ServiceRequest request) throws Exception {


        String responseString = RemoteServices.sendPost(cntx, ServiceRequest.SERVICE_URL_BETA + "/" + request.SERVICE_PATH, request.toJson());

        Response r = new Response(responseString);

        if (DEBUG) {
            Log.i(TAG, "info" + r.info);
            Log.i(TAG, "info" + r.result);
        }
        return r;

    }

    /**
     * Sends POST request to server.
     *
     * @param cntx      context, required for retrieving certificates from raw resources folder.
     * @param urlString url of the server
     * @param json      json of the request
     * @return string is response was 200, null otherwise
     */
    private static String sendPost(Context cntx, String urlString, String json) throws MalformedURLException, IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (DEBUG) {
            Log.d(TAG, "#### connecting.. " + urlString);
            Log.d(TAG, "## request length " + json.length());
        }

        // The connection comes back unopened, with its socket factory already set; nothing goes
        // over the network until connect().
        HttpsURLConnection conn = VFDHttpsClient2.getHttpsURLConnection(cntx, urlString);
        // every host name, the service address included, goes through the default verifier
        conn.setHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        });


        // Both timeouts have to be set before connect() to take effect.
        conn.setReadTimeout(CONNECTION_TIMEOUT_MILLIS /* milliseconds */);
        conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS /* milliseconds */);
        // optional default is GET
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");

        //Set to true to indicate to the application that the HttpURLConnection object will be used for sending data.
        conn.setDoOutput(true);
        //Connects to the resource referenced by this connection, if it is not already connected.
        try {
            // The body can only be written after connect(). The writer is closed in the finally
            // block, so the output stream is released even if the write fails.
            conn.connect();
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(json);
                wr.flush();
            } finally {
                wr.close();
            }

            // getResponseCode waits for the server's reply, so it has to come after the request
            // body has been closed.
            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // falls through and returns null.
            if (responseCode == 200) {


                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                String line;
                StringBuilder sb = new StringBuilder();
                try {
                    while ((line = br.readLine()) != null) {
                        // Each line gets a "\n" appended, so the result always ends with a newline
                        // when the body is not empty.
                        sb.append(line + "\n");
                    }
                } finally {
                    br.close();
                }
                String res = sb.toString();

                if (DEBUG) Log.i(TAG, "Log server: 200 " + res);

                return res.toString();

            } else {
                if (DEBUG) Log.e(TAG, "NOT 200 " + conn.getResponseMessage());
            }


            // Reached for every status other than 200; callers then pass this null on to Response.
            return null;
        } finally {
            // Runs on every path, including a return from the 200 branch and thrown exceptions.
            conn.disconnect();
        }

    }
}
