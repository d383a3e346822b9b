/*
 * Builders that produce LogEvents. Session events have type "s" and the action "started" or
 * "ended"; general events have type "g", the action "result" and an info text. Session and general
 * events take their key from one static session id, which is created on first use and reset by
 * SessionEnd after its own event has received it. setMessage and setCode chain, and build returns
 * the builder's own event object.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.UUID;

/**
 * TYPE_GENERAL and ACTION_GENERAL_RESULT
 *
 * TYPE_SESSION and ACTION_SESSION_STARTED
 *
 */
public abstract class LogBuilder {

    public static final String ACTION_SESSION_STARTED = "started";
    public static final String ACTION_SESSION_ENDED  = "ended";
    public static final String ACTION_GENERAL_RESULT = "result";

    public static final String TYPE_SESSION = "s";
    public static final String TYPE_GENERAL =  "g";

    /**
     * Static, so every builder shares it until a SessionEnd clears it.
     */
    private static String sessionId     = null;

    protected LogEvent e;

    public static class SessionStart extends SessionBuilder {

        public SessionStart() {
            super(ACTION_SESSION_STARTED);


        }
    }

    public static class SessionEnd  extends SessionBuilder{

        public SessionEnd( ) {
            super(ACTION_SESSION_ENDED);

            // Cleared after the superclass has set the key, so the end event carries the ending
            // session's id and the next builder creates a new one.
            sessionId=null;
        }
    }

    public static class GeneralEventBuilder  extends LogBuilder{


        public GeneralEventBuilder(String info) {

            super(ACTION_GENERAL_RESULT);

            this.e.type =  TYPE_GENERAL;
            // Takes the current session id, creating one if no session has started.
            this.e.key = getSessionId(); // Sempre uguale perchè stessa sessione
            this.e.info = info;

        }

       }

    private static class SessionBuilder extends LogBuilder{
        public SessionBuilder(String action)
        {
            super(action);

            // Rejects any action other than "started" or "ended" with InvalidParameterException.
            if (!action.equals(ACTION_SESSION_STARTED) && !action.equals(ACTION_SESSION_ENDED))
                gotoError();

            this.e.type =  TYPE_SESSION;
            this.e.action = action;
            this.e.key = getSessionId(); // Sempre uguale perchè stessa sessione

        }
    }


    // --------------------------------------------------------------------------------------------

    public LogBuilder(String action) {
        super();
        // A null action throws InvalidParameterException before any event is created.
        if  ( action == null  )  gotoError();

        e = new LogEvent();
        e.action = action;
    }


    public LogBuilder setMessage(String string) {
        e.msg = string;
        return this;
    }

    public LogBuilder setCode(String string) {
        e.code = string;
        return this;
    }

    public LogEvent build (){
        // Returns the same object each time, so setter calls after build still change that event.
        return e;
    }

    protected void gotoError() {
        throw new InvalidParameterException();

    }

    protected String getSessionId(){
        if (sessionId==null){
            // Example form: "Android-" + a random UUID string + "-" + the current Date's toString.
            sessionId = "Android-"+randomString(16)+"-"+new Date().toString();
        }
        return sessionId;
    }



    private static String randomString(int randomLength) {

        return UUID.randomUUID().toString();

    }

}
