package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;

/**
 * Defines an high level interface for a progressable task Used from a fragment helper super class
 */

public interface ProgressableTask<Type> {

  /**
   * Type is the element type of the values passed to doProgress. That method may also be called
   * with no values, giving an empty array.
   */
  void trackEvent(String callerClass, Context c);

  void startTracking(Context c);

  void stopTracking(Context c);

  /**
   * Sends the obtained code to the server API.
   * 
   * @param status the event holding the found code
   */
  void sendFoundCode(HiEngageEvent status);

  /**
   * Function called in the code scan progress.
   *
   * @param progress the progress values
   */
  void doProgress(Type... progress);

  /**
   * Check if the process is cancelled.
   * 
   * @return true if the process is currently cancelling, false otherwise.
   */
  boolean checkCancelled();
}
