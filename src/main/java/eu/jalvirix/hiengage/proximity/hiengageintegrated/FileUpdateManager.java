/*
 * Checks a server for newer versions of the app's config files and downloads them next to the
 * local copies as "new_" files, on a background thread. updateFilesFromServer loads the local
 * versions into the static fileNames, sets APP_NAME and starts at most one DownloadThread at a
 * time, guarded by the volatile finished flag. The thread first fetches the versions file,
 * compares each listed file's version with the local one, and downloads the newer files over https
 * or plain URL. Only if every attempted download succeeds does it post a message with arg1 2 to
 * the handler; otherwise it deletes the downloaded versions file.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HttpsConnector;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class FileUpdateManager {
    /**
     * Shared with the running thread: holds the local versions and the versions file name, and is
     * replaced on every call that gets past the finished check.
     */
    static FileNames fileNames= null;
    /**
     * False while a download runs. It is set false before the thread starts and true in the
     * thread's finally, and is volatile so the next caller sees the thread's write.
     */
    static volatile boolean finished=true;

    static synchronized void updateFilesFromServer(Context appContext, FileUpdateMessageHandler msg) {
        // A call made while a download is running returns without reloading versions; synchronized
        // keeps two callers from both starting a thread.
        if (!finished)
            return;
        fileNames = new FileNames(appContext);
        fileNames.loadVersions();

        // APP_NAME forms both the URL folder and the prefix of every file name.
        ConstantsDecoder.APP_NAME = ApplicationFileReader.readAppName(appContext);

        if (ConstantsNetwork.RemoteUpdate && finished) {
            finished = false;
            DownloadThread d = new DownloadThread(appContext, msg);
            d.start();
        }
    }

    private static class DownloadThread extends Thread {
        Context context;
        private String file;
        private Messenger messenger;
        /**
         * Success flag, set from the https result or at the end of httpDonwload, and read in
         * finally to decide whether to signal.
         */
        private boolean updated = false;

        DownloadThread(Context appContext, FileUpdateMessageHandler msg) {
            this.context = appContext;
            if (msg != null) {
                // The Messenger lets this thread post to the handler's own thread; with a null
                // handler nothing is ever sent.
                this.messenger = new Messenger(msg);
            }
            else
                this.messenger = null;
        }

        DownloadThread(String file, Context c){
            this.file = file;
            this.context = c;
        }

        public void run() {
            String urlString;
            String file;
            updated = false;
            finished=false;
            FileNames newFileVersions = null;
            // Keys must match the version maps, e.g. with APP_NAME "x" the first key is
            // "xlicense.txt".
            String files[] = {ConstantsDecoder.APP_NAME + "license.txt",ConstantsDecoder.APP_NAME+ "a_code_list.txt", ConstantsDecoder.APP_NAME+ "code_list.txt",ConstantsDecoder.APP_NAME+ "properties.ini",ConstantsDecoder.APP_NAME + "netconf.ini", ConstantsDecoder.APP_NAME+ "b_code_list.json", ConstantsDecoder.APP_NAME+ "geofencelist.json"};
            try {

                urlString =
                        (ConstantsNetwork.UpdateURL + "/" + ConstantsDecoder.APP_NAME + "/");

                Log.d(ConstantsDecoder.LOGTAG, "FileReader.url "+ urlString);
                try {
                    if (ConstantsNetwork.ConnectionType.equals("https")) {
                        // The versions file is saved as "new_" plus its name, so the local
                        // versions file is not touched.
                        boolean res = HttpsConnector.downloadFileFromS3(context, urlString + fileNames.FILE_NAME, "new_" + fileNames.FILE_NAME);
                        if (res)
                        {
                            Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread https VERSION found");
                            updated = true;
                        }
                    } else {
                        httpDonwload(urlString, fileNames.FILE_NAME);
                        Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread http VERSION found");
                    }
                } catch (IOException e) {
                    Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread VERSION NO found");
                    updated = false;
                }

                // Without a new versions file nothing else is tried; finally still runs, resets
                // finished, and deletes nothing because newFileVersions is null.
                if (!updated)
                    return;

                // Reset so that success reflects only the data files: if none is newer, no restart
                // is signalled and the new versions file is deleted.
                updated = false;
                newFileVersions = new FileNames(context);
                newFileVersions.loadVersions("new_" + fileNames.FILE_NAME);
                boolean failed = false;

                // download every file whose remote version is newer than the local one
                for (String f : files) {
                    file = f;
                    Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread " + file + " "+ String.valueOf(fileNames.files.get(file)) + " new " + String.valueOf(newFileVersions.files.get(file)));
                    // Only strictly newer remote versions are fetched; equal or lower versions are
                    // skipped.
                    if (fileNames.files.get(file) < newFileVersions.files.get(file)) {
                        try {
                            Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread STARTED "+ file);
                            if (ConstantsNetwork.ConnectionType.equals("https")) {
                                boolean res = HttpsConnector.downloadFileFromS3(context, urlString + file, "new_" + file);
                                if (res) {
                                    updated = true;
                                } else {
                                    // A failure is recorded, but the loop goes on to the remaining
                                    // files.
                                    failed = true;
                                }
                            } else {
                                httpDonwload(urlString, file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            updated = false;
                            failed = true;
                        }
                    }

                }
                // One failed file cancels the signal even if others succeeded; the "new_" data
                // files that did download stay on disk.
                if (failed)
                    updated = false;

            } catch (Exception ex) {

                ex.printStackTrace();
                updated = false;
            } finally {
                // On success the local versions are reloaded and arg1 2 is posted; otherwise the
                // new versions file is deleted so the next run compares against the unchanged
                // local one.
                if (updated && messenger!= null) {
                    fileNames.loadVersions();
                    Message msg = Message.obtain();
                    msg.arg1 = 2;
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        Log.w(getClass().getName(), "Exception sending message", e);
                    }
                }
                else if (newFileVersions != null)
                    newFileVersions.deleteNewfile("new_" + fileNames.FILE_NAME);
                // Reached on every exit, including the early return, so later calls can start a
                // new thread.
                finished=true;
            }
        }

        /**
         * Streams the URL into "new_<name>.part" and then renames it to "new_<name>"; any failure
         * throws IOException before updated is set.
         */
        private void httpDonwload(String urlString, String nfile) throws IOException {

            URL url = new URL(urlString + nfile);
            URLConnection connection = url.openConnection();
            connection.setDefaultUseCaches(false);
            connection.connect();

            InputStream input = new BufferedInputStream(url.openStream());
            try {
                if (input != null){
                    Log.d(ConstantsDecoder.LOGTAG, "FileReader.Thread.updateFilefromServer() " + "exists " + nfile);
                    // written aside first, so that a download cut short leaves the previous copy in place
                    OutputStream output = context.openFileOutput("new_" + nfile + ".part", context.MODE_PRIVATE);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                    // A failed rename becomes an IOException, which the caller counts as a failed
                    // download.
                    if (!context.getFileStreamPath("new_" + nfile + ".part").renameTo(context.getFileStreamPath("new_" + nfile)))
                        throw new IOException("new_" + nfile + " not replaced");
                }
            } finally {
                input.close();
            }

            // Set only after the rename succeeded; the http path reports success through this
            // field, not through a return value.
            updated = true;
        }


    }
}
