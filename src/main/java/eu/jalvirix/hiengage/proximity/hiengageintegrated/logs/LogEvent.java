package eu.jalvirix.hiengage.proximity.hiengageintegrated.logs;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One event of the log server. Serialized by Gson, so the field names are the JSON keys. date is
 * the local creation time, "yyyy-MM-dd HH:mm:ss".
 */
public class LogEvent {

    public String code;
    public String date;
    public String type;
    public String key;
    public String msg;
    public String info;
    public String action;

    public LogEvent() {
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
