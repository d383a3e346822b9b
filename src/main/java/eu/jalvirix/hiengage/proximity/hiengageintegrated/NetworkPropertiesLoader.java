/*
 * Reads a ciphered configuration file named ConstantsDecoder.APP_NAME plus "netconf.ini",
 * deciphers it with CipheredFileReader.deChipherFile, parses the text as java.util.Properties and
 * copies the network, analytics and storage settings into static fields of ConstantsNetwork. The
 * constructor only records the file name and context; nothing is read until loadProperties runs
 * the inherited processFile, and readFile overrides FileReader.readFile. Each lookup passes the
 * field's current value as the default, so a key missing from the file leaves that
 * ConstantsNetwork field unchanged. Any caller of ConstantsNetwork sees the new values only after
 * this load.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class loads a set of properties from a configuration file
 */
class NetworkPropertiesLoader extends FileReader {

  // Property names:
  private static final String AUTHENTICATED_CONNECTION = "AUTHENTICATED_CONNECTION";
  private static final String CONNECTION_TYPE = "CONNECTION_TYPE";
  private static final String UPDATE_URL = "UPDATE_URL";
  private static final String USERNAME = "USERNAME";
  private static final String PASSWORD = "PASSWORD";
  private static final String REMOTE_UPDATE = "REMOTE_UPDATE";
  private static final String ANALYTICS_UUID = "ANALYTICS_UUID";
  private static final String ANALYTICS_ENABLED = "ANALYTICS_ENABLED";
  public static String BUCKET_NAME = "BUCKET_NAME";
  public static String ACCESS_KEY = "ACCESS_KEY";
  public static String SECRET_ACCESS_KEY = "SECRET_ACCESS_KEY";
  public static String CUSTOMER_ACCESS_KEY = "CUSTOMER_ACCESS_KEY";
  public static String CUSTOMER_SECRET_ACCESS_KEY = "CUSTOMER_SECRET_ACCESS_KEY";
  public static String CUSTOMER_BUCKET_NAME = "CUSTOMER_BUCKET_NAME";

  private Context context;

  /**
   * Basic constructor
   */
  public NetworkPropertiesLoader(Context c) {
    // FILE_NAME is the inherited field that readFile hands to deChipherFile, so it must be set
    // before loadProperties is called.
    this.FILE_NAME = ConstantsDecoder.APP_NAME + "netconf.ini";
    this.context = c;
  }

  /**
   * Any exception that escapes processFile is printed and dropped, so a failed load leaves
   * ConstantsNetwork with whatever values it had; if a key is absent and the current field is
   * null, getProperty returns null and the trim call throws, which also ends up here.
   */
  void loadProperties() {
    try {
      this.processFile(this.context);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fill the static class fields with raw data unloaded from file
   */
  private void fillConstants(Properties p) {
    // Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" turns the flag
    // on while "yes" or "1" turns it off; a missing key reuses the current flag as text and keeps
    // it.
    ConstantsNetwork.AnalyticsEnabled = Boolean.parseBoolean(
        p.getProperty(ANALYTICS_ENABLED, Boolean.toString(ConstantsNetwork.AnalyticsEnabled)).trim());
    ConstantsNetwork.RemoteUpdate = Boolean.parseBoolean(
        p.getProperty(REMOTE_UPDATE, Boolean.toString(ConstantsNetwork.RemoteUpdate)).trim());
    ConstantsNetwork.AuthenticatedConnection = Boolean.parseBoolean(
        p.getProperty(AUTHENTICATED_CONNECTION, Boolean.toString(ConstantsNetwork.AuthenticatedConnection)).trim());
    // String settings are trimmed, so a line such as "CONNECTION_TYPE = wifi " stores "wifi"
    // without the surrounding spaces.
    ConstantsNetwork.ConnectionType = p.getProperty(CONNECTION_TYPE, ConstantsNetwork.ConnectionType).trim();
    ConstantsNetwork.UpdateURL = p.getProperty(UPDATE_URL, ConstantsNetwork.UpdateURL).trim();
    ConstantsNetwork.Username = p.getProperty(USERNAME, ConstantsNetwork.Username).trim();
    ConstantsNetwork.Password = p.getProperty(PASSWORD, ConstantsNetwork.Password).trim();
    ConstantsNetwork.GA_UUID = p.getProperty(ANALYTICS_UUID, ConstantsNetwork.GA_UUID).trim();
    ConstantsNetwork.ACCESS_KEY = p.getProperty(ACCESS_KEY, ConstantsNetwork.ACCESS_KEY).trim();
    ConstantsNetwork.BUCKET_NAME = p.getProperty(BUCKET_NAME, ConstantsNetwork.BUCKET_NAME).trim();
    ConstantsNetwork.SECRET_ACCESS_KEY = p.getProperty(SECRET_ACCESS_KEY, ConstantsNetwork.SECRET_ACCESS_KEY).trim();
    ConstantsNetwork.CUSTOMER_ACCESS_KEY = p.getProperty(CUSTOMER_ACCESS_KEY, ConstantsNetwork.CUSTOMER_ACCESS_KEY).trim();
    ConstantsNetwork.CUSTOMER_BUCKET_NAME = p.getProperty(CUSTOMER_BUCKET_NAME, ConstantsNetwork.CUSTOMER_BUCKET_NAME).trim();
    ConstantsNetwork.CUSTOMER_SECRET_ACCESS_KEY = p.getProperty(CUSTOMER_SECRET_ACCESS_KEY, ConstantsNetwork.CUSTOMER_SECRET_ACCESS_KEY).trim();
  }

  /**
   * Reads a file and loads properties in a java Properties object
   */
  @Override
  protected void readFile(Context c) {
    InputStream input = null;

    try {
      // deciphering
      String content = CipheredFileReader.deChipherFile(c, this.FILE_NAME);

      // traslate to stream
      if (content != null) {
        // A null result from deChipherFile leaves input null, so the parsing block below is
        // skipped and no constant changes.
        input = new ByteArrayInputStream(content.getBytes("UTF-8"));
      }

      // read from file and fill config
      if (input != null) {
        Properties p = new Properties();

        // Properties.load accepts key=value, key:value or key value lines and skips lines starting
        // with # or !.
        p.load(input);

        this.fillConstants(p);
      }

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return;
  }
}
