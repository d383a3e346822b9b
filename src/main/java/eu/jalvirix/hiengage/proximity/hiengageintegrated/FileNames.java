/*
 * Loads version numbers for the app's data files from a properties file in app-private storage.
 * The constructor points FILE_NAME at APP_NAME plus the versions file. loadVersions() goes through
 * the inherited processFile, while loadVersions(String) switches FILE_NAME and calls readFile
 * directly. readFile parses the properties, and fillConstants stores each version in the static
 * fields and in the files map. getVersions joins the static values into one string.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;

public class FileNames extends FileReader {
    static final String NET_PROPERTIES = "netconf.ini";
    static final String CODELIST = "code_list.txt";
    static final String LICENSE = "license.txt";
    static final String PROPERTIES = "properties.ini";
    static final String ACODELIST = "a_code_list.txt";
    static final String BCODELIST = "b_code_list.json";
    public static final String GEOFENCELIST = "geofencelist.json";
    static final String VERSIONS = "versions.txt";
    /**
     * Static, so every instance uses the Context given to the most recent constructor.
     */
    private static Context context;
    HashMap<String, Integer> files;

    FileNames(Context c) {
        super();
        context = c;
        FILE_NAME = ConstantsDecoder.APP_NAME + VERSIONS;
        files = new HashMap<>();
    }

    void loadVersions() {
        try {
            processFile(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FILE_NAME stays changed afterwards, so a later loadVersions() call also uses filen.
     */
    void loadVersions(String filen) {
        try {
            FILE_NAME = filen;
            readFile(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteNewfile(String filen) {
        context.deleteFile(filen);
    }

    @Override
    protected void readFile(Context context) {
        // try-with-resources closes the stream. On an I/O error only a log line is written, and
        // the earlier version values remain.
        try (InputStream in = context.openFileInput(FILE_NAME)) {
            Properties p = new Properties();
            p.load(in);
            fillConstants(p);
        } catch (UnsupportedEncodingException e) {
            Log.e(ConstantsDecoder.LOGTAG, "error reading" + FILE_NAME);
        } catch (IOException e) {
            Log.e(ConstantsDecoder.LOGTAG, "error reading" + FILE_NAME);
        }
    }

    /**
     * Shared by all instances; each stays 0 until a versions file is read.
     */
    static int LICENSEVERSION = 0;
    static int PROPERTIESVERSION = 0;
    static int CODELISTVERSION = 0;
    static int ACODELISTVERSION = 0;
    static int BCODELISTVERSION = 0;
    static int NET_PROPERTIESVERSION = 0;
    static int GEOFENCELISTVERSION = 0;

    private void fillConstants(Properties p) {
        // A missing key yields 0. A non-numeric value throws NumberFormatException, which escapes
        // readFile, leaving the fields assigned before it updated and the rest unchanged.
        LICENSEVERSION = Integer.parseInt(p.getProperty(LICENSE, "0"));
        PROPERTIESVERSION = Integer.parseInt(p.getProperty(PROPERTIES, "0"));
        CODELISTVERSION = Integer.parseInt(p.getProperty(CODELIST, "0"));
        ACODELISTVERSION = Integer.parseInt(p.getProperty(ACODELIST, "0"));
        BCODELISTVERSION = Integer.parseInt(p.getProperty(BCODELIST, "0"));
        NET_PROPERTIESVERSION = Integer.parseInt(p.getProperty(NET_PROPERTIES, "0"));
        GEOFENCELISTVERSION = Integer.parseInt(p.getProperty(GEOFENCELIST, "0"));

        // Keys carry the APP_NAME prefix, matching how the versions file name itself is built.
        files.put(ConstantsDecoder.APP_NAME + ACODELIST, ACODELISTVERSION);
        files.put(ConstantsDecoder.APP_NAME + BCODELIST, BCODELISTVERSION);
        files.put(ConstantsDecoder.APP_NAME + CODELIST, CODELISTVERSION);
        files.put(ConstantsDecoder.APP_NAME + LICENSE, LICENSEVERSION);
        files.put(ConstantsDecoder.APP_NAME + NET_PROPERTIES, NET_PROPERTIESVERSION);
        files.put(ConstantsDecoder.APP_NAME + PROPERTIES, PROPERTIESVERSION);
        files.put(ConstantsDecoder.APP_NAME + GEOFENCELIST, GEOFENCELISTVERSION);
    }

    /**
     * The order is license, a-list, code list, b-list, net properties, properties, geofence list;
     * before any read it gives "0-0-0-0-0-0-0".
     */
    public static String getVersions() {
        return (LICENSEVERSION + "-" + ACODELISTVERSION + "-" + CODELISTVERSION + "-" + BCODELISTVERSION + "-"
                + NET_PROPERTIESVERSION + "-" + PROPERTIESVERSION + "-" + GEOFENCELISTVERSION);
    }

}
