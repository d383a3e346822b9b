/*
 * Holds the upload envelope: app name, client id, version and the list of events. Gson serializes
 * it using these field names. HiTracker reuses one instance across dispatches, and
 * ListOfBeaconLogEvent extends it.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import java.util.ArrayList;
import java.util.List;

class LogCapsule {

   String app = "";
   String client = "";
   String ver = "";

  /**
   * Starts as an empty list, so subclasses can add events without creating it.
   */
  List<LogEvent> events = new ArrayList<>();


  public LogCapsule(String appName, String clientId, String version) {
      super();
      this.app    = appName  ;
      this.client = clientId ;
      this.ver    = version;
  }

  public LogCapsule() {
      super();
      this.app    = ""  ;
      this.client = ""  ;
      this.ver    = "";
  }
}
