/*
 * Holds one message event: the event name, message id and type, the timestamp, and the app name,
 * user id and location, which are read from static values when the object is built. It is used to
 * tell successive events apart (isDifferent), as a comma-joined string (toString), and as a dtoLog
 * XML element that can be written and read back. The first constructor stamps the current time and
 * versions. The second takes a timestamp string and leaves time unset and versions empty.
 * readEvent does not restore the message id or type, since the XML does not contain them.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.util.Xml;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsDecoder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.FileNames;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageLocationManager;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

class LogMessageEvent {

    private String timestamp = "";
    private String application = "";
    private String location = "";
    private String userId = "";
    private String userName = "";
    private String event = "";
    private String versions = "";
    /**
     * Only setTimeStamp fills this. getTime and isDifferent need it, so they work only on events
     * built with the first constructor.
     */
    private GregorianCalendar time;
    private String msgId = "";
    private String msgType = "";
    /**
     * Two minutes in milliseconds (120000). Equal events further apart than this count as
     * different.
     */
    private static final long logInterval = 1000 * 60 * 2;

    private final String dtoName = "dtoLog";

    LogMessageEvent(String event, HiEngageMessage msg){
        this.application = ConstantsDecoder.APP_NAME;
        this.userId = ConstantsDecoder.USER_ID;
        this.event = event;
        this.location = HiEngageLocationManager.locationString;
        setTimeStamp();
        versions = FileNames.getVersions();
        msgId = msg.getId();
        msgType = msg.getMsg_typeAsString();
    }

    /**
     * Leaves time null and versions empty, so isDifferent cannot be used with events built this
     * way.
     */
    LogMessageEvent(String event, String time, HiEngageMessage msg) {
        this.application = ConstantsDecoder.APP_NAME;
        this.userId = ConstantsDecoder.USER_ID;
        this.timestamp = time;
        this.location = HiEngageLocationManager.locationString;
        this.event = event;
        msgId = msg.getId();
        msgType = msg.getMsg_typeAsString();
    }

    @Override
    public String toString(){
        // Joins app name, user id, event, message id, message type, timestamp and location.
        // userName and versions are left out, and commas inside values are not escaped.
        String s = application + "," + userId + "," + event + "," + msgId + "," + msgType + "," + "" + timestamp + "," + location;
        return s;
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" in the default time zone. The date comes from
     * SimpleDateFormat; each time part below 10 gets a leading zero, so 9:05:07 becomes
     * "09:05:07". The date and the time both come from the same Date value.
     */
    void setTimeStamp() {

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        time = new GregorianCalendar();
        Date date = new Date();
        time.setTime(date);
        String datetime = dateformat.format(date);
        String hh = "";
        String mm = "";
        String ss = "";

        if (time.get(Calendar.HOUR_OF_DAY) < 10)
            hh = "0" + time.get(Calendar.HOUR_OF_DAY);
        else
            hh += time.get(Calendar.HOUR_OF_DAY);

        if (time.get(Calendar.MINUTE) < 10)
            mm = "0" + time.get(Calendar.MINUTE);
        else
            mm += time.get(Calendar.MINUTE);

        if (time.get(Calendar.SECOND) < 10)
            ss = "0" + time.get(Calendar.SECOND);
        else
            ss += time.get(Calendar.SECOND);

        // This local variable hides the field time, which was already set above.
        String time = hh + ":" + mm + ":" + ss;
        this.timestamp = datetime + " " + time;
    }

    /**
     * Writes a complete, standalone XML document with a single dtoLog element. The message id and
     * type are not included. Any serializer failure is rethrown as a RuntimeException.
     */
    String writeXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter StringWriter = new StringWriter();
        try {
            serializer.setOutput(StringWriter);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "dtoLog");

            writeField(serializer, "application", this.application);
            writeField(serializer, "username", this.userName);
            writeField(serializer, "userUIID", this.userId);

            writeField(serializer, "geolocation", location);
            writeField(serializer, "event", event);
            writeField(serializer, "mobiletimestamp", this.timestamp);
            writeField(serializer, "versions", this.versions);

            serializer.endTag("", "dtoLog");

            serializer.endDocument();

            return StringWriter.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the event
     */
    String getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    void setEvent(String event) {
        this.event = event;
    }

    /**
     * @return the timestamp
     */
    String getTimestamp() {
        return timestamp;
    }

    /**
     * Throws NullPointerException if time was never set by setTimeStamp.
     */
    long getTime() {
        return this.time.getTimeInMillis();
    }

    /**
     * @param timestamp the timestamp to set
     */
    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the location
     */
    String getLocation() {
        return location;
    }

    /**
     * @return the application
     */
    String getApplication() {
        return application;
    }

    /**
     * @param application the application to set
     */
    void setApplication(String application) {
        this.application = application;
    }

    /**
     * @return the userId
     */
    String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userName
     */
    String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the name of class
     */
    String getDtoName() {
        return dtoName;
    }

    private void writeField(XmlSerializer serializer, String tag, String value)
            throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", tag);
        serializer.text(value);
        serializer.endTag("", tag);
    }

    /**
     * Parses the fields of a dtoLog entry. Unknown tags are skipped.
     */
    public void readEvent(XmlPullParser parser) throws XmlPullParserException, IOException {

        // The parser must be on the dtoLog start tag. Each child is read up to its own end tag, by
        // readValue or skip, so the first END_TAG the loop reaches is the one that closes dtoLog.
        parser.require(XmlPullParser.START_TAG, null, "dtoLog");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();


            if (name.equals("application")) {
                setApplication(readValue(parser, "application"));
            } else if (name.equals("userUIID")) {
                setUserId(readValue(parser, "userUIID"));
            } else if (name.equals("username")) {
                setUserName(readValue(parser, "username"));
            } else if (name.equals("event")) {
                setEvent(readValue(parser, "event"));
            } else if (name.equals("geolocation")) {
                setLocation(readValue(parser, "geolocation"));
            } else if (name.equals("mobiletimestamp")) {
                setTimestamp(readValue(parser, "mobiletimestamp"));
            } else if (name.equals("versions")) {
                setVersions(readValue(parser, "versions"));
            } else {
                skip(parser);
            }

        }
    }

    /**
     * Counts nesting depth to step past a whole element. Example: for <a><b/></a> the depth goes
     * 1, 2 at b, 1 at b's end, and 0 at a's end, leaving the parser on a's end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private void setLocation(String readValue) {
        this.location = readValue;

    }

    private String readValue(XmlPullParser parser, String value) throws XmlPullParserException, IOException {
        String event;
        // The current start tag must have the name given by value; otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, value);
        event = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, value);
        return event;
    }

    /**
     * Extracts the text value of the current tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element, next lands directly on the end tag and "" is returned. Otherwise
        // nextTag moves past the text to the end tag. Both paths leave the parser where
        // readValue's closing require expects it.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Writes only the dtoLog element into the caller's serializer, without starting or ending a
     * document. Several entries can therefore share one document, as long as the caller has set
     * the output and started the document.
     */
    void writeXml(XmlSerializer serializer, StringWriter StringWriter) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", "dtoLog");

        serializer.startTag("", "application");
        serializer.text(this.application);
        serializer.endTag("", "application");

        serializer.startTag("", "username");
        serializer.text(userName);
        serializer.endTag("", "username");

        serializer.startTag("", "userUIID");
        serializer.text(userId);
        serializer.endTag("", "userUIID");

        writeField(serializer, "geolocation", location);
        writeField(serializer, "event", event);
        writeField(serializer, "mobiletimestamp", timestamp);
        writeField(serializer, "versions", versions);
        serializer.endTag("", "dtoLog");

    }

    public String getVersions() {
        return this.versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public boolean isEmpty() {
        // An event with an empty name counts as empty.
        return event.equals("");
    }

    public boolean isDifferent(LogMessageEvent newEvent) {
        // True when the event names differ, the message ids differ, or newEvent is more than two
        // minutes later than this one. Example: with the same name and id, 120001 ms later is
        // different and 120000 ms is not. Both events need their time set.
        return ((!event.equals(newEvent.event) || !msgId.equals(newEvent.getMsgId())) || (newEvent.getTime() - getTime() > logInterval));
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
