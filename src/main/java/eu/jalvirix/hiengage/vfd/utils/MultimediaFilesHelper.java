package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Writes media files under public external storage folders and records each written path in a
 * persisted string set per media type. getMediaFileList later drops paths whose files are gone.
 */
public class MultimediaFilesHelper {
    public static final String DUOMO_MEDIA_SUBFOLDER = "Duomo";
    private static final String PREFS_PATH_SET_PREFIX = "eu.jalvirix.engage.hiengage.vfd.utils.MultimediaFilesHelper.";
    private static final String TAG = "PicturesHelper";
    private static String photoFolder = "pics";
    private Context cntx = null;
    private PrefsWrapper prefs;

    /**
     * The key is the prefix plus the enum name, e.g. IMAGE gives
     * "eu.jalvirix.engage.hiengage.vfd.utils.MultimediaFilesHelper.IMAGE". Renaming a constant
     * orphans its stored set.
     */
    private static String getPrefsPathForType(MediaFileType fileType) {
        return PREFS_PATH_SET_PREFIX + fileType.name();
    }

    public MultimediaFilesHelper(Context cntx) {
        this.cntx = cntx;
        prefs = new PrefsWrapper(cntx);
    }

    /**
     * Copies the stream into the public Pictures directory under the given name. This variant does
     * not record the path in the stored set, and an IOException is logged rather than thrown.
     */
    public void createExternalStoragePublicPicture(InputStream is, String filename) {

        // Create a path where we will place our picture in the user's
        // public pictures directory.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, filename);

        try {
            // Make sure the Pictures directory exists.
            path.mkdirs();


            // Very simple code to copy the picture from the input stream
            // into the external file in chunks.
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] data = new byte[8192];
                    int n;
                    while ((n = is.read(data)) != -1) {
                        os.write(data, 0, n);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(
                    cntx,
                    new String[]{file.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            // Unable to create file, likely because external storage is
            // not currently mounted.
            Log.w("ExternalStorage", "Error writing " + file, e);
        }
    }

    public File createExternalStoragePublicPicture(byte[] data) throws IOException {

        // The file is named "IMG_" plus today's yyyyMMdd, then a unique part from createTempFile,
        // then ".jpg".
        File file = generateFullMediaFilePath(MediaFileType.IMAGE, ".jpg");
        createExternalStoragePublicMediFile(data, file);
        return file;
    }

    /** Deletes a written file and its recorded path. */
    public void deleteMediaFile(File file, MediaFileType type) {
        file.delete();
        prefs.deleteStringFromSet(getPrefsPathForType(type), file.getAbsolutePath());
    }

    /**
     * Any exception is printed and thrown on to the caller. The path is recorded only after the
     * write and close succeed.
     */
    public void createExternalStoragePublicMediFile(byte[] data, File file) throws IOException {


        try {
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            saveFilePathInDb(file.getAbsolutePath(), MediaFileType.IMAGE);

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(
                    cntx,
                    new String[]{file.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "scan complete , now is in media library:" + uri);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private String ZgetFileName() {
        Date d = new Date();
        return d.toString() + ".jpg";
    }


    public void saveFilePathInDb(String filePath, MediaFileType type) {
        prefs.addStringToSet(getPrefsPathForType(type), filePath);
    }

    /**
     * Returns null, not an empty list, when no set was ever stored for the type, so callers must
     * check for null. Missing files are removed from the store during the loop, so this call
     * changes persisted state.
     */
    public ArrayList<String> getMediaFileList(MediaFileType fileType) {
        ArrayList<String> out = new ArrayList<String>();
        String prefsKey = getPrefsPathForType(fileType);
        Set<String> probablePhotos = prefs.loadSet(prefsKey, null);
        if (probablePhotos == null) {
            out = null;
        } else {
            for (String path : probablePhotos) {

                // check if image does exists
                if (!new File(path).exists()) {
                    // if not exists remove from persistence set
                    prefs.deleteStringFromSet(prefsKey, path);
                    continue;
                }
                out.add(path);
            }
        }
        return out;
    }

    /**
     * Maps a MediaRecorder output format to an extension. Any other format falls back to ".dat"
     * and is still treated as VIDEO.
     */
    public static File generateFullMediaFilePath(int format) throws IOException {
        MediaFileType type = MediaFileType.VIDEO;
        String ext = ".dat";
        switch (format) {
            case MediaRecorder.OutputFormat.MPEG_4:
                ext = ".mp4";
                type = MediaFileType.VIDEO;
                break;
            case MediaRecorder.OutputFormat.THREE_GPP:
                ext = ".3gp";
                type = MediaFileType.VIDEO;
                break;

        }

        return generateFullMediaFilePath(type, ext);

    }

    public enum MediaFileType {
        AUDIO, VIDEO, IMAGE
    }

    /**
     * AUDIO goes to Podcasts/Duomo, while VIDEO and IMAGE go to DCIM/Duomo. The prefix is AUD, VID
     * or IMG.
     */
    public static File generateFullMediaFilePath(MediaFileType fileType, String extention) throws IOException {
        String subFolder = MultimediaFilesHelper.DUOMO_MEDIA_SUBFOLDER;
        String env = Environment.DIRECTORY_DCIM;
        String prefex = "";

        switch (fileType) {
            case AUDIO:
                env = Environment.DIRECTORY_PODCASTS;
                prefex = "AUD";
                break;
            case VIDEO:
                env = Environment.DIRECTORY_DCIM;
                prefex = "VID";
                break;
            case IMAGE:
                env = Environment.DIRECTORY_DCIM;
                prefex = "IMG";
                break;
        }

        File path = Environment.getExternalStoragePublicDirectory(env);
        File folder = new File(path, subFolder);
        // mkdirs also creates the public directory if missing. If the folder cannot be made,
        // createTempFile throws IOException.
        folder.mkdirs();
        String fileName = prefex + "_" + generateFileName();

        // createTempFile creates the empty file and inserts a unique random part between prefix
        // and extension. This keeps files from the same day from colliding.
        return File.createTempFile(fileName, extention, folder);
    }

    /**
     * The date has day precision only; uniqueness comes from createTempFile. Locale.ENGLISH keeps
     * the digits ASCII whatever the device locale.
     */
    private static String generateFileName() {
        SimpleDateFormat formatNowYear = new SimpleDateFormat(
                "yyyyMMdd", Locale.ENGLISH);
        Date nowDate = new Date();
        return formatNowYear.format(nowDate);
    }

    /**
     * return total number of media files if @param type is null,
     * otherwise only the media files of the given type are counted
     *
     * @param cntx
     * @param type media type or null
     * @return
     */
    public static int getCount(Context cntx, @Nullable MediaFileType type) {
        // Each list call also prunes vanished files from the store. A type with no stored set
        // counts as zero.
        MultimediaFilesHelper mh = new MultimediaFilesHelper(cntx);
        int tot = 0;
        ArrayList<String> tmp;
        if (type != null) {
            tmp = mh.getMediaFileList(type);
            tot = tmp == null ? 0 : tmp.size();
        } else {

            tmp = mh.getMediaFileList(MediaFileType.IMAGE);
            tot = tmp == null ? tot : (tot + tmp.size());
            tmp = mh.getMediaFileList(MediaFileType.VIDEO);
            tot = tmp == null ? tot : (tot + tmp.size());
            tmp = mh.getMediaFileList(MediaFileType.AUDIO);
            tot = tmp == null ? tot : (tot + tmp.size());
        }

        return tot;
    }


}
