package eu.jalvirix.hiengage.vfd.eventbusevents;

/**
 * A beacon/audio code was detected, with its proximity.
 */
public class EventCodeSeen {
    public final String code;
    public final int proximity;

    public EventCodeSeen(String code, int proximity) {
        this.code = code;
        this.proximity = proximity;
    }
}
