package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Reads a ciphered license file holding one expiry date. The license counts as valid only while
 * the current time is before that date.
 */
class LicenseManager extends FileReader {

  private boolean isValid = false;
  Context c;
  GregorianCalendar today = new GregorianCalendar();

  /**
   * Constructor
   */
  LicenseManager(Context c) {
    this.c = c;
    // FILE_NAME must be set before processFile, because processFile reads the file this names.
    FILE_NAME = ConstantsDecoder.APP_NAME + "license.txt";
    this.processFile(c);
  }

  /**
   * chech the validity of the licence, return TRUE on valid
   * 
   * @return true if the license has not expired yet
   */
  boolean checkValidity() {
    return isValid;
  }

  /*
   * (non-Javadoc)
   * 
   * @see eu.jalvirix.hiengage.proximity.hiengageintegrated.FileReader#readFile(android.content.Context)
   */
  @Override
  protected void readFile(Context c) {
    // Decode the file
    String date = CipheredFileReader.deChipherFile(c, this.FILE_NAME);

    //parse using dd/MM/yyyy (e.g. 04/07/2016) 
    String dfs = "dd/MM/yyyy";
    SimpleDateFormat df = new SimpleDateFormat(dfs);

    try {
      Date d = df.parse(date);
      Date t = new Date();
      // d is midnight at the start of the expiry day in the default time zone, so the license is
      // already invalid on that day itself.
      if (t.before(d)) {
        this.isValid = true;
      }
      else
      {
        this.isValid = false;
      }

    } catch (ParseException e) {
      e.printStackTrace();
    }

    return;
  }

}
