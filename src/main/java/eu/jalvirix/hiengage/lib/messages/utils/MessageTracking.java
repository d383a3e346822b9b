/*
 * Sends analytics events for message actions and general app actions through one lazily built,
 * shared analytics Tracker. sendMessageAction and sendAction each build an event with a derived
 * upper-case action name, a category taken from mkString and a fixed value of 1, then pass it to
 * getTracker. mkString also constructs a MessageEvent stamped with the current local date and
 * time. The Tracker is held in a static field, so every caller in the process shares it.
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.ui.HiengageMessagesApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class MessageTracking  {

    /**
     * Each suffix is appended to the upper-cased message type. For example, a message of type
     * "coupon" combined with COUPON_REDEEM_ACTION produces the action "COUPON_REDEEMED".
     */
    public final static String MESSAGE_ACTION_RECEIVED = "_RECEIVED"; // constant to be used in conjunction with sendMessageAction
    public final static String MESSAGE_ACTION_SEEN = "_SEEN";   // constant to be used in conjunction with sendMessageAction
    public final static String MESSAGE_ACTION_DELETED = "_DELETED";  // constant to be used in conjunction with sendMessageAction
    public final static String COUPON_REDEEM_ACTION = "_REDEEMED"; // constant to be used in conjunction with sendMessageAction

    /**
     * sendAction uses the constant's name() as the event action, for example
     * "OPEN_FROM_NOTIFICATION".
     */
    public enum Actions {
        OPEN_FROM_NOTIFICATION,
        OPEN_STANDARD,
        NOTIFICATION_RECEIVED,
    }

    private static final boolean DEBUG = true;
    /**
     * Cached Tracker, which stays null until the first getTracker call.
     */
    private static Tracker tracker = null;

    /**
     * Builds the Tracker on first use from the tracking ID in HiengageMessagesApplication and
     * returns the cached one on later calls, so the Context passed to later calls is ignored.
     */
    private static Tracker getTracker ( Context cntx ) {
        if ( tracker != null ) {
            return tracker;
        } else {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance( cntx );
            tracker = analytics.newTracker( HiengageMessagesApplication.getGATrackingID() );
            return tracker;
        }
    }

    /**
     * Call this method to track actions on messages, create constants with intuitive names
     * @param partialAction normally use the available constants (i.e. MESSAGE_ACTION_SEEN ) but you can custom you
     *                      actions like for example "_SCROLLED_DOWM"
     */
    @SuppressLint("DefaultLocale")
    public static void sendMessageAction( Context cntx , HiEngageMessage msg , String partialAction ) {
        // Upper-casing uses the default locale, which is why the lint check is suppressed. msg
        // must be non-null or this line throws.
        String action = msg.getMsg_typeAsString() .toUpperCase() + partialAction ;
        String logLongString = mkString ( msg , action );

        // The label is the message key and the value is fixed at 1, so each call counts as one
        // occurrence.
        Map <String, String> hit = new HitBuilders.EventBuilder()
                .setCategory( logLongString )
                .setAction( action )
                .setLabel( msg.getMsg_key() )
                .setValue(1)
                .build();

        getTracker(cntx).send( hit );

    }

    /**
     * Call this method to track general actions
     */
    public static void sendAction( Context cntx , Actions actionType ) {
        String action = actionType.name();
        String logLongString = mkString ( null , action );

        // No label is set because general actions are not tied to a message.
        Map <String, String> hit = new HitBuilders.EventBuilder()
                .setCategory( logLongString )
                .setAction( action )
                .setLabel( null )
                .setValue(1)
                .build();

        getTracker(cntx).send( hit );
    }

    /**
     * Builds "android,<id>,<key>" for a message, or just "android" when msg is null as it is from
     * sendAction. It then wraps that text and the action type in a MessageEvent, which stamps the
     * current time.
     */
    private static String mkString( HiEngageMessage msg , String type ) {
        String log ;
        if ( msg != null ) {
            log = "android,"+msg.getId()+","+msg.getMsg_key();
        } else {
            log = "android";
        }
        MessageEvent newEvent = new MessageEvent(log, type);
        return "";
    }

    private static class MessageEvent {
        public String event;
        public String type; //tipo di azione eseguita
        public String timestamp;
        public String date;

        public MessageEvent(String event, String type) {
            this.event = event;
            this.type = type;
            setTimeStamp();
        }

        /**
         * The date and the time both come from the same Date instance, so they describe one
         * moment.
         */
        void setTimeStamp() {
            // Fixed to Locale.US so the date pattern does not depend on the device locale.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            GregorianCalendar time = new GregorianCalendar();
            Date date = new Date();
            time.setTime(date);
            String datetime = dateformat.format(date);
            String hh = "";
            String mm = "";
            String ss = "";
            // Each field is zero-padded to two digits. At 9:05:30 this gives "09:05:30", while
            // 14:30:45 stays "14:30:45".
            if (time.get(Calendar.HOUR_OF_DAY) < 10) {
                hh = "0" + time.get(Calendar.HOUR_OF_DAY);
            } else {
                hh = hh + time.get(Calendar.HOUR_OF_DAY);
            }
            if (time.get(Calendar.MINUTE) < 10) {
                mm = "0" + time.get(Calendar.MINUTE);
            } else {
                mm = mm + time.get(Calendar.MINUTE);
            }
            if (time.get(Calendar.SECOND) < 10) {
                ss = "0" + time.get(Calendar.SECOND);
            } else {
                ss = ss + time.get(Calendar.SECOND);
            }
            String timestring = hh + ":" + mm + ":" + ss;
            timestamp = timestring;
            this.date = datetime;
        }
    }
}
