/*
 * Turns raw bytes into a Base64 string on one line, using Android's encoder with no line wrapping.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.util.Base64;

public class Encoding {

    public static String EncodeBase64(final byte[] rawData) {

        String base64String = Base64.encodeToString(rawData, Base64.NO_WRAP);
        return base64String;
    }

}
