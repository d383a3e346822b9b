package eu.jalvirix.hiengage.vfd.eventbusevents;

/**
 * The in-app purchase went through.
 */
public class EventPurchaseComplete {
}
