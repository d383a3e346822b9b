/*
 * Captures microphone audio on its own thread and feeds it to a Decoder until a code is found, the
 * task cancels, or no recording could be started. It reports progress and results through a
 * ProgressableTask and, when one is given, a Messenger. Static setup, either initializeObject() or
 * the Context constructors through initObject(), loads names, network and decoder properties, code
 * lists, regions and the user ID. That setup then derives the search method that the capture loop
 * branches on. run() calls decodeIntegrated(), which opens the AudioRecord through initAudio(),
 * reads fixed half-frames, runs the energy-matrix search, the windowed Decode search or both, and
 * releases the recorder through stopRecording(). The context, method and cancel flag are static,
 * so every instance in the process shares them.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.geofence.GeoFenceConfigurationFileReader;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageLocationManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageTracker;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageMessageHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/*Thread responsible to acquire audio signal,
for US code search and Log file WaterMark*/

public class AudioCaptureManager extends Thread implements ProgressableTask<Integer> {

    static {
        // Loads the native library once, when the class is first initialized; if it cannot be
        // found, class loading fails with an UnsatisfiedLinkError before any constructor runs.
        System.loadLibrary("audiodecoder-jni");
    }

    /**
     * True only after initAudio() has seen the recorder enter RECORDSTATE_RECORDING; initAudio()
     * and stopRecording() set it back to false, and the capture loops only run while it is true.
     */
    private boolean started;
    /**
     * Stays -1 until initAudio() computes the size passed to the AudioRecord constructor.
     */
    private int bufferSize = -1;
    /**
     * Owned by this instance between initAudio() and the release at the end of a search; it is set
     * back to null after release so a released recorder is not reused.
     */
    private AudioRecord audioRecord;
    /**
     * Window of USWINDOW samples allocated in initAudio() and wrapped by logBuffer;
     * decodeDeIntegrated() replaces it with its own array of eight half-frames.
     */
    private short[] buffer;
    /**
     * Two halves of one frame, LARGFINAN samples each: buffer1 takes the first half read and
     * buffer2 the second, and both go to the Decoder together for one bit.
     */
    private short[] buffer1;
    private short[] buffer2;
    /**
     * Result read through getCode(); run() overwrites it with what decodeIntegrated() returns.
     */
    private HiEngageEvent codeResult = new HiEngageEvent();
    private boolean completed = false;
    /**
     * Static and volatile so cancelThread() on any instance is seen by the loop on the capture
     * thread; run() resets it to false at start, which also drops a cancel requested on another
     * instance.
     */
    private static volatile boolean cancelled = false;
    /**
     * Phase code sent as arg1 in every handler message: run() sets 1 while searching, then 2
     * decoded, 3 failed or 4 stopped.
     */
    private byte progress;
    /**
     * Null unless a constructor received a HiEngageMessageHandler; those are also the only
     * constructors that point decodeAudioTask at this object, so doProgress() and sendFoundCode()
     * here are only reached with mHandler set.
     */
    private Messenger mHandler = null;
    /**
     * Receiver for cancel checks, progress and found codes; when null the loops never cancel
     * through it and report nothing until they return.
     */
    ProgressableTask<Integer> decodeAudioTask = null;
    /**
     * Shared by every instance and read by calculateMethod(), the license check and tracking, so
     * initializeObject() or initObject() has to set it before a capture starts.
     */
    private static Context context;
    /**
     * Search mode chosen by calculateMethod(): 0 runs the energy-matrix search, 2 the windowed
     * Decode search, 1 both, and -1 makes initAudio() skip creating the recorder.
     */
    private static byte method;

    /**
     * Created only when the processor test fails and SUPPORT_SLOW_PROC is set; decodeIntegrated()
     * then takes its half-frames from this reader instead of from audioRecord.
     */
    StoreAudioOnFile sof;

    /**
     * Wraps buffer, so each put writes straight into the array that decodeIntegrated() hands to
     * Decoder.setSignal().
     */
    private ShortBuffer logBuffer;

    /**
     * Pause in milliseconds between failed startRecording() attempts; with ATTEMPT at 3 a recorder
     * that never starts costs about 1.2 seconds in initAudio().
     */
    private static final long SLEEP_TIME = 400;
    private static final int ATTEMPT = 3;

    /**
     * Leaves configuration untouched and relies on static state already set by initializeObject()
     * or another instance; no task gets progress or cancel checks.
     */
    public AudioCaptureManager() {
        decodeAudioTask = null;
    }

    /**
     * Runs the full per-instance setup, but without a task or handler the search cannot be
     * cancelled through checkCancelled().
     */
    public AudioCaptureManager(Context appContext) {
        decodeAudioTask = null;
        initObject(appContext);
    }

    /**
     * Routes progress, cancel checks and found codes to the given task instead of this object,
     * relying on earlier static initialization.
     */
    public AudioCaptureManager(ProgressableTask<Integer> task) {
        decodeAudioTask = task;
    }

    /**
     * Combines an external task with the full per-instance setup from initObject().
     */
    public AudioCaptureManager(ProgressableTask<Integer> task,
                               Context appContext) {
        decodeAudioTask = task;
        initObject(appContext);

    }

    /**
     * Makes this object its own task, so cancelThread(), doProgress() and sendFoundCode() all go
     * through the Messenger built around the handler.
     */
    public AudioCaptureManager(HiEngageMessageHandler messageHandler) {
        decodeAudioTask = this;
        this.mHandler = new Messenger(messageHandler);
    }

    /**
     * Same routing as the handler-only constructor plus the full setup, all run on the
     * constructing thread.
     */
    public AudioCaptureManager(HiEngageMessageHandler messageHandler,
                               Context appContext) {
        decodeAudioTask = this;
        initObject(appContext);
        this.mHandler = new Messenger(messageHandler);
    }


    /**
     * Becomes true only at the end of run(), after codeResult and progress hold the final outcome.
     */
    boolean isCompleted() {
        return completed;
    }

    void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public byte getProgress() {
        return progress;
    }

    void setProgress(byte progress) {
        this.progress = progress;
    }

    /**
     * Returns the initial empty HiEngageEvent until run() replaces it, so a caller polling before
     * completion sees no code.
     */
    public HiEngageEvent getCode() {
        return codeResult;
    }

    void setCode(HiEngageEvent hiEngageEvent) {
        this.codeResult = hiEngageEvent;
    }

