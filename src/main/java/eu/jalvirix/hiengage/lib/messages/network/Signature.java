package eu.jalvirix.hiengage.lib.messages.network;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 2104 HMAC-SHA1 of the data with the key, Base64 encoded on one line (the S3 query-string signature).
 */
public class Signature {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    public static String calculateRFC2104HMAC(String data, String key) throws java.security.SignatureException {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1_ALGORITHM));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new java.security.SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
