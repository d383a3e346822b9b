package eu.jalvirix.hiengage.vfd.eventbusevents;

/**
 * A travel-note media file of the given type was added.
 */
public class EventTravelNoteUpdateCount {
    public enum Type {IMAGE, VIDEO, AUDIO}

    public final Type type;

    public EventTravelNoteUpdateCount(Type type) {
        this.type = type;
    }
}
