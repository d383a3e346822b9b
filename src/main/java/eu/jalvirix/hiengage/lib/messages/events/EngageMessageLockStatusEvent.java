package eu.jalvirix.hiengage.lib.messages.events;

/**
 * EVENT: EngageMessageLockStatusEvent notifies the lock status of the msg with id 'id'
 */
public class EngageMessageLockStatusEvent {
    public String id;
    public boolean isLocked;
    public String msgType;

    /**
     * Argument order is msgType before isLocked, which differs from the field order above.
     */
    public EngageMessageLockStatusEvent(final String id, final String msgType, final boolean isLocked) {
        this.id = id;
        this.isLocked = isLocked;
        this.msgType = msgType;
    }
}
