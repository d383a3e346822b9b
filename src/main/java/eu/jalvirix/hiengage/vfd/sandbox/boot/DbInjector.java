/*
 * Seeds app storage with preloaded content from the APK assets whenever a stored marker code does
 * not match. injectDefaults checks a shared-preferences marker first. It then copies three asset
 * folders into a private app directory and two database files into the app's database location.
 * Each step has its own try, so one failure does not stop the others. GGGsyncfolders copies the
 * same folders, the last two on a low-priority background thread.
 */
package eu.jalvirix.hiengage.vfd.sandbox.boot;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbInjector {
    private static final boolean DEBUG = false;
    /**
     * When true, isFirstBoot reports a first start on every call.
     */
    private static final boolean EMULATE_VERSION_CHANGED = false;
    private static final String TAG = "DbInjector";

    /**
     * Returns true, and stores the code, whenever the stored int differs from 64. A fresh install
     * reads the default -1 and so counts as first. Changing the code makes the next start count as
     * first again.
     */
    private static boolean isFirstBoot( Context cntx) {
        boolean first = false;
        int code = 64;
        SharedPreferences data = cntx.getSharedPreferences("FIRST_BOOT_TRACK_PREFS_FILE_2", 0);
        if (code != data.getInt(
                "IS_FIRST_START_2", -1) || EMULATE_VERSION_CHANGED) {
            first = true;
        }
        if (first) {
            // apply writes the marker asynchronously and happens before injectDefaults starts any
            // copy.
            data.edit().putInt("IS_FIRST_START_2", code).apply();
        }
        return first;
    }

    public static void injectDefaults(Context cntx){
        if (isFirstBoot(cntx)) {
            final File targetFolder = getDefaultAssetFolder(cntx);
            try {
                copyDirectory(cntx, "zPreloaded/app_assets/p1", targetFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                copyDirectory(cntx, "zPreloaded/app_assets/imgs_criptate", targetFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                copyDirectory(cntx, "zPreloaded/app_assets/amr", targetFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Each name serves both as an asset path under zPreloaded/ and as the name passed to
            // getDatabasePath.
            String db1 = "engageMessage.db";
            String db2 = "vfd_events_2.db";
            try {
                cpDbFile(cntx,db1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                cpDbFile(cntx,db2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the database file byte for byte with the asset copy, overwriting any existing
     * database of the same name.
     */
    public static void cpDbFile(Context context, String DB_NAME) throws IOException {
        String pathInAssets = "zPreloaded/" + DB_NAME;
        InputStream inputStream = context.getAssets().open(pathInAssets);
        File dbFile = context.getDatabasePath(DB_NAME);
        if(!dbFile.exists()) {// create an empty database before overwriting it with the asset copy
         SQLiteDatabase db = context.openOrCreateDatabase(dbFile.getPath(), SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.CREATE_IF_NECESSARY, null);
         db.close();
        }
        OutputStream outputStream = new FileOutputStream(dbFile);
        rawcp(inputStream, outputStream);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream. It then closes both
     * streams, so callers hand their streams over to this method.
     */
    private static void rawcp(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.close();
    }

    private static File getDefaultAssetFolder(Context cntx){
       // getDir returns the private directory named with an app_ prefix and creates it if it does
       // not exist yet.
       return cntx.getDir("assets", Context.MODE_PRIVATE);
    }


    /**
     * Performs a flat copy: each entry listed in the asset folder is opened as a file and written
     * to targetLocation under the same name, overwriting any existing file. Subfolders are not
     * descended into, and an empty listing copies nothing.
     */
    public static void copyDirectory(final Context context, final String folderPath, final File targetLocation) throws IOException {
        String[] children = context.getAssets().list(folderPath);
        for (int i = 0; i < children.length; i++) {
            String fName = folderPath + "/" + children[i];
            InputStream in = context.getAssets().open(fName);
            String outfName = targetLocation + "/" + children[i];
            OutputStream out = new FileOutputStream(outfName);
            Log.d(TAG, fName);
            rawcp(in, out);
        }
    }

    /**
     * p1 is copied on the calling thread, so its files exist once this returns. The other two
     * folders are copied on a minimum-priority thread; their IO errors are only printed, and the
     * caller gets no signal when the copy finishes.
     */
    static void GGGsyncfolders(final Context context) throws IOException {
        copyDirectory(context, "zPreloaded/app_assets/p1", getDefaultAssetFolder(context));
        Thread scpy = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copyDirectory(context, "zPreloaded/app_assets/imgs_criptate", getDefaultAssetFolder(context));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    copyDirectory(context, "zPreloaded/app_assets/amr", getDefaultAssetFolder(context));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "copyDirectory imgs_criptate and amr");
        scpy.setPriority(Thread.MIN_PRIORITY);
        scpy.start();
    }
}
