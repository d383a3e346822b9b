/*
 * Serves message content from the app's bundled assets instead of the network. Paths are used
 * unchanged as asset names. copyFileFromPathToFile copies an asset into a file, and stringFromUrl
 * reads an asset as text. The constructors that take a Context first check that the basePath
 * folder lists at least one asset, and throw IllegalStateException if it does not. The deprecated
 * constructor sets no Context, so the asset methods need an instance built from a Context.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HiEngageAssetClient extends EngageNetworkClient {

    private Context mContext;

    @Deprecated
    public HiEngageAssetClient(String key, String secret, String bucket) {
        super(key, secret, bucket);
    }

    /**
     * Checks the basePath value this class already holds, because this constructor does not set
     * one.
     */
    public HiEngageAssetClient(Context ctx) throws IllegalStateException {
        mContext = ctx;
        if(!checkifAvailable()){
            throw new IllegalStateException("Folder not present in assets");
        }
    }

    public HiEngageAssetClient(Context ctx, String assetPath) throws IllegalStateException {
        basePath=assetPath;
        mContext=ctx;
        if(!checkifAvailable()){
            throw new IllegalStateException("Folder not present in assets");
        }
    }

    /**
     * list returns an empty array for a folder that does not exist, so a count above zero counts
     * as present. basePath must not be empty and must end with a separator: "msgs/" is looked up
     * as "msgs", while "" makes substring throw.
     */
    private boolean checkifAvailable() throws IllegalStateException {
        try {
            // basePath ends with a separator, which is stripped for the asset lookup
            String[] files = mContext.getResources().getAssets().list(basePath.substring(0, basePath.length() - 1 ));

            return files.length > 0;

        } catch (IOException e) {
            throw new IllegalStateException("Folder not present in assets");
        }
    }

    @Override
    String getUrlForPath(String aBasePath) {
        return aBasePath;
    }

    @Override
    public void copyFileFromPathToFile(String basePath, File f) throws Exception {
        String url = this.getUrlForPath(basePath);
        coyfileFromAssetsToFile(url, f);
    }


    /**
     * Any failure is logged and rethrown, so the caller does not record the target file, which may
     * be partly written.
     */
    private void coyfileFromAssetsToFile(String fileURL, File f) throws IOException {


        try {


            InputStream myInput = null;
            FileOutputStream myOutput = null;
            try {
                myInput = mContext.getResources().getAssets().open(fileURL);

                myOutput = new FileOutputStream(f);

                // transfer bytes from the inputfile to the
                // outputfile
                int size = 1 * 1024;
                // A 1 KB buffer; the loop copies until read returns -1, so empty assets produce
                // empty files.
                byte[] buffer = new byte[size];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            } finally {
                // Close the streams
                try {
                    // The nested finally still closes the input even if closing the output throws.
                    if (myOutput != null) {
                        myOutput.close();
                    }
                } finally {
                    if (myInput != null) {
                        myInput.close();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("tag", "Failed to copy asset file: " + fileURL);
            throw e;
        }


    }

    @Override
    protected String stringFromUrl(String path) throws IOException {
        StringBuilder buf = new StringBuilder();
        // The asset is decoded as UTF-8 and read line by line.
        InputStream json = mContext.getResources().getAssets().open(path);
        BufferedReader in =  new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;

        // readLine drops line breaks, so the lines are joined with no separator between them,
        // which suits JSON content.
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();
        return buf.toString();
    }
}
