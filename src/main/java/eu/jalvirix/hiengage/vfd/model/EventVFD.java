/*
 * Parses an event from JSON with Gson, reading date as yyyy-MM-dd HH:mm:ss, and can take its image
 * from a message's first attached image.
 */
package eu.jalvirix.hiengage.vfd.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;

import java.util.Date;

@Deprecated
public class EventVFD {
    public String title;
    public String subtitle;
    public String description;
    public String image;
    public Date date;

    public static EventVFD fromJson(String jsonString) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        return gson.fromJson(jsonString, EventVFD.class);
    }

    public static EventVFD fromMessage(HiEngageMessage msg) {
        EventVFD event = EventVFD.fromJson(msg.getMetadata());
        // A missing, empty or non-String image list is ignored and keeps the JSON image. If the
        // metadata parsed to null, the assignment throws here too and null is returned.
        try {
            event.image = (String) msg.getFile_image().get(0);
        } catch (Exception e) {
        }
        return event;
    }
}
