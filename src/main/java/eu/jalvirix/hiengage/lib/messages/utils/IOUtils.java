/*
 * Stream helpers: closeQuietly closes a stream and ignores any Exception or Error, and toString
 * reads a whole stream into one String.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {


    private static final boolean DEBUG = false;


    public static void closeQuietly(InputStream in) {
        try {
            // A null stream makes close throw, and that is swallowed as well.
            in.close();
        } catch (Exception | Error e) {

        }
    }


    public static String toString(InputStream in) {

        BufferedReader reader = null;
        String responseString = null;

        StringBuffer response = null;
        try {
            response = new StringBuffer();
            String inputLine;
            reader = new BufferedReader(new InputStreamReader(
                    in));
            while ((inputLine = reader.readLine()) != null) {
                // readLine drops line terminators and the lines are appended without a separator,
                // so "a\nb" becomes "ab".
                response.append(inputLine);
            }

            responseString = response.toString();

        } catch (IOException ex) {
            // Read failures give null; the reader is still closed in finally.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (response != null) {
                try {
                    response.setLength(0);
                } catch (Exception e) {
                }
            }

        }


        return responseString;
    }

}
