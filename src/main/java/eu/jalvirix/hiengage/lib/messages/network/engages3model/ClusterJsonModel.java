/*
 * Gson model of a cluster listing whose short keys u, m and r hold lists of id and version pairs
 * for assets, messages and rules. There are two parsers: fromJson uses a Gson supplied by the
 * caller, and zfromJson uses one shared instance that is created lazily.
 */
package eu.jalvirix.hiengage.lib.messages.network.engages3model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClusterJsonModel {
    @SerializedName("u")
    public ArrayList<BasicClustersElement> assets;
    @SerializedName("m")
    public ArrayList<BasicClustersElement> messages;
    @SerializedName("r")
    public ArrayList<BasicClustersElement> rules;
    private static final Object mLock = new Object();
    private static Gson _gsonInstance = null;

    public class BasicClustersElement {
        public String id;
        public Integer ver;
    }

    /**
     * Builds the shared Gson on first use. The lock keeps concurrent first callers from each
     * building their own, so every later call gets the same instance.
     */
    private static Gson getGson() {
        synchronized (mLock) {
            if (_gsonInstance == null) {
                _gsonInstance = new Gson();
            }
            return _gsonInstance;
        }
    }

    public static ClusterJsonModel fromJson(Gson gson, String jsonString) throws Exception {
        ClusterJsonModel clusterJsonModel = gson.fromJson(jsonString, ClusterJsonModel.class);
        return clusterJsonModel;
    }

    public static ClusterJsonModel zfromJson(String jsonString) throws Exception {
        // parses with the shared Gson instance
        ClusterJsonModel clusterJsonModel = getGson().fromJson(jsonString, ClusterJsonModel.class);
        return clusterJsonModel;
    }


}
