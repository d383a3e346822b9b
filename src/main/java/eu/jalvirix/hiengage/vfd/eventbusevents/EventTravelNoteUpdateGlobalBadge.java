package eu.jalvirix.hiengage.vfd.eventbusevents;

/**
 * The total count of travel-note media files, for the badge.
 */
public class EventTravelNoteUpdateGlobalBadge {
    public final int sum;

    public EventTravelNoteUpdateGlobalBadge(int sum) {
        this.sum = sum;
    }
}
