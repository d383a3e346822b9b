/*
 * Base for clients that fetch JSON documents and files from a remote store by relative path;
 * subclasses supply only getUrlForPath, which turns a path such as data/client/settings.json into
 * a full request URL. Every text fetch goes through stringFromS3, which resolves the URL and reads
 * the whole response body as a string, with 5000 ms connect and read timeouts. Cluster and
 * language are shared state: getClustersFromRemoteSync must run before setCluster, and setCluster
 * before setLang, because each checks what the previous call left. The chosen language is then
 * appended to message ids in getMessageById.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.jalvirix.hiengage.lib.messages.interfaces.IEngageNetworkClient;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.network.engages3model.ClusterJsonModel;
import eu.jalvirix.hiengage.lib.messages.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

abstract class EngageNetworkClient implements IEngageNetworkClient {

    private final static String TAG = "EngageNetworkClientV2";
    private static final boolean DEBUG = false;


    private static final boolean DEBUG_URL = true;

    private static final int BUFFER_SIZE = 4096;

    /**
     * Both values are in milliseconds and apply to every connection opened here and in the two
     * subclasses.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int CONNECTION_READ_TIMEOUT = 5000;

    /**
     * This field is not final, yet the two file paths below repeat its value as literals, so
     * changing basePath at runtime moves message, rule, cluster and asset paths but not the
     * clusters and settings files.
     */
    static String basePath = "data/client/";
    static final String FILE_CLUSTERS_PATH = "data/client/clusters.json";
    static final String FILE_SETTINGS_PATH = "data/client/settings.json";


    /**
     * The arguments are ignored here; the subclasses keep their own credentials. Only this
     * constructor creates randomGenerator, so it stays null after the no-argument constructor.
     */
    @Deprecated
    public EngageNetworkClient(String username, String password, String bucketName) {
        randomGenerator = new Random();
    }

    public EngageNetworkClient() {
    }

    private String cluster = null;
    /**
     * Stays empty until setLang succeeds, so message paths carry no language suffix by default.
     */
    private String language = "";
    Random randomGenerator;

    /**
     * Maps each cluster name to its language codes and is filled by getClustersFromRemoteSync;
     * setCluster and setLang refuse to run while it is null.
     */
    private HashMap<String, ArrayList<String>> cluster_languages = null;

    @Override
    public HashMap<String, ArrayList<String>> getClustersFromRemoteSync() throws IOException {

        String clusterJson;
        // IO and timeout errors propagate to the caller.
        clusterJson = stringFromS3(FILE_CLUSTERS_PATH);

        ClusterDescriptor[] c_array = gsonInstance.fromJson(clusterJson, ClusterDescriptor[].class);
        // When Gson yields null, the method returns null and keeps any map from an earlier call.
        if (c_array == null) {
            //error

            return null;
        } else {
            // A fresh map replaces the old one; if two descriptors share a name, the later one's
            // languages win.
            cluster_languages = new HashMap<>();
            for (ClusterDescriptor d : c_array) {
                ArrayList<String> tmpLangs = new ArrayList<>(Arrays.asList(d.lang));
                cluster_languages.put(d.name, tmpLangs);
            }
            return cluster_languages;
        }
    }


    /**
     * Returns this so the call can be chained with setLang.
     */
    public EngageNetworkClient setCluster(String cl) throws RuntimeException {
        if (this.cluster_languages == null) {
            throw new RuntimeException("impossible set cluster:missing cluster_languages , sorry");
        }

        if (!this.cluster_languages.containsKey(cl)) {
            throw new RuntimeException("impossible set cluster: Language not avalable");
        }
        this.cluster = cl;
        return this;
    }

    public EngageNetworkClient setLang(String lang) throws RuntimeException {
        if (cluster == null) {
            throw new RuntimeException("Set cluster befor this call");
        }

        if (cluster_languages == null) {
            throw new RuntimeException("missing cluster_languages , sorry");
        }

        // Looks up the list for the cluster set earlier; on a miss the language keeps its old
        // value and the call throws.
        if (this.cluster_languages.get(cluster).contains(lang)) {
            this.language = lang;
        } else {
            Log.e(TAG, "Lang was not changed, this one is not avalable");
            throw new RuntimeException("missing cluster_languages , sorry");

        }

        return this;
    }


    private Map<String, String> settings = null;
    private Gson gsonInstance = new Gson();

    @Override
    public String getRuleById(String ruleId) {
        String ret = null;

        try {
            // Rule paths take no language suffix, so ruleId "r1" maps to data/client/r1.json. Any
            // failure, including a network error, yields null.
            ret= stringFromS3(getMessagePathForId(ruleId));
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public ClusterJsonModel getClusterDescriptor(String clusterName, String language) {
        ClusterJsonModel cm = null;
        // Null when either argument is null; then no request is made and the result is null.
        String path = getClusterPath(clusterName, language);



        String json = "";
        if (path != null) {

            try {
                json = stringFromS3(path);
                // Fetch and parse errors alike are swallowed, leaving cm null.
                cm = ClusterJsonModel.fromJson(gsonInstance, json);
            } catch (Exception e) {

            }

        }
        return cm;
    }

    private static final String getMessagePathForId(String idMsg) {
        if (idMsg == null) {
            Log.e(TAG, "the Id was null in getMessagePathForId()");
            return null;
        }
        String path = basePath + idMsg + ".json";
        return path;
    }

    private static final String getClusterPath(String clusterName, String language) {
        if (language == null || clusterName == null) {
            Log.e(TAG, "Language or cluster was not set in getClusterPath()");
            return null;
        }
        // For cluster "eu" and language "it" this gives data/client/eu_it.json.
        String path = basePath + clusterName + "_" + language + ".json";

        return path;

    }

    ;


    @Override
    public HiEngageMessage getMessageById(String idMsg) {
        HiEngageMessage msg = null;

        try {

            // This local basePath holds the full path and hides the static field. Id "42" with
            // language "en" becomes data/client/42en.json, with no separator between id and
            // language.
            String basePath = getMessagePathForId(idMsg + language);

            String jsonString;

            jsonString = stringFromS3(basePath);

            if (DEBUG) {
                Log.i("FIRE", "received msg:" + jsonString);
            }

            msg = HiEngageMessage.fromJson(jsonString);

            if (DEBUG) {
                Log.i("FIRE", "model: " + msg);
            }


        } catch (Exception e) {
            msg = null;
        }

        return msg;
    }


    @Override
    public String getRemoteAssetPath() {
        // Returns data/client/uploads/ as a relative store path, not a URL.
        String remotePath = basePath + "uploads/";
        return remotePath;
    }

    @Override
    public void copyFileFromPathToFile(String cFPath, File file) throws Exception {
        // Uses the subclass's URL resolution; EngageS3Client overrides this whole method with its
        // own HTTPS download.
        String urlStr = getUrlForPath(cFPath);
        downloadFile(urlStr, file);


    }

    /**
     * Subclasses map a relative store path to a request URL; both subclasses return null when they
     * cannot build one.
     */
    abstract String getUrlForPath(String relPath);



    /**
     * Holds no open resources, since each request opens and closes its own connection.
     */
    @Override
    public void close() {

    }


    @Override
    public Map<String, String> getRemoteSettingsSync() throws IOException, SocketTimeoutException {
        String settingsJson;


        // Network errors propagate; only malformed JSON is absorbed below.
        settingsJson = stringFromS3(FILE_SETTINGS_PATH);


        try {
            // On a syntax error the field keeps its value from an earlier successful call, so a
            // bad document returns the previous settings rather than null.
            settings = gsonInstance.fromJson(settingsJson, Map.class);
        } catch (JsonSyntaxException e) {

        }

        return settings == null ? null : settings;


    }


    /**
     * Despite its name this works for any subclass: it resolves the path through getUrlForPath and
     * then reads that URL.
     */
    private String stringFromS3(final String path) throws IOException, SocketTimeoutException {

        String path2 = getUrlForPath(path);

        return stringFromUrl(path2);

    }

    protected String stringFromUrl(String urlString) throws IOException, SocketTimeoutException {
        if (DEBUG) {
            Log.d(TAG, "getting string from " + urlString);
        }

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);

        InputStream in;
        try {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            // If opening the body fails, for example on an HTTP error status, the connection is
            // released before the exception is rethrown.
            urlConnection.disconnect();
            throw e;
        }
        try {
            // Reads the whole body into one string; the stream is closed and the connection
            // dropped on success or failure.
            return IOUtils.toString(in);
        } finally {
            IOUtils.closeQuietly(in);
            urlConnection.disconnect();
        }
    }

    /**
     * Only a 200 reply writes outFile. Any other code throws IOException, and the file is not
     * created or touched.
     */
    private static void downloadFile(String fileURL, File outFile)
            throws IOException {
        // Shadows the class constant with the same 4096-byte value.
        final int BUFFER_SIZE = 4096;

        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

        httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
        httpConn.setReadTimeout(CONNECTION_READ_TIMEOUT);

        // Sends the request and waits for the status line before any body is read.
        int responseCode = httpConn.getResponseCode();



        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {

            InputStream inputStream = httpConn.getInputStream();


            try {
                FileOutputStream outputStream = new FileOutputStream(outFile);
                try {
                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // read returns -1 at end of stream; each pass writes only the bytes actually
                    // read, so a short last chunk is copied exactly.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } finally {
                    // Closed first, so the file is flushed and closed even if closing the input
                    // fails.
                    outputStream.close();
                }
            } finally {
                try {
                    inputStream.close();
                } finally {
                    // The nested finally makes sure the connection is disconnected even when
                    // closing the input stream throws.
                    httpConn.disconnect();
                }
            }

        } else {
            throw new IOException("No file to download. Server replied HTTP code: " + responseCode);
        }
    }

    /**
     * Gson fills these fields by name from each object in clusters.json, for example
     * {"name":"eu","lang":["it","en"]}.
     */
    private class ClusterDescriptor {
        String[] lang;
        String name;
    }



}
