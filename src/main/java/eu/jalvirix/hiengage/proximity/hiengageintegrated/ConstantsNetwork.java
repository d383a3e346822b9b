package eu.jalvirix.hiengage.proximity.hiengageintegrated;

/**
 * Network settings: analytics, the update server of the configuration files and the object store
 * keys. The values below are the defaults; NetworkPropertiesLoader replaces them from the network
 * configuration file.
 */
public class ConstantsNetwork {

    public static boolean AnalyticsEnabled = true;
    public static String GA_UUID = "";

    /** download newer configuration files from UpdateURL */
    public static boolean RemoteUpdate = false;
    public static String UpdateURL = "";
    /** "https" or "http" */
    public static String ConnectionType = "https";
    /** the update server asks for Username and Password */
    public static boolean AuthenticatedConnection = false;
    public static String Username = "";
    public static String Password = "";

    public static String ACCESS_KEY = "";
    public static String SECRET_ACCESS_KEY = "";
    public static String BUCKET_NAME = "";
    public static String CUSTOMER_ACCESS_KEY = "";
    public static String CUSTOMER_SECRET_ACCESS_KEY = "";
    public static String CUSTOMER_BUCKET_NAME = "";

    public static boolean isAnalyticsEnabled() {
        return AnalyticsEnabled;
    }
}
