/*
 * Gson model for an auth response. fromJson maps the JSON keys default, private and public under
 * storage into the Storage fields, and getTokenizedURL returns the public one, so storage must be
 * present in the parsed JSON.
 */
package eu.jalvirix.hiengage.lib.messages.network.SL;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthResp {
    Object clusters;
    Storage storage;

    public class Cluster {

    }

    public String getTokenizedURL() {
        return storage.public_s;
    }

    public static AuthResp fromJson(String jsonString) {
        Gson gson = new Gson();
        AuthResp resp = gson.fromJson(jsonString, AuthResp.class);
        return resp;
    }

    public class Storage {

        @SerializedName("default")
        public String default_s;
        @SerializedName("private")
        public String private_s;
        @SerializedName("public")
        public String public_s;

        String getDefaut () {
            return null;
        }
    }
}
