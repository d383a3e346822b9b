package eu.jalvirix.hiengage.proximity.hiengageintegrated;

/**
 * Settings of the decoders, the beacon scan, the background service and the logs. The values
 * below are the defaults; PropertiesLoader replaces them from the configuration file.
 */
public class ConstantsDecoder {

    public static final String LOGTAG = "HIENGAGE";

    /** Prefix of the configuration files and name of the shared preferences, from application.txt */
    public static String APP_NAME = "";
    public static String USER_ID = "";
    /** true when application.txt names a newer file version, so the asset files are copied again */
    public static boolean NEW_FILE_VERSIONS = false;
    /** true keeps every value below as it is, whatever the configuration file says */
    public static boolean MANUAL_CONFIGURATION = false;
    /** true keeps US_ON, BT_ON and WM_ON as they are */
    public static boolean CDTest = false;

    // detection switches: ultrasound code, bluetooth beacons, audio watermark
    public static boolean US_ON = true;
    public static boolean BT_ON = true;
    public static boolean WM_ON = false;
    /** no ultrasound search where bluetooth LE can be used */
    public static boolean NO_US_IF_BT = true;
    public static boolean POWER_SAVING_CONF = false;
    /** keep searching after a code is found */
    public static boolean AUTORESTART = true;

    // audio acquisition: sample rate, frame length (samples per bit), half frame, log window
    public static final int FC = 44100;
    public static int LF = 2048;
    public static int LARGFINAN = LF / 2;
    public static final int USWINDOW = 8192;
    /** the recording buffer holds at least TC half frames */
    public static final int TC = 8;

    // decoder
    public static int NBIT = 8;
    public static int NBIT2 = 8;
    public static int NUMBER_OF_READINGS = 5;
    public static short N_OF_ROWS_SAME_VALUE = 3;
    public static int KR = 1;
    public static float KD = 1.0f;
    public static int Freq = 22050;
    public static float US1 = 18000f;
    public static float US2 = 20000f;
    /** seconds of audio over which energy and integrals are taken */
    public static int TIME_CONSTANT = 2;
    public static int INTEGRATION_TIME = 4;
    public static short S0 = 50;
    public static short S1 = 100;
    public static short S2 = 200;
    public static short S3 = 400;
    public static short FIRST_ENERGY_LEVEL = 100;
    public static boolean ONLY_INTEGRAL = false;
    public static boolean INTEGRAL = true;
    /** 0 watermark, 1 ultrasound and watermark log, 2 ultrasound log only, -1 none */
    public static byte METHOD = 1;
    public static boolean SUPPORT_SLOW_PROC = false;
    public static boolean FAST_PROC = true;
    /** share of the reading time the decoding may take on a fast processor */
    public static final float PERFORMANCE_PERC = 0.8f;

    // beacons
    public static int ACCEPTED_PROXIMITY = 2;
    public static int ACCEPTED_DISTANCE = 4;
    public static int BT_MOVING_MEAN_ELEMENT = 5;
    public static int LAST_SEEN_VALUE = 5;
    /** above 0 a beacon is reported only when enough beacons are seen with it */
    public static int ANTI_SPOOFING = 0;
    /** the nearest beacon must be nearer than the second by this share of its distance */
    public static double MAX_RAP = 0.3;

    // background service (seconds) and wake-up alarm (minutes)
    public static int BACK_GROUND_SHORT_SEC = 5;
    public static int BACK_GROUND_LONG_SEC = 300;
    public static int BACK_GROUND_SCAN_SEC = 10;
    public static int ALARM_INTERVAL = 15;

    // logs
    public static boolean ENABLE_LOG = true;
    public static int MAX_LOGS = 50;
    public static int MIN_LOGS = 5;
    public static int DISPATCH_TIME_SEC = 500;
    private static String URL = System.getProperty("hiengage.log.url", "https://logs.sdk.example/logs");
    private static String Username = "";
    private static String Password = "";

    public static String getUSER_ID() {
        return USER_ID;
    }

    public static String getURL() {
        return URL;
    }

    public static void setURL(String url) {
        URL = url;
    }

    public static String getUsername() {
        return Username;
    }

    public static void setUsername(String username) {
        Username = username;
    }

    public static String getPassword() {
        return Password;
    }

    public static void setPassword(String password) {
        Password = password;
    }

    public static boolean isENABLE_LOG() {
        return ENABLE_LOG;
    }

    public static boolean isBT_ON() {
        return BT_ON;
    }

    public static void setWM_ON(boolean wm) {
        WM_ON = wm;
    }

    public static boolean isPOWER_SAVING_CONF() {
        return POWER_SAVING_CONF;
    }

    public static boolean isAUTORESTART() {
        return AUTORESTART;
    }

    public static void setAUTORESTART(boolean autorestart) {
        AUTORESTART = autorestart;
    }

    public static boolean isANTI_SPOOFING_ENABLED() {
        return ANTI_SPOOFING > 0;
    }

    public static int getACCEPTED_DISTANCE() {
        return ACCEPTED_DISTANCE;
    }

    public static void setACCEPTED_DISTANCE(int distance) {
        ACCEPTED_DISTANCE = distance;
    }

    public static String toStaticString() {
        return "APP_NAME=" + APP_NAME + " USER_ID=" + USER_ID + " US_ON=" + US_ON + " BT_ON=" + BT_ON
                + " WM_ON=" + WM_ON + " NO_US_IF_BT=" + NO_US_IF_BT + " POWER_SAVING_CONF=" + POWER_SAVING_CONF
                + " AUTORESTART=" + AUTORESTART + " LF=" + LF + " NBIT=" + NBIT + " NBIT2=" + NBIT2
                + " NUMBER_OF_READINGS=" + NUMBER_OF_READINGS + " N_OF_ROWS_SAME_VALUE=" + N_OF_ROWS_SAME_VALUE
                + " KR=" + KR + " KD=" + KD + " Freq=" + Freq + " US1=" + US1 + " US2=" + US2
                + " TIME_CONSTANT=" + TIME_CONSTANT + " INTEGRATION_TIME=" + INTEGRATION_TIME + " S0=" + S0
                + " S1=" + S1 + " S2=" + S2 + " S3=" + S3 + " FIRST_ENERGY_LEVEL=" + FIRST_ENERGY_LEVEL
                + " ONLY_INTEGRAL=" + ONLY_INTEGRAL + " INTEGRAL=" + INTEGRAL + " METHOD=" + METHOD
                + " SUPPORT_SLOW_PROC=" + SUPPORT_SLOW_PROC + " ACCEPTED_PROXIMITY=" + ACCEPTED_PROXIMITY
                + " ACCEPTED_DISTANCE=" + ACCEPTED_DISTANCE + " BT_MOVING_MEAN_ELEMENT=" + BT_MOVING_MEAN_ELEMENT
                + " NO_US_IF_BT=" + NO_US_IF_BT + " ANTI_SPOOFING=" + ANTI_SPOOFING + " MAX_RAP=" + MAX_RAP
                + " BACK_GROUND_SHORT_SEC=" + BACK_GROUND_SHORT_SEC + " BACK_GROUND_LONG_SEC=" + BACK_GROUND_LONG_SEC
                + " BACK_GROUND_SCAN_SEC=" + BACK_GROUND_SCAN_SEC + " ALARM_INTERVAL=" + ALARM_INTERVAL
                + " ENABLE_LOG=" + ENABLE_LOG + " MAX_LOGS=" + MAX_LOGS + " MIN_LOGS=" + MIN_LOGS
                + " DISPATCH_TIME_SEC=" + DISPATCH_TIME_SEC + " URL=" + URL;
    }
}