    /**
     * Process-wide setup. It stores the context, loads the app name and network properties, and
     * asks FileUpdateManager to refresh files, passing msg for its notifications. It then starts
     * location updates, loads code lists, decoder properties, regions and geofences, fixes the
     * search method and ensures a stored user ID.
     */
    public static void initializeObject(FileUpdateMessageHandler msg, Context appContext) {

        // android.os.Process.setThreadPriority(int) changes the priority of the calling thread, so
        // this affects whichever thread calls initializeObject().
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        context = appContext;

        // The app name read here is also the SharedPreferences file name used below for USER_ID.
        ConstantsDecoder.APP_NAME = ApplicationFileReader.readAppName(appContext);

        NetworkPropertiesLoader np = new NetworkPropertiesLoader(appContext);
        np.loadProperties();

        // CALL TO SERVER TO UPDATE BASIC FILES OF THE APP IF NEEDED
        FileUpdateManager.updateFilesFromServer(appContext, msg);

        //START LOCATION LISTENER
        HiEngageLocationManager.startLocationUpdate(appContext);

        // Code lists are loaded before any Decoder exists, since every Decoder is built from
        // CodeList.getCodeList() and getUScodeList().
        CodeList codeList = new CodeList();

        codeList.loadCodeList(appContext);

        PropertiesLoader p = new PropertiesLoader(appContext);

        // LOAD CONFIGURATIONS
        ConstantsDecoder.LARGFINAN = ConstantsDecoder.LF / 2;
        // LARGFINAN, set just above as half of LF (for example 1024 when LF is 2048), is the
        // sample count of each half-frame read; it is computed from LF before this properties load
        // runs.
        p.loadProperties();

        // LOAD REGIONS
        new HiEngageRegionListManager(appContext);
        // Both region loaders are built only for what their constructors do; the objects are not
        // kept.
        new GeoFenceConfigurationFileReader(appContext);

        // Runs after the properties load because it reads the BT, US, WM and power-saving flags;
        // it also writes ConstantsDecoder.METHOD and may turn US_ON off.
        method = calculateMethod();

        SharedPreferences data = appContext.getSharedPreferences(
                ConstantsDecoder.APP_NAME, 0);
        // An empty stored value means no ID yet: a generated one gets an "a" prefix, is written
        // synchronously with commit(), and is mirrored into ConstantsDecoder.USER_ID, which both
        // branches set.
        String userID = data.getString("USER_ID", "");
        Log.d("UPDATEINTENT", "DECODER userId " + userID);
        if (userID.matches("")) {
            RandomCodeGenerator r = new RandomCodeGenerator();
            userID = "a" + r.nextPromoCode();
            SharedPreferences.Editor e = data.edit();
            e.putString("USER_ID", userID);
            e.commit();

            ConstantsDecoder.USER_ID = userID;
        } else {
            ConstantsDecoder.USER_ID = userID;
        }
    }


    /**
     * Same sequence as the overload above, but passes null to FileUpdateManager so no handler
     * hears about file updates.
     */
    public static void initializeObject(Context appContext) {

        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        context = appContext;

        ConstantsDecoder.APP_NAME = ApplicationFileReader.readAppName(appContext);

        NetworkPropertiesLoader np = new NetworkPropertiesLoader(appContext);
        np.loadProperties();
        // CALL TO SERVER TO UPDATE BASIC FILES OF THE APP IF NEEDED
        FileUpdateManager.updateFilesFromServer(appContext, null);

        //START LOCATION LISTENER
        HiEngageLocationManager.startLocationUpdate(appContext);

        CodeList codeList = new CodeList();

        codeList.loadCodeList(appContext);

        PropertiesLoader p = new PropertiesLoader(appContext);

        // LOAD CONFIGURATIONS
        ConstantsDecoder.LARGFINAN = ConstantsDecoder.LF / 2;
        p.loadProperties();

        // LOAD REGIONS
        new HiEngageRegionListManager(appContext);
        new GeoFenceConfigurationFileReader(appContext);

        method = calculateMethod();
        SharedPreferences data = appContext.getSharedPreferences(ConstantsDecoder.APP_NAME, 0);
        String userID = data.getString("USER_ID", "");
        Log.d("UPDATEINTENT", "DECODER userId " + userID);
        // Same ID rule as above: generated once with an "a" prefix, then reused from preferences
        // on later calls.
        if (userID.matches("")) {
            RandomCodeGenerator r = new RandomCodeGenerator();
            userID = "a" + r.nextPromoCode();
            SharedPreferences.Editor e = data.edit();
            e.putString("USER_ID", userID);
            e.commit();

            ConstantsDecoder.USER_ID = userID;
        } else {
            ConstantsDecoder.USER_ID = userID;
        }
    }


