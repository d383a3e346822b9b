/*
 * Holds a venue's practical information, parsed by Gson from message metadata: coordinates, ticket
 * links, opening hours per weekday plus a believers slot, concession and rule texts as Italian and
 * English HTML, map path points read from the JSON key path, and parking. The HTML getters pick
 * the language from the device locale. They render through Html.fromHtml, with ListViewTagHandler
 * receiving the tags Html does not handle itself.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.maps.MapPathMetadataEntry;
import eu.jalvirix.hiengage.vfd.utils.ListViewTagHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InfoPraticheMetadata {
    public Directions directions;
    public Tickets tickets[];
    public Opening opening;
    public Concessions concessions;
    public Rules rules;
    @SerializedName("path")
    public ArrayList<MapPathMetadataEntry> pathPoints;
    public String parking;

    public LatLng getLatLng() {
        // directions must be present; a missing lat or lon defaults to 0.
        return new LatLng(directions.lat, directions.lon);
    }

    public SpannableString getConcessions() {
        String html;
        // Only an Italian default locale gets it; every other language falls back to en. A null
        // concessions object throws.
        if (Locale.getDefault().getLanguage().equals("it")) {
            html = concessions.it;
        } else {
            html = concessions.en;
        }

        return new SpannableString(Html.fromHtml(html,null, new ListViewTagHandler()));
    }

    public SpannableString getRules() {
        String html;
        if (Locale.getDefault().getLanguage().equals("it")) {
            // Same language rule as concessions, applied to the rules texts.
            html = rules.it;
        } else {
            html = rules.en;
        }
        return new SpannableString(Html.fromHtml(html, null ,new ListViewTagHandler()));
    }

    public static InfoPraticheMetadata from(String jsonString) {
        // A new Gson is built per call; null or empty JSON gives null.
        return new Gson().fromJson(jsonString, InfoPraticheMetadata.class);
    }

    public static InfoPraticheMetadata from(HiEngageMessage msg) {
        return InfoPraticheMetadata.from(msg.getMetadata());
    }

    public class Concessions {
        public String it;
        public String en;
    }

    public class Rules {
        public String it;
        public String en;
    }

    public class Directions {
        float lat, lon;
    }

    public class Tickets {
        public String title;
        public String link;
    }

    public class Opening {
        Day
                mon, tue, wed, thu, fri, sat, sun, believers;


        /**
         * "EEE" is the weekday abbreviation; English and lowercased, it matches the
         * field names, so a Tuesday gives "tue". A null date means now. An unknown name or any
         * failure gives null.
         */
        public Day today(@Nullable Date date) {
            Day dayObj;
            if (date == null)
                date = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
            String property_name = sdf.format(date).toLowerCase();
            try {
                // The believers field is never reached here, because no weekday formats to that
                // name.
                Field dayOfWeek = Opening.class.getDeclaredField(property_name);
                dayObj = (Day) dayOfWeek.get(this);
            } catch (Exception e) {
                e.printStackTrace();
                dayObj = null;
            }
            return dayObj;
        }

        /**
         * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK - 1. Days missing from the JSON appear
         * as null entries.
         */
        public ArrayList<Day> sundayBasedOpeningDayArray() {
            ArrayList<Day> l = new ArrayList<>();
            l.add(sun);
            l.add(mon);
            l.add(tue);
            l.add(wed);
            l.add(thu);
            l.add(fri);
            l.add(sat);
            return l;
        }

        public Day beliversTime() {
            return believers;
        }
    }

    public class Day {
        public String start_time;
        public String end_time;
        public String last_ticket;

        public String getTimeRange() {
            String timeInterval = null;
            // 09:00 and 18:00 give "09:00 - 18:00"; if either is missing the result is null rather
            // than half a range.
            if(start_time != null && end_time != null)
                timeInterval = start_time + " - " + end_time;
            return timeInterval;
        }
    }

}
