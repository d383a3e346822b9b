/*
 * Holds one process-wide registry of MessageHandler instances, created lazily by getInstance under
 * a static lock. Handlers can be registered by string tag in a map, or as the main and pages
 * handlers in two fields looked up by the int constants; the two schemes are separate, so setting
 * one does not fill the other. It also stores a shared Context and a flag for whether message
 * delivery is enabled.
 */
package eu.jalvirix.hiengage.lib.messages.filesystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for the fileMessageHandler
 *
 */
public class MessageHandlerSingleton {

    public static final int MAIN_HANDLER = 1;
    public static final int PAGES_HANDLER = 2;
    private static final String TAG = "MessageHandlerSingleton";
    private static final boolean DEBUG = false;
    private static MessageHandlerSingleton mInstance = null;
    private final static Object mLock = new Object();
    private final Typeface main_font = null;
    private Boolean msg_delivery_enabled = false;
    private Map<String, MessageHandler> tag_handler = new HashMap<>();
    private MessageHandler mainHandler;
    private MessageHandler pagesHandler;

    private Context handlerCntx;

    /**
     * Singleton
     */
    public static MessageHandlerSingleton getInstance() {
        // Creation and return share the lock, so concurrent first calls get the same instance.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new MessageHandlerSingleton();
            }
            return mInstance;
        }
    }

    /*
     * Getters & setters
     */
    private void __________values____________() {
    }

    public void setHandlerCntx(Context cntx) {
        this.handlerCntx = cntx;
    }

    public Context getHandlerCntx() {
        return handlerCntx;
    }

    public Typeface getMainFont() {
        return main_font;
    }

    public void setHandlerForTag(MessageHandler handler, String tag) {

        // Only logs; the put still runs, and HashMap accepts a null key or value.
        if (handler == null || tag == null) Log.e(TAG, "handler == null || tag == null");

        this.tag_handler.put(tag, handler);
    }

    public MessageHandler getHandlerByTAG(String tag) {
        // A null tag returns null without consulting the map.
        if (tag == null) return null;
        return this.tag_handler.get(tag);
    }

    public void setMainHandler(MessageHandler mainHandler) {
        this.mainHandler = mainHandler;
    }


    public void setPagesHandler(MessageHandler pageHandler) {
        this.pagesHandler = pageHandler;
    }

    /**
     * Chooses by constant: 2 gives pagesHandler, 1 gives mainHandler, and any other number gives
     * null.
     */
    public MessageHandler getHandlerByTAG(int type) {

        MessageHandler handler = null;
        switch (type) {
            case MAIN_HANDLER:
                handler = mainHandler;
                break;
            case PAGES_HANDLER:
                handler = pagesHandler;
                break;
            default:
                break;
        }
        return handler;
    }

    public MessageHandler getMainHandler() {
        return mainHandler;
    }

    public MessageHandler getPagesHandler() {
        return pagesHandler;
    }

    public void setMessageDelivery(Boolean delivery_enabled) {
        msg_delivery_enabled = delivery_enabled;
    }

    public boolean isMessageDeliveryEnabled() {
        // Unboxes the stored Boolean, so after setMessageDelivery(null) this throws
        // NullPointerException.
        return msg_delivery_enabled;
    }

}
