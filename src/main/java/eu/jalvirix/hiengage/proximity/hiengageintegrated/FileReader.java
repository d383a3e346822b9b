/*
 * Keeps a private app-data copy of a file named by FILE_NAME and hands the parsing to the
 * subclass's readFile. processFile sets the order: it seeds the copy from the bundled asset when
 * the copy is missing or NEW_FILE_VERSIONS is set, then swaps in a downloaded "new_" copy when
 * remote updating is on, then reads. If reading throws, the asset is copied again and read once
 * more. updateFilefromSD does the same swap from the root of external storage. Every copy streams
 * through a 1024-byte buffer and closes both streams quietly in finally.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageTracker;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Generic file reader implementation
 */
public abstract class FileReader {
    /**
     * Subclasses must set this before calling any method here; it names the asset, the private
     * copy and, with the "new_" prefix, the downloaded candidate.
     */
    protected String FILE_NAME = "";

    /**
     * Replaces the file with its downloaded "new_" copy, if there is one.
     *
     * @param c context
     */
    protected void updateFile(Context c) {
        // getFileStreamPath resolves in the same private files directory that openFileInput and
        // openFileOutput use, so this existence check matches what is later opened.
        File file2 = c.getFileStreamPath("new_" + FILE_NAME);
        Log.d(ConstantsDecoder.LOGTAG, "FileReader.updateFile() update " + "new_" + FILE_NAME);
        if (file2.exists()) {
            // The old copy is deleted before copying, so a copy that fails partway leaves the file
            // missing or partial; processFile's read-failure path then restores the asset.
            c.deleteFile(FILE_NAME);
            Log.d(ConstantsDecoder.LOGTAG, "FileReader.updateFile() " + "exists " + FILE_NAME);
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = c.openFileInput("new_" + FILE_NAME);
                out = c.openFileOutput(FILE_NAME, c.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                in.close();
                // The "new_" file is removed only after it was read to the end; if an IOException
                // comes first it stays and the next call tries again.
                c.deleteFile("new_" + FILE_NAME);
                out.flush();
                out.close();
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + FILE_NAME , e);
            } finally {
                // Streams already closed above are closed again here; closeQuietly skips null, for
                // an open that failed, and swallows any IOException.
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
    protected void updateFilefromSD(Context appContext)
    {
        // The source is FILE_NAME directly under the external storage root; unlike updateFile, the
        // source is kept after copying.
        String cfilename = Environment.getExternalStorageDirectory().getPath() + "/" + FILE_NAME;
        File file2 = new File(cfilename);

        Log.d(ConstantsDecoder.LOGTAG, "FileReader.updateFile() update " + cfilename);
        if (file2.exists()) {
            appContext.deleteFile(FILE_NAME);
            Log.d(ConstantsDecoder.LOGTAG, "FileReader.updateFile() " + "exixtsa " + cfilename);

            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(file2);

                out = appContext.openFileOutput(FILE_NAME, appContext.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                in.close();

                out.flush();
                out.close();
            } catch(IOException e) {
                // Only the top stack frame of the exception is reported through the tracker.
                HiEngageTracker.trackEvent(e.getStackTrace()[0].toString(), appContext);
                Log.e("tag", "Failed to copy asset file: " + FILE_NAME , e);
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /**
     * Copy the asset with the file name to this app's data directory.
     *
     * @param appContext Context reference
     */
    protected void copyFile(Context appContext) {
        InputStream in = null;
        FileOutputStream out = null;
        try {

            in = appContext.getResources().getAssets().open(FILE_NAME);
            out = appContext.openFileOutput(FILE_NAME, appContext.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        }   catch (IOException e) {
            // Both catches log and swallow, so copyFile never throws to its caller.
            Log.e("FileReader", "Failed to copy asset file: " + FILE_NAME);
        } catch (Exception e) {
            Log.e("tag", "Failed to copy asset file: " + FILE_NAME);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Throwing any exception tells processFile to restore the asset copy and read again.
     */
    protected abstract void readFile(Context c) throws Exception;

    /**
     * Copies, updates and reads the file, restoring the default on read failure.
     *
     * @param c context
     */
    protected void processFile(Context c) {
        File file = c.getFileStreamPath(FILE_NAME);
        // NEW_FILE_VERSIONS forces a fresh copy from the asset even when a private copy exists,
        // overwriting it.
        if (ConstantsDecoder.NEW_FILE_VERSIONS || !file.exists())
        {
            try {
                copyFile(c);
            } catch (Exception ex) {
            }

            Log.d(ConstantsDecoder.LOGTAG, "copy " + FILE_NAME);
        }
        // exists() checks the disk again on each call, so it sees a copy that copyFile has just
        // created.
        if (file.exists() && ConstantsNetwork.RemoteUpdate) {
            try {
                updateFile(c);
            } catch (Exception ex) {
            }
            Log.d(ConstantsDecoder.LOGTAG, "update " + FILE_NAME);

        }
        Log.d(ConstantsDecoder.LOGTAG, "read " + FILE_NAME);

        try {
            readFile(c);
        } catch (Exception ex) {
            copyFile(c);
            Log.d(ConstantsDecoder.LOGTAG, "restore default file " + FILE_NAME);

            try
            {
                // A second failure is swallowed, so the subclass keeps whatever state this read
                // left.
                readFile(c);
            } catch(Exception exception)
            {

            }

        }
    }
}
