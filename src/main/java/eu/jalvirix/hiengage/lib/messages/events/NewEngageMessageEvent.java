package eu.jalvirix.hiengage.lib.messages.events;

/**
 * EVENT: NewEngageMessageEvent notifies that a new msg is available
 */
public class NewEngageMessageEvent {
    public String msgID = null;

    /**
     * Carries only the id of the new message, never the message itself.
     */
    public NewEngageMessageEvent(final String msgId) {
        msgID = msgId;
    }
}
