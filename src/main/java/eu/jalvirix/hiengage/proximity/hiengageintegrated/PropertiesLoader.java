/*
 * Reads a ciphered file named ConstantsDecoder.APP_NAME plus "properties.ini", deciphers it with
 * CipheredFileReader.deChipherFile, parses it as java.util.Properties and writes decoder, power,
 * logging, Bluetooth, anti-spoofing and background settings into static fields of
 * ConstantsDecoder. The constructor stores only the file name and context; loadProperties runs the
 * inherited processFile, and readFile overrides FileReader.readFile. When
 * ConstantsDecoder.MANUAL_CONFIGURATION is true the parsed values are not applied at all, and
 * CDTest plus the freshly read POWER_SAVING_CONF decide whether the switches US_ON, BT_ON and
 * WM_ON are taken from the file. Every lookup falls back to the field's current value, so absent
 * keys keep earlier settings.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * This class loads a set of properties from a configuration file
 */
class PropertiesLoader extends FileReader {
  // Property names:
  static final String METHOD = "METHOD";
  static final String SUPPORT_SLOW_PROC = "SUPPORT_SLOW_PROC";
  static final String ONLY_INTEGRAL = "ONLY_INTEGRAL";
  static final String INTEGRAL = "INTEGRAL";

  static final String TIME_CONSTANT = "TIME_CONSTANT";
  static final String S0 = "S0";
  static final String S1 = "S1";
  static final String S2 = "S2";
  static final String S3 = "S3";
  static final String URL = "URL";
  static final String USERNAME = "USERNAME";
  static final String PASSWORD = "PASSWORD";
  static final String ENABLE_LOG = "ENABLE_LOG";
  static final String ENERGY_FACTOR = "ENERGY_FACTOR";
  static final String FIRST_ENERGY_LEVEL = "FIRST_ENERGY_LEVEL";
  static final String MAX_ENERGY_LEVEL = "MAX_ENERGY_LEVEL";

  /**
   * These two key names are private, unlike most of the keys above, and are referenced only inside
   * fillConstants.
   */
  private static final String US1 = "US1";
  private static final String US2 = "US2";

  private static final String MAX_LOGS = "MAX_LOGS";
  public static final String DISPATCH_TIME_SEC = "DISPATCH_TIME_SEC";
  public static final String MIN_LOGS = "MIN_LOGS";

  // new decoder
  static final String Freq = "Freq";
  static final String KD = "KD";
  static final String KR = "KR";
  static final String LF = "LF";
  static final String NBIT = "NBIT";
  static final String NBIT2 = "NBIT2";
  static final String RIGHE_UGUALI = "RIGHE_UGUALI";
  static final String US_ON = "US_ON";
  static final String BT_ON = "BT_ON";
  static final String WM_ON = "WM_ON";
  static final String NUMBER_OF_READINGS = "NUMBER_OF_READINGS";

  // parameters for bt decoder
  private static final String ACCEPTED_PROXIMITY = "ACCEPTED_PROXIMITY";
  private static final String ACCEPTED_DISTANCE = "ACCEPTED_DISTANCE";
  private static final String BT_MOVING_MEAN_ELEMENT = "BT_MOVING_MEAN_ELEMENT";
  static final String NO_US_IF_BT = "NO_US_IF_BT";

  // power saving
  private static final String POWER_SAVING_CONF = "POWER_SAVING_CONF";
  private static final String INTEGRATION_TIME = "INTEGRATION_TIME";

  // anti spoofing
  static final String ANTI_SPOOFING = "ANTI_SPOOFING";
  private static final String MAX_RAP = "MAX_RAP";

  // backgroud management
  public static final String BACK_GROUND_SHORT_SEC = "BACK_GROUND_SHORT_SEC";
  public static final String BACK_GROUND_LONG_SEC = "BACK_GROUND_LONG_SEC";
  public static final String BACK_GROUND_SCAN_SEC = "BACK_GROUND_SCAN_SEC";
  public static final String ALARM_INTERVAL = "ALARM_INTERVAL";


  private Context context;

