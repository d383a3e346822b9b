package eu.jalvirix.hiengage.vfd.eventbusevents;

/**
 * Asks event lists to reload; origin is the tag of the changed filter.
 */
public class EventListUpdateRequest {
    public final String origin;

    public EventListUpdateRequest(String origin) {
        this.origin = origin;
    }
}
