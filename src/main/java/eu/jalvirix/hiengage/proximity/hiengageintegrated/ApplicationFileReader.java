package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * It is a class able to take the app name from the application.txt file.
 * This file has it placed in assets
 *
 */
class ApplicationFileReader {
    /**
     * Method for take the application name of the folder. The folder is in assets of the project,
     * in root, that is found under the application.txt file.
     * @param context
     * @return Application name as a string and store the version in the shared preferences.
     */
    static String readAppName(Context context){

        BufferedReader br = null;
        try {
            // Reads from the root of the assets. If the file cannot be opened, this returns "" and
            // leaves the preferences and NEW_FILE_VERSIONS unchanged.
            br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("application.txt")));
        }
        catch (IOException ex) {
            Log.e(ConstantsDecoder.LOGTAG, "error reading application.txt");
            return "";
        }

        String appName="";
        try {

            // Only the first line is used, in the form name-version, split at the last dash before
            // a whole number. For example, "shop-3" gives name "shop" and version "3", "my-shop-3"
            // gives "my-shop" and "3"; a line not ending in a dash and a number gives version "0".
            String line= br.readLine().trim();

            String[] parts = line.split("-(?=\\d+$)");
            appName = parts[0];
            String version;
            if (parts.length>1)
                version=parts[1];
            else
                version="0";
            System.out.println(line);
            //add it to parameters
            SharedPreferences data= context.getSharedPreferences(ConstantsDecoder.APP_NAME, Context.MODE_PRIVATE);
            String oldversion=data.getString("FILE_VERSIONS", "");
            Log.d(ConstantsDecoder.LOGTAG,"DECODER version "+version);
            // if version is newer or it is the first time, store the new version in the parameters
            if(oldversion.matches("") || Integer.parseInt(oldversion)<Integer.parseInt(version)){
                //store the new version in parameters
                SharedPreferences.Editor e = data.edit();
                e.putString("FILE_VERSIONS", version);
                // commit writes synchronously, so the version is saved before the flag is set.
                e.commit();

                // The flag is true only when this call stored a newer version; an equal or older
                // version sets it false.
                ConstantsDecoder.NEW_FILE_VERSIONS=true;
                Log.d(ConstantsDecoder.LOGTAG,"DECODER new version "+version);
            }else ConstantsDecoder.NEW_FILE_VERSIONS=false;

        }
        catch (IOException ex) {
            Log.e(ConstantsDecoder.LOGTAG, "error reading application.txt");
            appName="";
        }
        finally {
            try {
                br.close();
            } catch (IOException ex) {
                Log.e(ConstantsDecoder.LOGTAG, "error closing application.txt");
            }
        }

        return appName;
    }
}
