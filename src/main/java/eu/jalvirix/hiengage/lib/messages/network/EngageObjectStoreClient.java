/*
 * Resolves store paths against an object-storage service that hands out a tokenized base URL after
 * a login done with request headers. The first getUrlForPath call logs in through getTokenizedUrl
 * and caches the returned URL; later calls only join it with the bucket and path. All reads and
 * downloads are inherited from EngageNetworkClient.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import eu.jalvirix.hiengage.lib.messages.network.SL.AuthResp;
import eu.jalvirix.hiengage.lib.messages.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EngageObjectStoreClient extends EngageNetworkClient {


    private final static String TAG = "EngageObjectStoreClientV2";

   private boolean DEBUG = false;
    /**
     * Null until the first successful login; after that it is reused for the life of the client.
     */
    private String tokenizedUrl = null;

    private String username;
    private String password;
    private String bucketName;
    private String reagion;

    public EngageObjectStoreClient(String username, String password, String reagion, String bucketName) {
        super(username, password, bucketName);
        this.username = username;
        this.password = password;
        this.bucketName = bucketName;
        this.reagion = reagion;
        // The fields are assigned before this check, but any null argument makes construction fail
        // with IllegalArgumentException.
        if (username==null || password==null || reagion==null || bucketName ==null)
        {
            throw new IllegalArgumentException( );
        }
    };


    @Override
    String getUrlForPath(String relPath) {
        // A failed login leaves the field null, so the next call tries again.
        if (this.tokenizedUrl == null) {
            try {
                this.tokenizedUrl = getTokenizedUrl();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (this.tokenizedUrl == null) {
                return null;
            }
        }
        // For base U, bucket b and path data/client/settings.json this returns
        // U/b/data/client/settings.json.
        return EngageObjectStoreClient.this.tokenizedUrl+"/"+bucketName + "/" + relPath;
    }

    private String getTokenizedUrl() throws IOException {

        // The region becomes the first label of the host name.
        String authUrl = "https://" + this.reagion + ".objectstorage.softlayer.net/auth/v1.0/";

        URL url = new URL(authUrl);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

        // The credentials travel as request headers, not in the URL.
        httpConn.setRequestProperty("X-Auth-User", this.username);
        httpConn.setRequestProperty("X-Auth-Key", this.password);

        httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
        httpConn.setReadTimeout(CONNECTION_READ_TIMEOUT);

        httpConn.toString();
        int responseCode = httpConn.getResponseCode();
        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // A 401 reply only throws when DEBUG is on; otherwise it falls through and returns
            // null, as any other code besides 200 does.
            if (DEBUG) {
                throw new RuntimeException("401 unautorized");
            }
        } else if (responseCode == HttpURLConnection.HTTP_OK) {

            InputStream inputStream = new BufferedInputStream(httpConn.getInputStream());

            String response;
            try {
                response = IOUtils.toString(inputStream);
            } finally {
                IOUtils.closeQuietly(inputStream);
                httpConn.disconnect();
            }
            // The body is parsed as JSON by AuthResp, whose getTokenizedURL supplies the base that
            // gets cached.
            AuthResp r = AuthResp.fromJson(response);

            return r.getTokenizedURL();

        }

        httpConn.disconnect();

        return null;
    }
}
