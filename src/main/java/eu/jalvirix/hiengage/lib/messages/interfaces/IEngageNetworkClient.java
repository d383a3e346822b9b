/*
 * Declares what a message source client must provide: fetching a message or rule by URL, copying a
 * remote path into a local file, synchronous reads of remote settings and cluster lists, and one
 * cluster's descriptor for a language.
 */
package eu.jalvirix.hiengage.lib.messages.interfaces;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.network.engages3model.ClusterJsonModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface for various types of networkClient (s3 or JSON)
 */

public interface IEngageNetworkClient {

    /**
     * Distribution channels for content; no method here takes or returns one.
     */
    public enum ContentDistribution {S3, CLOUDFRONT, OBJECT_STORAGE, ASSETS}

    HiEngageMessage getMessageById(String url);

    String getRuleById(String url);

    void close();

    String getRemoteAssetPath();

    void copyFileFromPathToFile(String url, File file) throws Exception;

    /**
     * Return settings *
     */
    Map<String, String> getRemoteSettingsSync() throws IOException;

    /**
     * Return cluster descriptors *
     */
    HashMap<String, ArrayList<String>> getClustersFromRemoteSync() throws IOException;

    ClusterJsonModel getClusterDescriptor (String clusterId, String languageContent);

}