    /*This method is responsible to select in which way perform the searching.
    Also enable the BT code search if detected an API >= 18 and a BLE chip*/
    private static byte calculateMethod() {
        // BLE counts as available only on API 18 (JELLY_BEAN_MR2) or later with the
        // FEATURE_BLUETOOTH_LE system feature; context must already be set before this line.
        boolean ble_available = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ble_available = true;
        }
        //if we are on BLE then we can use BT
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                ble_available && ConstantsDecoder.BT_ON && ConstantsDecoder.NO_US_IF_BT) {
            //BT can work fine so don't use US
            ConstantsDecoder.US_ON = false;
        }
        // Power saving is tested first, so it overrides WM_ON: with POWER_SAVING_CONF, US_ON gives
        // 1 and no US gives 0. Otherwise US with WM gives 1, US alone 2, WM alone 0, and neither
        // -1. When BLE switched US_ON off above, the result can only be 0 or -1.
        if (ConstantsDecoder.POWER_SAVING_CONF && ConstantsDecoder.US_ON)
            ConstantsDecoder.METHOD = 1;
        else if (!ConstantsDecoder.US_ON && ConstantsDecoder.POWER_SAVING_CONF)
            ConstantsDecoder.METHOD = 0;
        else if (ConstantsDecoder.US_ON && ConstantsDecoder.WM_ON)
            ConstantsDecoder.METHOD = 1;
        else if (ConstantsDecoder.US_ON && !ConstantsDecoder.WM_ON)
            ConstantsDecoder.METHOD = 2;
        else if (!ConstantsDecoder.US_ON && ConstantsDecoder.WM_ON)
            ConstantsDecoder.METHOD = 0;
        else
            ConstantsDecoder.METHOD = -1;

        Log.d(ConstantsDecoder.LOGTAG, "METOD= " + ConstantsDecoder.METHOD);
        // Returns the value it stored in ConstantsDecoder.METHOD so the caller can also keep it in
        // the static method field.
        return ConstantsDecoder.METHOD;
    }

    /**
     * Per-instance counterpart of initializeObject() that leaves out the server file update and
     * the location listener start; it also clears started and stores a generated user ID without
     * the "a" prefix.
     */
    private void initObject(Context appContext) {

        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        context = appContext;

        ConstantsDecoder.APP_NAME = ApplicationFileReader.readAppName(appContext);

        NetworkPropertiesLoader np = new NetworkPropertiesLoader(appContext);
        np.loadProperties();

        started = false;
        CodeList codeList = new CodeList();

        codeList.loadCodeList(appContext);

        PropertiesLoader p = new PropertiesLoader(appContext);

        // LOAD CONFIGURATIONS
        ConstantsDecoder.LARGFINAN = ConstantsDecoder.LF / 2;
        p.loadProperties();

        // LOAD REGIONS
        new HiEngageRegionListManager(appContext);
        new GeoFenceConfigurationFileReader(appContext);

        method = calculateMethod();

        SharedPreferences data = appContext.getSharedPreferences(
                ConstantsDecoder.APP_NAME, 0);
        String userID = data.getString("USER_ID", "");
        Log.d("UPDATEINTENT", "DECODER userId " + userID);
        if (userID.matches("")) {
            RandomCodeGenerator r = new RandomCodeGenerator();
            userID = r.nextPromoCode();
            SharedPreferences.Editor e = data.edit();
            e.putString("USER_ID", userID);
            e.commit();

            ConstantsDecoder.USER_ID = userID;
        } else {
            ConstantsDecoder.USER_ID = userID;
        }

    }

    // TEST PROCESSOR TEST EXECUTES DECODING PROCEDURE WITH NO INITIALIZATION
    // SEE IF THE TIME NEEDED TO COMPLETE IS LESS THAN READING TIME.
    // IF NOT RETURN FALSE
    private boolean testProcessorSpeed() {
        // Times only the Decoder work (setFloatSignal and fillBit) over NBIT frames of live audio,
        // leaving the blocking reads out. It compares the sum with the real duration of those
        // frames scaled by PERFORMANCE_PERC. It needs a recording audioRecord, and the audio it
        // consumes is not used for the search.
        System.out.println("PROCESSOR SPEED  TEST");
        long time = 0;

        long i;
        int k;
        // TIME TO READ ONE FRAME
        int maxTimeMS = ConstantsDecoder.NBIT
                * Math.round(ConstantsDecoder.LF * 1000 / ConstantsDecoder.FC);

        // maxTimeMS above is NBIT times one frame's length in milliseconds in integer arithmetic.
        // With LF 2048 and FC 44100, 2048000 / 44100 is 46, so an NBIT of 8 allows 368 ms.
        buffer1 = new short[ConstantsDecoder.LARGFINAN];
        buffer2 = new short[ConstantsDecoder.LARGFINAN];
        int samples = ConstantsDecoder.LARGFINAN;

        Decoder dec = new Decoder(CodeList.getCodeList(),
                CodeList.getUScodeList());

        for (int j = 0; j < ConstantsDecoder.NBIT; j++) {

            int bufferReadResult = audioRecord
                    .read(buffer1, 0, samples);

            // AudioRecord.read can return fewer samples than asked, so this loop keeps reading
            // into the rest of the array from offset k until samples are filled.
            for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                bufferReadResult = audioRecord.read(buffer1, k, samples - k);
            }

            bufferReadResult = audioRecord.read(buffer2, 0, samples);

            for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                bufferReadResult = audioRecord.read(buffer2, k, samples - k);
            }

            // The timer starts after both halves are read, so waiting for audio does not count
            // against the processor.
            i = SystemClock.uptimeMillis();


            dec.setFloatSignal1(buffer1);
            dec.setFloatSignal2(buffer2);

            dec.fillBit(j);
            time += (SystemClock.uptimeMillis() - i);
        }
        Log.d(ConstantsDecoder.LOGTAG, "PROCESSOR SPEED " + time + " max "
                + maxTimeMS);
        // if the time to decode is less than time to read
        return time < (maxTimeMS * ConstantsDecoder.PERFORMANCE_PERC);

    }

    /**
     * Runs cat on /proc/cpuinfo and appends each 1024-byte read as a String; if the process cannot
     * be started it returns an empty string.
     */
    private String ReadCPUinfo() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }


    /*Method responsible to initialize audioRecord object*/
    private void initAudio() {
        // Mono 16-bit PCM at FC Hz, the format every read loop here assumes when it treats one
        // short as one sample.
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        started = false;
        // Method -1 means no audio search, so no recorder is created, started stays false and the
        // capture loop does not run.
        if (getMethod() != -1) {
            bufferSize = AudioRecord.getMinBufferSize(ConstantsDecoder.FC,
                    channelConfiguration, audioEncoding);
            // A platform minimum larger than TC*LARGFINAN is kept; a smaller one is raised to that
            // value.
            if (bufferSize < ConstantsDecoder.TC * ConstantsDecoder.LARGFINAN) {
                bufferSize = ConstantsDecoder.TC * ConstantsDecoder.LARGFINAN;
            }

            System.out.println(bufferSize);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    ConstantsDecoder.FC, channelConfiguration, audioEncoding, bufferSize);

            // startRecording() is tried up to ATTEMPT times with SLEEP_TIME pauses; if the
            // recorder never reaches the recording state, started stays false and no window buffer
            // is made.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    for (int i = 0; i < ATTEMPT; i++) {
                        Log.d(ConstantsDecoder.LOGTAG, "ATTEMPT " + i);
                        audioRecord.startRecording();
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            started = true;
                            break;
                        } else {
                            try {
                                Thread.sleep(SLEEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (started) {
                // The window and its ShortBuffer are created for every started capture, whatever
                // the method.
                buffer = new short[ConstantsDecoder.USWINDOW];
                logBuffer = ShortBuffer.wrap(buffer);
                // Method 2 skips the processor test and keeps the previous FAST_PROC value; for 0
                // and 1 the test result picks one of the fallbacks below.
                if (ConstantsDecoder.METHOD != 2) {
                    ConstantsDecoder.FAST_PROC = testProcessorSpeed();
                    // Method 0 without slow support stops the recorder, so started turns false and
                    // decodeIntegrated() ends with error 3. Method 1 without slow support drops to
                    // method 2 and tells the task with error 4. With slow support a
                    // StoreAudioOnFile thread takes over the reads.
                    if (!ConstantsDecoder.FAST_PROC
                            && ConstantsDecoder.METHOD == 0
                            && !ConstantsDecoder.SUPPORT_SLOW_PROC) {
                        // UNABLE TO GUARANTEE DECODING
                        stopRecording();
                    } else if (!ConstantsDecoder.FAST_PROC
                            && ConstantsDecoder.METHOD == 1
                            && !ConstantsDecoder.SUPPORT_SLOW_PROC) {
                        // UNABLE TO GUARANTEE DECODING WILL USE LOG
                        ConstantsDecoder.METHOD = 2;
                        setMethod((byte) 2);
                        // The downgrade is reported as an event with an empty code and error 4,
                        // before any search starts.
                        HiEngageEvent result = new HiEngageEvent();
                        result.code = "";
                        result.error = 4;
                        if (decodeAudioTask != null) decodeAudioTask.sendFoundCode(result);
                        Log.d(ConstantsDecoder.LOGTAG,
                                "METHOD" + ConstantsDecoder.METHOD);
                    } else if (!ConstantsDecoder.FAST_PROC
                            && ConstantsDecoder.SUPPORT_SLOW_PROC) {
                        // Started after the processor test, so this reader only sees audio that
                        // follows the frames the test consumed.
                        sof = new StoreAudioOnFile(context, audioRecord);
                        sof.start();
                        Log.d(ConstantsDecoder.LOGTAG, "init() SLOW PROC");
                    }
                }
            }
        }
    }


    // DECODING METHOD
    private HiEngageEvent decode() {
        int b;
        int k;

        // MEMORIZED CODE
        String code = "";

        // RETURN CODE
        HiEngageEvent result = new HiEngageEvent();

        // CHECK LICENSE
        LicenseManager lm = new LicenseManager(context);

        // An invalid license returns an empty code without opening the microphone.
        if (lm.checkValidity()) {
            System.out.println("ACQUISISCO1");

            //Total number of signal samples
            final int totalSamples = ConstantsDecoder.NBIT * ConstantsDecoder.LF;
            int im;

            // media holds energy sums for the last nMedie passes; dividing by nMedie times NBIT
            // full frames makes the three slots add up to one mean per sample.
            final int nMedie = 3;


            long i = SystemClock.uptimeMillis();
            b = 0;

            int samples = ConstantsDecoder.LARGFINAN;


            buffer1 = new short[samples];
            buffer2 = new short[samples];

            // INITIALIZE AUDIO OBJECT
            initAudio();

            // DECODER OBJECTS
            Decoder dec = new Decoder(CodeList.getCodeList(),
                    CodeList.getUScodeList());

            float[] media = new float[nMedie];

            double mediat;
            for (im = 0; im < nMedie; im++) {
                media[im] = 0;
            }

            // UNTIL SIGNAL IS ACQUIRED
            while (started && !dec.isFound()) {

                // IF THE TASK IS CANCELED OR THREAD INTERRUPTED
                if (!cancelled && decodeAudioTask != null
                        && decodeAudioTask.checkCancelled()) {
                    Log.d(ConstantsDecoder.LOGTAG, "decode() task Cancelled");
                    break;
                }

                // INCREASE COUNT READINGS TO DETERMINE IF USER MOVES TO MUCH
                dec.incReadings();

                // MOVING STATIC INTERVALS IN READING MATRIX
                dec.shiftReading();

                // Each pass reads NBIT frames, each as two half-frames, and fillBit(j) fills one
                // bit slot of the reading matrix that incReadings and shiftReading prepared.
                for (int j = 0; j < ConstantsDecoder.NBIT; j++) {


                    // READING CHALF CHUNK

                    int bufferReadResult = audioRecord
                            .read(buffer1, 0, samples);

                    for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                        bufferReadResult = audioRecord.read(buffer1, k,
                                samples - k);
                    }

                    b += k;

                    // READING SECOND HALF CHUNK

                    bufferReadResult = audioRecord.read(buffer2, 0, samples);

                    for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                        bufferReadResult = audioRecord.read(buffer2, k,
                                samples - k);
                    }

                    dec.setSignal1(buffer1);
                    dec.setSignal2(buffer2);

                    // CALCULATE ENERGY
                    dec.fillBit(j);

                    b += k;

                    // CALCULATE PARALLEL ENERGY AVERAGE
                    for (int sk = 0; sk < samples; sk++) {
                        // Adds both halves' squared samples to the current slot, scaled so the
                        // slots together form an average over nMedie passes.
                        media[0] += (float) ((buffer1[sk] * buffer1[sk] + buffer2[sk] * buffer2[sk])
                                / (nMedie * totalSamples));
                    }

                }

                // SIGNAL LEVEL IN DB OVER THE LAST nMedie READINGS
                mediat = 0;

                for (im = 0; im < nMedie; im++)
                    mediat += media[im];

                // Converts the summed mean square to decibels: a sum of 10000 gives sqrt 100 and
                // 40 dB. A silent pass sums to 0 and gives negative infinity, which the int cast
                // below turns into Integer.MIN_VALUE.
                mediat = 20 * Math.log10(Math.sqrt(mediat));

                // Shifts each slot one place toward the end and clears slot 0, so the oldest pass
                // drops out and the next pass starts from zero.
                for (im = nMedie - 1; im > 0; im--)
                    media[im] = media[im - 1];

                media[0] = 0;

                // MINIMUM COMPARING MATRIX VALUE
                int energy = dec.compareMatrix();


                Log.d(ConstantsDecoder.LOGTAG + " ENERGY", "Energy segnale "
                        + energy);
                if (energy > ConstantsDecoder.S3) {

                } else if (energy > ConstantsDecoder.S2) {

                } else if (energy > ConstantsDecoder.S1) {

                } else {

                }


                Log.d(ConstantsDecoder.LOGTAG, "decode() level " + mediat);

                // SEND ENERGY SIGNAL TO HANDLER
                if (decodeAudioTask != null) decodeAudioTask.doProgress((int) mediat, energy);

            }//End while

            if (dec.isFound()) {
                code = dec.getCodeValue();
            }

            Log.d(ConstantsDecoder.LOGTAG, "decode() code found " + code);

            long duration = SystemClock.uptimeMillis() - i;

            // RELEASING AUDIORECORD OBJECT
            if (audioRecord != null) {
                if (started) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            }
            result.code = code;
            return result;
        } else {
            result.code = code;
            return result;
        }
    }

    /*This method reads 'fileName' and then searches a possible US signal inside it.*/
    private HiEngageEvent readFileAudioSearchSignalAndDecode() {
        int n;

        // MEMORIZED CODE
        String code = "";

        // RETURN CODE
        HiEngageEvent result = new HiEngageEvent();

        // Offline search over WAV files on external storage, listed without extension; each file
        // gets a fresh Decoder and overwrites result, so the last file's result is returned.
        String fileName[] = {"test2apr13"};
        short[] bufferFinal = new short[ConstantsDecoder.LARGFINAN * 30];
        for (int filenIndex = 0; filenIndex < fileName.length; filenIndex++) {
            Log.d(ConstantsDecoder.LOGTAG, "FILE " + fileName[filenIndex]);
            boolean log1 = false, log2 = false, log3 = false;
            try {
                // If loading throws an IOException, bufferFinal keeps its previous contents, which
                // for the first file is the zeroed LARGFINAN*30 array.
                bufferFinal = LoadFile(Environment.getExternalStorageDirectory()
                        .getPath() + "/" + fileName[filenIndex] + ".wav");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // DECODE PROCEDURE

            // MEMORIZED CODE
            code = "";

            // RETURN CODE
            result = new HiEngageEvent();

            System.out.println("ACQUISISCO2");

            n = 0;
            // LARGFINAN EH LA META DELLA FINESTRA USATA PER FFT
            int samples = ConstantsDecoder.LARGFINAN;


            buffer1 = new short[samples];
            buffer2 = new short[samples];


            // DECODER OBJECTS
            Decoder dec = new Decoder(CodeList.getCodeList(),
                    CodeList.getUScodeList());

            int l;
            long i = SystemClock.uptimeMillis();
            // UNTIL SIGNAL IS ACQUIRED
            while (!dec.isFound()
                    && ((buffer1.length + n + samples) < bufferFinal.length)) {

                // INCREASE COUNT READINGS TO DETERMINE IF USER MOVES TO MUCH
                dec.incReadings();

                // MOVING STATIC INTERVALS IN READING MATRIX
                dec.shiftReading();

                // Each bit copies two adjacent half-frames from the file and advances n by
                // 2*samples, matching the live reads; the while test above checks the remaining
                // length before each pass.
                for (int j = 0; j < ConstantsDecoder.NBIT; j++) {

                    // IL FILE WAV APPARE GIA COME SEQUENZA DI SAMPLE
                    for (int I = 0; I < buffer1.length; I++) {
                        buffer1[I] = bufferFinal[n + I];
                        buffer2[I] = bufferFinal[n + I + samples];
                    }
                    // ACKNOWLEDGIN THE READ SAMPLES
                    n += samples * 2;
                    dec.setFloatSignal1(buffer1);
                    dec.setFloatSignal2(buffer2);

                    // CALCULATE ENERGY
                    dec.fillBit(j);

                }

                // MINIMUM COMPARING MATRIX VALUE
                l = dec.compareMatrix();


                // NOTE ENERGY LEVEL

                if ((n + 1) > (ConstantsDecoder.NBIT * 2 * ConstantsDecoder.LF)
                        && !log1) {
                    // The three TESTLOG blocks each fire once, guarded by log1, log2 and log3:
                    // after NBIT*2*LF samples, after NBIT*3*LF, and once n/44100 seconds reach
                    // TIME_CONSTANT.
                    Log.d("TESTLOG", "log 1 buffer1 " + buffer1[0]);
                    Log.d("TESTLOG", "log 1 buffer2 " + buffer2[0]);
                    Log.d("TESTLOG", "log 4 integral1 "
                            + dec.getIntegral1()[ConstantsDecoder.NBIT - 1]);
                    Log.d("TESTLOG", "log 5 integral2 "
                            + dec.getIntegral2()[ConstantsDecoder.NBIT - 1]);
                    Log.d("TESTLOG", "log 6 energy1 "
                            + (int) dec.getEnergy1()[dec.N_TIME_CONSTANTS - 1][ConstantsDecoder.NBIT - 1]);
                    Log.d("TESTLOG", "log 7 energy2 "
                            + (int) dec.getEnergy2()[dec.N_TIME_CONSTANTS - 1][ConstantsDecoder.NBIT - 1]);

                    Log.d("TESTLOG", "log 20 indice " + n);

                    log1 = true;
                }
                if (log1 && !log2
                        && (n + 1) > (ConstantsDecoder.NBIT * 3 * ConstantsDecoder.LF)) {
                    Log.d("TESTLOG", "log 8 buffer1 " + buffer1[0]);
                    Log.d("TESTLOG", "log 8 buffer2 " + buffer2[0]);
                    Log.d("TESTLOG", "log 11 integral1 " + dec.getIntegral1()[0]);
                    Log.d("TESTLOG", "log 12 integral2 " + dec.getIntegral2()[0]);
                    Log.d("TESTLOG", "log 13 energy1 "
                            + (int) dec.getEnergy1()[dec.N_TIME_CONSTANTS - 1][0]);
                    Log.d("TESTLOG", "log 14 energy2 "
                            + (int) dec.getEnergy2()[dec.N_TIME_CONSTANTS - 1][0]);

                    Log.d("TESTLOG", "log 15 indice " + n);
                    log2 = true;
                }
                if (log2 && ((n / 44100) >= ConstantsDecoder.TIME_CONSTANT)
                        && !log3) {
                    Log.d("TESTLOG", "log 16 im= " + l);
                    Log.d("TESTLOG", "log 17 i= " + n);
                    Log.d("TESTLOG",
                            "log 18 integral1= "
                                    + dec.getIntegral1()[ConstantsDecoder.NBIT - 1]);
                    Log.d("TESTLOG",
                            "log 19 integral2= "
                                    + dec.getIntegral2()[ConstantsDecoder.NBIT - 1]);

                    log3 = true;
                }
            }// End while

            long i2 = SystemClock.uptimeMillis();
            if (dec.isFound()) {
                // n / 44100 turns the sample index into whole seconds at 44.1 kHz, so the string
                // tells where in the file the code was found.
                code += dec.getCodeValue() + "Al tempo " + n / 44100 + dec.getMethod();
            }
            Log.d(ConstantsDecoder.LOGTAG, "decode() code found " + code);
            long duration = i2 - i;

            // Appends the search time in milliseconds to the code string.
            result.code = code + "In " + duration;
            Log.d("TEST", "RESULT " + code);
        }
        return result;
    }

    //Method to load a ".wav" file
    private short[] LoadFile(String sourceFileName) throws IOException {
        // Reads the whole file into memory, refusing files over Integer.MAX_VALUE bytes and
        // throwing if fewer bytes arrive than File.length() reported.
        short[] retVal = null;
        try {
            File source = new File(sourceFileName);

            FileInputStream inputStream = new FileInputStream(source);
            long len = source.length();
            if (len > Integer.MAX_VALUE) {
                throw new IOException("The file is too big");
            }
            byte[] bytes = new byte[(int) len];

            int offset = 0;
            int numRead = 0;
            int remaining = bytes.length;
            while ((offset < bytes.length)
                    && ((numRead = inputStream.read(bytes, offset,
                    remaining)) >= 0)) {
                offset += numRead;
                remaining = bytes.length - offset;
            }
            if (offset < bytes.length) {
                inputStream.close();
                throw new IOException("The file was not completely read: "
                        + source.getName());
            }

            inputStream.close();


            // Samples are read as little-endian 16-bit values, skipping the first 22 shorts, which
            // are 44 bytes, the size of a canonical WAV header.
            short[] shortArray = new short[bytes.length / 2];
            int hdrEndOffset = 22;
            retVal = new short[shortArray.length - hdrEndOffset];
            int j = 0;
            for (int i = hdrEndOffset; i < retVal.length; i++) {
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short shortVal = bb.getShort((i * 2));
                retVal[j] = shortVal;
                j++;
            }
        } catch (FileNotFoundException fe) {
            // A missing file is only printed, so the method then returns null.
            fe.printStackTrace();
        }


        return retVal;
    }

    @SuppressWarnings("unused")
    private short[] LoadFile1(String sourceFileName) throws IOException {

        // Expects a text file with one decimal short per line; Short.parseShort throws
        // NumberFormatException on any other line.
        short[] bufferFinal = null;

        FileInputStream inputStream = new FileInputStream(sourceFileName);


        ArrayList<Short> da = new ArrayList<Short>();
        try {
            BufferedReader fr = new BufferedReader(new InputStreamReader(
                    inputStream));

            String line;

            while ((line = fr.readLine()) != null) {

                da.add(Short.parseShort(line));
            }

            fr.close();

            bufferFinal = new short[da.size()];

            // Copies values from index 44 onward into the same positions, so the first 44 entries
            // stay zero.
            for (int i = 44; i < da.size(); i++) {
                bufferFinal[i] = da.get(i);
            }

            for (int ik = 2047; ik < 2037; ik--) {
                Log.d(ConstantsDecoder.LOGTAG, "LoadFile() signal " + bufferFinal[ik]);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        return bufferFinal;
    }

    /*Calls decodeIntegrated() after setting the search method*/
    protected HiEngageEvent decodeIntegrated(byte method) {
        // Writes the static method field, so the mode changes for every instance, not only for
        // this call.
        setMethod(method);
        return decodeIntegrated();
    }

    /*This method has three possible behavior, US or/and WM acquisition.  Acquire audio signal and US decoding
    or LOG WM acquisition.
    Also in si has two types of behavior with and without Power Saving. Takes a burst of length ConstantsDecoder.LF
    ,store them into a decoding array of length ConstantsDecoder.NBITxConstantsDecoder.LF.
    When decoding and stored data try to add a new burst if user didn't move too much.
    Then performs US search, WM search or both in the following way:
    US: checks if taken data are related to a possible US signal
    WM in Power Saving mode: same thing of US: checks WM related to US signal
    WM in normal mode. puts data in a second array of length ConstantsDecoder.USWINDOW
    checks if in the actual burst signal could be a WM. If yes, fill the second array
    up until the array is complete.
    Once the second array is full a WM check is performed over it */
    public HiEngageEvent decodeIntegrated() {
        // MEMORIZED CODE
        String code = "";

        // RETURN CODE
        HiEngageEvent result = new HiEngageEvent();

        // CHECK LICENSE
        LicenseManager lm = new LicenseManager(context);


        boolean found;
        int k = 0;
        // An invalid license returns at once with error 2 and an empty code, before any recorder
        // is opened.
        if (lm.checkValidity()) {
            // ENERGY LEVEL TO SEND TO HANDLER
            int level = 0;

            long i = SystemClock.uptimeMillis();

            int samples = ConstantsDecoder.LARGFINAN;
            buffer1 = new short[samples];
            buffer2 = new short[samples];
            // multiple is how many half-frames fit in the USWINDOW window; for example USWINDOW
            // 8192 and samples 1024 give 8, so the window counts as full after four bits of two
            // half-frames each.
            int multiple = ConstantsDecoder.USWINDOW / samples;

            boolean audio_buffer_full = false;

            // initAudio() may switch ConstantsDecoder.METHOD and the static method to 2 on a slow
            // processor, so every later branch reads them after this call.
            initAudio();

            // DECODER OBJECTS
            Decoder dec = new Decoder(CodeList.getCodeList(),
                    CodeList.getUScodeList());

            found = false;

            //total samples read
            int n = 0;
            //progress to send to Async Task
            if (decodeAudioTask != null) decodeAudioTask.doProgress(level);

            // A new Decoder has found nothing, so the loop starts whenever recording began.
            // Without AUTORESTART it ends on a found code or a cancel from the task; with it only
            // a cancel ends it.
            found = dec.isFound();
            // UNTIL SIGNAL IS ACQUIRED
            while (started && !found) {

                // IF THE TASK IS CANCELED OR THREAD INTERRUPTED
                if (decodeAudioTask != null && decodeAudioTask.checkCancelled()) {
                    Log.d(ConstantsDecoder.LOGTAG, "decode() task Cancelled");
                    break;
                }

                // INCREASE COUNT READINGS TO DETERMINE IF USER MOVES TO MUCH
                if ((method == 0) || (method == 1)) {
                    // Only the matrix search, methods 0 and 1, advances and shifts the reading
                    // matrix; method 2 leaves it untouched.
                    dec.incReadings();
                    // MOVING STATIC INTERVALS IN READING MATRIX
                    dec.shiftReading();
                }
                for (int j = 0; j < ConstantsDecoder.NBIT; j++) {

                    // READING CHALF CHUNK

                    int bufferReadResult;
                    // On a slow processor with a method other than 2, half-frames come from the
                    // StoreAudioOnFile reader. The slow case without SUPPORT_SLOW_PROC reaches
                    // this loop only as method 2, because initAudio() otherwise stopped the
                    // recorder. The other branch reads both halves from the recorder, each loop
                    // repeating until samples are filled.
                    if (!ConstantsDecoder.FAST_PROC
                            && ConstantsDecoder.METHOD != 2) {
                        if (ConstantsDecoder.SUPPORT_SLOW_PROC) {
                            k = sof.readFile(buffer1);
                            n += k;
                            k = sof.readFile(buffer2);
                        }
                    } else {
                        bufferReadResult = audioRecord.read(buffer1, 0, samples);

                        for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                            bufferReadResult = audioRecord.read(buffer1, k,
                                    samples - k);
                        }

                        n += k;
                        // READING SECOND HALF CHUNK

                        bufferReadResult = audioRecord.read(buffer2, 0, samples);

                        for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                            bufferReadResult = audioRecord.read(buffer2, k,
                                    samples - k);
                        }


                    }


                    if ((method == 0) || (method == 1)) {
                        dec.setFloatSignal1(buffer1);
                        dec.setFloatSignal2(buffer2);
                        // CALCULATE ENERGY

                        dec.fillBit(j);
                    }
                    // Methods 1 and 2 copy both halves into the window in reading order while it
                    // still has room.
                    if (((method == 2) || (method == 1)) && !audio_buffer_full) {
                        logBuffer.put(buffer1);
                        logBuffer.put(buffer2);
                    }
                    // n grows by one half-frame here and one above, so each bit adds 2*samples; at
                    // multiple*samples it resets and audio_buffer_full stops further puts until
                    // the window is decoded.
                    n += k;

                    if (n >= multiple * samples) {
                        n = 0;
                        audio_buffer_full = true;
                    }

                }//FINE RICEZIONE

                // After every pass, methods 1 and 2 run Decode on the whole window array whether
                // or not it filled; clear() only rewinds the ShortBuffer position, so old samples
                // stay until overwritten.
                if ((method == 2) || (method == 1)) {
                    dec.setSignal(logBuffer.array());

                    code = dec.Decode(ConstantsDecoder.NBIT2, ConstantsDecoder.Freq,
                            ConstantsDecoder.US1, ConstantsDecoder.US2);
                    //reset log array
                    logBuffer.clear();
                    audio_buffer_full = false;
                    // Without AUTORESTART a code found here ends the search at once; with it the
                    // code is sent to the task and a new Decoder replaces the old one, so the
                    // search continues.
                    if (dec.isFound() && !ConstantsDecoder.AUTORESTART) {
                        found = true;
                        break;
                    } else if (dec.isFound() && code != "") {
                        result.code = code;
                        // reset the decoder
                        dec = new Decoder(CodeList.getCodeList(),
                                CodeList.getUScodeList());
                        if (decodeAudioTask != null) decodeAudioTask.sendFoundCode(result);
                        code = "";
                    }
                }
                if ((method == 0) || (method == 1)) {

                    //Simplified search
                    dec.log("decode() reading1  ",
                            dec.getReading1()[ConstantsDecoder.NUMBER_OF_READINGS - 1]);
                    dec.log("decode() reading2  ",
                            dec.getReading2()[ConstantsDecoder.NUMBER_OF_READINGS - 1]);

                    // MINIMUM COMPARING MATRIX VALUE
                    int energy = dec.compareMatrix();
                    // Maps the minimum comparison value to a level from 0 to 4 with ascending
                    // thresholds: below S0 gives 0, from S0 to below S1 gives 1, and so on up to
                    // S3 or more giving 4. Under method 2 level keeps its start value of 0.
                    if (energy < ConstantsDecoder.S0)
                        level = 0;
                    else if (energy >= ConstantsDecoder.S0
                            && energy < ConstantsDecoder.S1)
                        level = 1;
                    else if (energy >= ConstantsDecoder.S1
                            && energy < ConstantsDecoder.S2)
                        level = 2;
                    else if (energy >= ConstantsDecoder.S2
                            && energy < ConstantsDecoder.S3)
                        level = 3;
                    else if (energy >= ConstantsDecoder.S3) {
                        level = 4;
                    }

                }

                // SEND ENERGY SIGNAL TO HANDLER
                if (decodeAudioTask != null) decodeAudioTask.doProgress(level);
                // Without AUTORESTART the matrix search's result decides whether the loop ends;
                // with it a code found by the matrix search is sent and the decoder replaced, as
                // in the window branch above.
                if (!ConstantsDecoder.AUTORESTART) {
                    found = dec.isFound();
                } else if (dec.isFound() && code == "") {
                    code = dec.getCodeValue();
                    result.code = code;
                    // reset the decoder
                    dec = new Decoder(CodeList.getCodeList(), CodeList.getUScodeList());
                    if (decodeAudioTask != null) decodeAudioTask.sendFoundCode(result);
                    code = "";
                }
            }//End while

            // Collects the code when the loop ended on a find by the current decoder.
            if (dec.isFound() && code == "") {
                code = dec.getCodeValue();
            }

            long duration = SystemClock.uptimeMillis() - i;

            // started being false here means the recorder never started or initAudio() stopped it.
            // The error is 1 when the processor counted as fast and a method was set, and 3 when
            // it counted as slow. A cancelled search keeps started true and returns no code and
            // error 0, which run() reports as stopped.
            if (!started && ConstantsDecoder.FAST_PROC && method != -1) {
                result.error = 1;
            } else if (!started && !ConstantsDecoder.FAST_PROC) {
                result.error = 3;
            }

            // RELEASING AUDIORECORD OBJECT
            stopRecording();

            result.code = code;
            // In power-saving mode the WM flag is turned off after each search and stays off until
            // something sets it again.
            if (ConstantsDecoder.isPOWER_SAVING_CONF())
                ConstantsDecoder.setWM_ON(false);
            return result;
        } else {
            result.code = code;
            result.error = 2;
            return result;
        }
    }

    /**
     * Simpler search without the reading matrix: each pass reads eight half-frames into one array
     * and runs Decode on it, until a code is found or the task cancels. An invalid license gives
     * an empty code.
     */
    private HiEngageEvent decodeDeIntegrated() {
        // MEMORIZED CODE
        String code = "";

        // RETURN CODE
        HiEngageEvent result = new HiEngageEvent();

        System.out.println("ACQUISISCO4");

        int k = 0;
        // CHECK LICENSE
        LicenseManager lm = new LicenseManager(context);

        if (lm.checkValidity()) {

            long i = SystemClock.uptimeMillis();

            int samples = ConstantsDecoder.LARGFINAN;

            initAudio();

            // Replaces the USWINDOW array made by initAudio(), so logBuffer no longer wraps the
            // array in use here.
            buffer = new short[samples * 8];
            // DECODER OBJECTS
            Decoder dec = new Decoder(CodeList.getCodeList(),
                    CodeList.getUScodeList());

            int bufferReadResult;
            // UNTIL SIGNAL IS ACQUIRED
            while (started && !dec.isFound()) {

                // IF THE TASK IS CANCELED OR THREAD INTERRUPTED
                if (!cancelled && decodeAudioTask != null
                        && decodeAudioTask.checkCancelled()) {
                    Log.d(ConstantsDecoder.LOGTAG, "decode() task Cancelled");
                    break;
                }

                // READING CHALF CHUNK

                bufferReadResult = audioRecord.read(buffer, 0, samples * 8);

                for (k = bufferReadResult; k < samples; k += bufferReadResult) {
                    bufferReadResult = audioRecord.read(buffer, k, samples
                            * 8 - k);
                }
                dec.setSignal(buffer);
                code = dec.Decode(ConstantsDecoder.NBIT2, ConstantsDecoder.Freq,
                        ConstantsDecoder.US1, ConstantsDecoder.US2);
            }

            long i2 = SystemClock.uptimeMillis();

            long duration = i2 - i;

            // Unlike stopRecording(), this leaves location updates running.
            if (started) {
                audioRecord.stop();
            }

            audioRecord.release();
            audioRecord = null;

            System.out.println("FATTO" + k);

            result.code = code;

            return result;
        } else {
            result.code = code;
            return result;
        }
    }

    /**
     * Callable with no recorder: it then only clears the field, and location updates are stopped
     * on every call.
     */
    private void stopRecording() {

        if (audioRecord != null) {
            if (started) {
                audioRecord.stop();
            }
            audioRecord.release();
            started = false;
        }
        audioRecord = null;
        //stop location manager
        HiEngageLocationManager.stopLocationUpdate();

    }

    byte getMethod() {
        return method;
    }

    void setMethod(byte method) {
        AudioCaptureManager.method = method;
    }

    /**
     * Entry point of the capture thread. It resets the flags, opens tracking and runs one
     * decodeIntegrated(). It maps the result to progress 2 (a code and no error), 3 (any error) or
     * 4 (no code and no error). If a handler exists, it sends a final message with that progress
     * as arg1 and the event as obj.
     */
    @Override
    public void run() {
        this.completed = false;
        // cancelled is static, so this write through this resets the flag for every instance.
        this.cancelled = false;
        this.progress = 1;
        this.startTracking(this.context);
        this.trackEvent("STARTED", this.context);

        HiEngageEvent hl = this.decodeIntegrated();
        this.codeResult = hl;

        if (this.codeResult.code != ""
                && this.codeResult.error == 0) {
            this.progress = 2;
            this.trackEvent("DECODED " + this.codeResult.code, this.context);
        } else if (this.codeResult.error != 0) {
            this.progress = 3;
            this.trackEvent(
                    "FAILED " + this.codeResult.error,
                    this.context);
        } else {
            this.progress = 4;

            this.trackEvent("STOPPED", this.context);

        }
        // completed turns true before the final message, so a caller polling isCompleted() can
        // read getCode() even when the send fails.
        this.completed = true;
        this.stopTracking(this.context);
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.arg1 = this.progress;
            msg.obj = this.codeResult;
            try {
                mHandler.send(msg);
            } catch (RemoteException e1) {
                Log
                        .w(this.getClass().getName(),
                                "Exception sending message", e1);
            }
        }
    }

    /**
     * Only requests a stop; the loop sees it on its next pass when decodeAudioTask is this object,
     * and run() then reports progress 4 if nothing was found.
     */
    public void cancelThread() {
        this.cancelled = true;
    }

    @Override
    public boolean checkCancelled() {
        return this.cancelled;
    }

    /**
     * Sends the current phase as arg1 and the first value as arg2, a dB level from decode() or a 0
     * to 4 level from decodeIntegrated(); any further values are not sent. A failed send is
     * tracked by its top stack frame and logged.
     */
    @Override
    public void doProgress(Integer... value) {
        Message msg = Message.obtain();
        msg.arg1 = this.progress;
        msg.arg2 = value[0];

        try {
            mHandler.send(msg);
        } catch (RemoteException e1) {
            HiEngageTracker
                    .trackEvent(
                            e1.getStackTrace()[0].toString(),
                            context);
            Log
                    .w(this.getClass().getName(),
                            "Exception sending message", e1);
        }
    }

    // SILENT ERROR TRACKER
    @Override
    public void trackEvent(String event, Context appContext) {
        // Forwards the event to HiEngageTracker for the given context.
        HiEngageTracker.trackEvent(event, appContext);
    }

    // FOUND CODE HANDLER
    @Override
    public void sendFoundCode(HiEngageEvent hiEngageEvent) {
        // Used for each code found in AUTORESTART mode and for the error-4 downgrade event; the
        // code is tracked as DECODED whether or not the send succeeds.
        Message msg = Message.obtain();
        msg.arg1 = this.progress;
        msg.obj = hiEngageEvent;
        try {
            mHandler.send(msg);
        } catch (RemoteException e1) {
            Log
                    .w(this.getClass().getName(),
                            "Exception sending message", e1);
        }

        // TRACK CODE DETECTED

        this.trackEvent("DECODED " + hiEngageEvent.code, context);

    }

    // TRACKER START
    @Override
    public void startTracking(Context appContext) {
        // Paired with stopTracking() in run(): tracking opens before the STARTED event and closes
        // after the final outcome is tracked.
        HiEngageTracker.startTracking(appContext);

    }

    // TRACKER STOP
    @Override
    public void stopTracking(Context appContext) {
        HiEngageTracker.stopTracking(appContext);

    }

}
