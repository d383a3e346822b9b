package eu.jalvirix.hiengage.lib.messages.singletons;

import de.greenrobot.event.EventBus;

/**
 * This class is used to manage a bus event of the application
 */
public class EngageMsgEventBus {

    private static EngageMsgEventBus mInstance = null;
    private static final Object mLock = new Object();
    private EventBus bus = new EventBus();

    private EngageMsgEventBus()
    {

    }

    /**
     * Creates the single holder under a lock, so callers on any thread get the same EventBus.
     */
    public static EventBus getBus()
    {
        synchronized(mLock)
        {
            if(mInstance == null)
            {
                mInstance = new EngageMsgEventBus();
            }
            return mInstance.bus;

        }
    }

}