  /**
   * Basic constructor
   */
  PropertiesLoader(Context c) {
    // FILE_NAME is the inherited field that readFile passes to deChipherFile, so it has to be set
    // before loadProperties.
    this.FILE_NAME = ConstantsDecoder.APP_NAME + "properties.ini";
    this.context = c;
  }

  /**
   * A NumberFormatException from a malformed number is not caught inside readFile; any exception
   * that escapes processFile is printed here and the load ends without rethrowing.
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
    // With MANUAL_CONFIGURATION true the file is still deciphered and parsed, but none of its
    // values reach ConstantsDecoder.
    if (!ConstantsDecoder.MANUAL_CONFIGURATION) {
      // POWER_SAVING_CONF is assigned first because the WM_ON check further down reads the value
      // just loaded from the file, not the earlier one.
      ConstantsDecoder.POWER_SAVING_CONF = Boolean.parseBoolean(
          p.getProperty(PropertiesLoader.POWER_SAVING_CONF, Boolean.toString(ConstantsDecoder.POWER_SAVING_CONF)).trim());
      ConstantsDecoder.INTEGRATION_TIME =
          Integer.parseInt(p.getProperty(PropertiesLoader.INTEGRATION_TIME, Integer.toString(ConstantsDecoder.INTEGRATION_TIME)).trim());
      // Assignments run top to bottom and stop at the first bad number: with TIME_CONSTANT=abc,
      // POWER_SAVING_CONF and INTEGRATION_TIME already hold file values while TIME_CONSTANT and
      // every later field keep their previous values.
      ConstantsDecoder.TIME_CONSTANT =
          Integer.parseInt(p.getProperty(PropertiesLoader.TIME_CONSTANT, Integer.toString(ConstantsDecoder.TIME_CONSTANT)).trim());
      // Short.parseShort accepts only -32768 to 32767, so a value such as 40000 throws and halts
      // the remaining assignments.
      ConstantsDecoder.S0 = Short.parseShort(p.getProperty(PropertiesLoader.S0, Short.toString(ConstantsDecoder.S0)).trim());
      ConstantsDecoder.S1 = Short.parseShort(p.getProperty(PropertiesLoader.S1, Short.toString(ConstantsDecoder.S1)).trim());
      ConstantsDecoder.S2 = Short.parseShort(p.getProperty(PropertiesLoader.S2, Short.toString(ConstantsDecoder.S2)).trim());
      ConstantsDecoder.S3 = Short.parseShort(p.getProperty(PropertiesLoader.S3, Short.toString(ConstantsDecoder.S3)).trim());
      ConstantsDecoder.FIRST_ENERGY_LEVEL = Short
          .parseShort(p.getProperty(PropertiesLoader.FIRST_ENERGY_LEVEL, Short.toString(ConstantsDecoder.FIRST_ENERGY_LEVEL)).trim());
      ConstantsDecoder.ONLY_INTEGRAL = Boolean
          .parseBoolean(p.getProperty(PropertiesLoader.ONLY_INTEGRAL, Boolean.toString(ConstantsDecoder.ONLY_INTEGRAL)).trim());
      ConstantsDecoder.INTEGRAL =
          Boolean.parseBoolean(p.getProperty(PropertiesLoader.INTEGRAL, Boolean.toString(ConstantsDecoder.INTEGRAL)).trim());

      // new decoder
      ConstantsDecoder.Freq = Integer.parseInt(p.getProperty(PropertiesLoader.Freq, Integer.toString(ConstantsDecoder.Freq)).trim());
      ConstantsDecoder.KD = Float.parseFloat(p.getProperty(PropertiesLoader.KD, Float.toString(ConstantsDecoder.KD)).trim());
      ConstantsDecoder.KR = Integer.parseInt(p.getProperty(PropertiesLoader.KR, Integer.toString(ConstantsDecoder.KR)).trim());
      ConstantsDecoder.LF = Integer.parseInt(p.getProperty(PropertiesLoader.LF, Integer.toString(ConstantsDecoder.LF)).trim());
      // The default is built with Integer.toString from a short field, which yields the same
      // digits, so a missing NBIT or NBIT2 key parses back to the unchanged value.
      ConstantsDecoder.NBIT = Short.parseShort(p.getProperty(PropertiesLoader.NBIT, Integer.toString(ConstantsDecoder.NBIT)).trim());
      ConstantsDecoder.NBIT2 = Short.parseShort(p.getProperty(PropertiesLoader.NBIT2, Integer.toString(ConstantsDecoder.NBIT2)).trim());
      ConstantsDecoder.NUMBER_OF_READINGS =
          Integer.parseInt(p.getProperty(PropertiesLoader.NUMBER_OF_READINGS, Integer.toString(ConstantsDecoder.NUMBER_OF_READINGS)).trim());
      // The key text and the field differ: the RIGHE_UGUALI entry in the file fills
      // N_OF_ROWS_SAME_VALUE.
      ConstantsDecoder.N_OF_ROWS_SAME_VALUE =
          Short.parseShort(p.getProperty(PropertiesLoader.RIGHE_UGUALI, Short.toString(ConstantsDecoder.N_OF_ROWS_SAME_VALUE)).trim());

      // Byte.parseByte limits METHOD to -128 through 127; a file value of 200 throws.
      ConstantsDecoder.METHOD = Byte.parseByte(p.getProperty(PropertiesLoader.METHOD, Byte.toString(ConstantsDecoder.METHOD)).trim());
      ConstantsDecoder.SUPPORT_SLOW_PROC = Boolean.parseBoolean(
          p.getProperty(PropertiesLoader.SUPPORT_SLOW_PROC, Boolean.toString(ConstantsDecoder.SUPPORT_SLOW_PROC)).trim());

      // URL, password and username are reached through ConstantsDecoder's getter and setter pairs,
      // with the getter result serving as the default when the key is absent.
      ConstantsDecoder.setURL(p.getProperty(PropertiesLoader.URL, ConstantsDecoder.getURL()).trim());
      ConstantsDecoder.setPassword(p.getProperty(PropertiesLoader.PASSWORD, ConstantsDecoder.getPassword()).trim());
      ConstantsDecoder.setUsername(p.getProperty(PropertiesLoader.USERNAME, ConstantsDecoder.getUsername()).trim());

      ConstantsDecoder.ENABLE_LOG = Boolean.parseBoolean(p.getProperty(PropertiesLoader.ENABLE_LOG, Boolean.toString(ConstantsDecoder.ENABLE_LOG)).trim());

      // Float.parseFloat also accepts exponent forms such as "1e3" and a trailing "f", so "0.5f"
      // is a valid US1 value.
      ConstantsDecoder.US1 = Float.parseFloat(p.getProperty(PropertiesLoader.US1, Float.toString(ConstantsDecoder.US1)).trim());
      ConstantsDecoder.US2 = Float.parseFloat(p.getProperty(PropertiesLoader.US2, Float.toString(ConstantsDecoder.US2)).trim());

      ConstantsDecoder.MAX_LOGS = Integer.parseInt(p.getProperty(PropertiesLoader.MAX_LOGS, Integer.toString(ConstantsDecoder.MAX_LOGS)).trim());
      ConstantsDecoder.MIN_LOGS = Integer.parseInt(p.getProperty(PropertiesLoader.MIN_LOGS, Integer.toString(ConstantsDecoder.MIN_LOGS)).trim());
      ConstantsDecoder.DISPATCH_TIME_SEC =
          Integer.parseInt(p.getProperty(PropertiesLoader.DISPATCH_TIME_SEC, Integer.toString(ConstantsDecoder.DISPATCH_TIME_SEC)).trim());

      // acoustic and BT switches are read only when not testing
      if (!ConstantsDecoder.CDTest) {
        // Reached only when CDTest is false; with CDTest true both switches keep the values
        // already set in ConstantsDecoder.
        ConstantsDecoder.US_ON = Boolean.parseBoolean(p.getProperty(PropertiesLoader.US_ON, Boolean.toString(ConstantsDecoder.US_ON)).trim());
        ConstantsDecoder.BT_ON = Boolean.parseBoolean(p.getProperty(PropertiesLoader.BT_ON, Boolean.toString(ConstantsDecoder.BT_ON)).trim());
      }

      // used if power saving is off and the testing variable is not set to true
      if (!ConstantsDecoder.POWER_SAVING_CONF && !ConstantsDecoder.CDTest) {
        // Requires power saving to be off after the file was applied at the start, so
        // POWER_SAVING_CONF=true in the file leaves WM_ON untouched even if WM_ON is also listed.
        ConstantsDecoder.WM_ON = Boolean.parseBoolean(p.getProperty(PropertiesLoader.WM_ON, Boolean.toString(ConstantsDecoder.WM_ON)).trim());
      }

      // decoder BT
      ConstantsDecoder.ACCEPTED_PROXIMITY =
          Integer.parseInt(p.getProperty(ACCEPTED_PROXIMITY, Integer.toString(ConstantsDecoder.ACCEPTED_PROXIMITY)).trim());
      ConstantsDecoder.ACCEPTED_DISTANCE =
          Integer.parseInt(p.getProperty(ACCEPTED_DISTANCE, Integer.toString(ConstantsDecoder.ACCEPTED_DISTANCE)).trim());
      ConstantsDecoder.BT_MOVING_MEAN_ELEMENT =
          Integer.parseInt(p.getProperty(BT_MOVING_MEAN_ELEMENT, Integer.toString(ConstantsDecoder.BT_MOVING_MEAN_ELEMENT)).trim());
      // The logged snapshot is taken before NO_US_IF_BT, the anti-spoofing values and the
      // background timings are assigned, so those appear in the log with their earlier values.
      Log.d(ConstantsDecoder.LOGTAG, "PropertiesLoader() " + ConstantsDecoder.toStaticString().trim());

      ConstantsDecoder.NO_US_IF_BT = Boolean.parseBoolean(p.getProperty(NO_US_IF_BT, Boolean.toString(ConstantsDecoder.NO_US_IF_BT)).trim());

      // anti spoofing
      ConstantsDecoder.ANTI_SPOOFING = Integer.parseInt(p.getProperty(ANTI_SPOOFING, Integer.toString(ConstantsDecoder.ANTI_SPOOFING)).trim());
      // No trim is applied here, but Double.parseDouble ignores leading and trailing whitespace
      // itself, so " 2.5 " parses to 2.5.
      ConstantsDecoder.MAX_RAP = Double.parseDouble(p.getProperty(MAX_RAP, Double.toString(ConstantsDecoder.MAX_RAP)));
      
      // background
      ConstantsDecoder.BACK_GROUND_SHORT_SEC = Integer.parseInt(p.getProperty(BACK_GROUND_SHORT_SEC,
          Integer.toString(ConstantsDecoder.BACK_GROUND_SHORT_SEC)).trim());
      ConstantsDecoder.BACK_GROUND_LONG_SEC = Integer.parseInt(p.getProperty(BACK_GROUND_LONG_SEC,
          Integer.toString(ConstantsDecoder.BACK_GROUND_LONG_SEC)).trim());
      ConstantsDecoder.BACK_GROUND_SCAN_SEC = Integer.parseInt(p.getProperty(BACK_GROUND_SCAN_SEC,
          Integer.toString(ConstantsDecoder.BACK_GROUND_SCAN_SEC)).trim());
      
      ConstantsDecoder.ALARM_INTERVAL = Integer.parseInt(p.getProperty(ALARM_INTERVAL,
          Integer.toString(ConstantsDecoder.ALARM_INTERVAL)).trim());
    }
  }

  /**
   * Reads a file and loads properties in a java Properties object
   */
  @Override
  protected void readFile(Context c) {
    // input stays null when deChipherFile returns null, which skips parsing and leaves all
    // ConstantsDecoder fields as they were.
    InputStream input = null;

    try {
      // deciphering
      String content = CipheredFileReader.deChipherFile(c, this.FILE_NAME);

      // traslate to stream
      if (content != null) {
        input = new ByteArrayInputStream(content.getBytes("UTF-8"));
      }

      // read from file and fill config
      if (input != null) {
        Properties p = new Properties();

        // Properties.load accepts key=value, key:value or key value lines and ignores lines
        // starting with # or !; a later duplicate key replaces an earlier one.
        p.load(input);

        // Only IOException and UnsupportedEncodingException are caught below; number format errors
        // raised by fillConstants leave this method uncaught.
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
