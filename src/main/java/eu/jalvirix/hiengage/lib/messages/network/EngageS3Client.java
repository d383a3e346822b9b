/*
 * Builds pre-signed GET URLs for an S3 bucket and reads or downloads them over HTTPS.
 * getUrlForPath signs a fixed expiry, the bucket and the path with an HMAC keyed by the secret, so
 * no login request is needed; the base host can be replaced through the hiengage.s3.url system
 * property. stringFromUrl and the file download are overridden to require HTTPS connections and to
 * close streams and connections in every case.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.net.Uri;
import android.util.Log;

import eu.jalvirix.hiengage.lib.messages.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class EngageS3Client extends EngageNetworkClient {

    private static final String TAG = "EngageS3ClientV2";
    private static final int BUFFER_SIZE = 4096;
    private boolean DEBUG = false;

    /**
     * username is the access key id sent in each URL; password is the secret used as the HMAC key
     * and never appears in the URL.
     */
    private String username;
    private String password;
    private String bucketName;





    public EngageS3Client(String username, String password,  String bucketName) {
        super(username, password, bucketName);
        this.username = username;
        this.password = password;
        this.bucketName = bucketName;



    }

    ;

    @Override
    String getUrlForPath(String relPath) {
        // A fixed Expires value; the same number is both signed and sent in the query, and the two
        // must match for the signature to verify.
        long le = 2141889120;

        String linkExpiration = "" + le;

        // The string to sign holds the method, empty Content-MD5 and Content-Type lines, the
        // expiry and the bucket-qualified resource. For bucket b and path data/client/x.json it is
        // GET\n\n\n2141889120\n/b/data/client/x.json.
        String requestData = "GET\n\n\n" + linkExpiration + "\n" + "/" + bucketName + "/" + relPath ;
        if (DEBUG) {
            Log.i(TAG, "request-data:" + requestData);
        }
        String rfc2104HMAC = null;
        try {
            // Signs requestData with password as the key; any failure makes this method return
            // null.
            rfc2104HMAC = Signature.calculateRFC2104HMAC(requestData, password);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }

            return null;
        }

        if (DEBUG) {
            Log.i(TAG, "pureRFC210 HMAC : " + rfc2104HMAC);
        }

        //----force encode html
        try {
            // Percent-encodes the signature so characters such as +, / and = survive in the query
            // string; if encoding throws, the raw value is kept.
            rfc2104HMAC = Uri.encode(rfc2104HMAC);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return System.getProperty("hiengage.s3.url", "https://" + bucketName + ".s3.amazonaws.com") + "/" + relPath + "?AWSAccessKeyId=" + username + "&Expires=" + linkExpiration + "&Signature=" + rfc2104HMAC;

    }





    public static SSLContext getSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        // A TLS context set up with the platform's default key managers, trust managers and random
        // source.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext;
    }

    @Override
    protected String stringFromUrl(String urlString) throws IOException, SocketTimeoutException {
        if (DEBUG) {
            Log.d(TAG, "getting string from " + urlString);
        }

        // Both start as null so the finally block closes only what was actually opened.
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {

            // The cast requires HTTPS; an http URL, for instance one set through hiengage.s3.url,
            // fails with ClassCastException, which is printed and rethrown.
            HttpsURLConnection urlConnection2 = (HttpsURLConnection) new URL(urlString).openConnection();
            urlConnection = urlConnection2;
            urlConnection2.setConnectTimeout(CONNECTION_TIMEOUT);

            urlConnection2.setReadTimeout(CONNECTION_READ_TIMEOUT);

                in = new BufferedInputStream(urlConnection2.getInputStream());


            return IOUtils.toString(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            IOUtils.closeQuietly(in);
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    public void copyFileFromPathToFile(String cFPath, File file) throws Exception {
        // Overrides the base version so files download through this class's HTTPS downloadFile.
        String urlStr = getUrlForPath(cFPath);
        downloadFile(urlStr, file);


    }

    /**
     * Failures propagate to the caller, including a non-OK response code. Errors while reading the
     * code or copying are printed before being rethrown. Streams and the connection are closed in every case.
     */
    private void downloadFile(String fileURL, File outFile)
            throws Exception {

        URL url = new URL(fileURL);
        HttpsURLConnection httpConn = (HttpsURLConnection) url.openConnection();

        InputStream inputStream = null;
        // Both stay null until opened, so the finally block closes only streams that were created.
        FileOutputStream outputStream = null;

        httpConn.setConnectTimeout(CONNECTION_TIMEOUT);

        httpConn.setReadTimeout(CONNECTION_READ_TIMEOUT);

        try {
            int responseCode = httpConn.getResponseCode();
            // always check HTTP response code first
            if (responseCode == HttpURLConnection.HTTP_OK) {

                inputStream = httpConn.getInputStream();


                // The file is created or truncated only after a 200 reply.
                outputStream = new FileOutputStream(outFile);

                int bytesRead = -1;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }


                if (DEBUG) {
                    Log.i(TAG, "File downloaded: " + fileURL);
                }


            } else {
                throw new IOException("No file to download. Server replied HTTP code: " + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The output closes before the input, and the connection is disconnected last.
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

            httpConn.disconnect();
        }


    }
}
