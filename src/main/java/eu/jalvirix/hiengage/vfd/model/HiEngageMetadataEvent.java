/*
 * Holds event metadata parsed from a message's JSON with a shared Gson instance, then overlaid
 * with the message's id, title, description, subtitle and first image. Accessors turn the raw
 * fields into usable values: the kind into a label string and an icon, yyyy-MM-dd strings into
 * Dates, and pipe-separated strings into lists. The per-weekday opening arrays become a map keyed
 * by the position of the day name in days, which lines up with Calendar.DAY_OF_WEEK minus one.
 */
package eu.jalvirix.hiengage.vfd.model;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HiEngageMetadataEvent {


    /**
     * Order matters: index 0 is Sunday, matching Calendar.DAY_OF_WEEK - 1 as used in
     * getOpenTimeFor and the keys built by OpeningDays.
     */
    public static final String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};


    private static final boolean DEBUG = false;

    private static final Object mLock = new Object();
    private static Gson _gsonInstance;
    public String start_date, end_date;
    public String closing_days[];
    public EventType event_kind;
    public String topics;
    public String subtitle;
    public String title;
    public String description;
    public String language;
    public String event_duration;
    public OpeningDays opening_days;
    public String image = "";
    public String msg_id = null;
    private String location;

    public int getEventKindName() {
        int ret = R.string.empty;
        // event_kind must be set, because a switch on a null enum throws NullPointerException.
        switch (event_kind) {
            case music:
                ret = R.string.cat_music;
                break;
            case sculpture_arch:
                ret = R.string.cat_sculpture_arch;
                break;
            case tapestry:
                ret = R.string.cat_tapestry;
                break;
            case view:
                ret = R.string.cat_view;
                break;
            case visual_arts:
                ret = R.string.cat_visual_arts;
                break;
            case installation:
                ret = R.string.cat_installation;
                break;
            case theater:
                ret = R.string.cat_thatre;
                break;
        }
        return ret;
    }

    @DrawableRes
    public int getIcon() {
        int ret = R.drawable.cat_view_red;
        // Same null rule as the label; here the fallback is the view icon, which view itself also
        // uses.
        switch (event_kind) {
            case music:
                ret = R.drawable.cat_music_red;
                break;
            case sculpture_arch:
                ret = R.drawable.cat_sculpture_arch_red;
                break;
            case tapestry:
                ret = R.drawable.cat_tapestry_red;
                break;
            case visual_arts:
                ret = R.drawable.cat_visual_arts_red;
                break;
            case installation:
                ret = R.drawable.cat_installation_red;
                break;
            case theater:
                ret = R.drawable.cat_theater_red;
                break;
            case view:
            default:
                break;
        }
        return ret;
    }

    public Date getStartDate() throws ParseException {
        // A new formatter is built per call and parses to midnight in the default time zone; a
        // start that does not match yyyy-MM-dd throws ParseException.
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(start_date);
        return d;
    }

    @Nullable
    public DayTime getOpenTimeFor(Date date) {
        DayTime out = null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int weekdayId = c.get(Calendar.DAY_OF_WEEK);
            // Calendar days start at 1 (Sunday), opening days map keys start at 0
            Collection<DayTime> od = opening_days.getOpeningDays().get(weekdayId - 1);
            // Only the day's first slot is returned. A Tuesday gives DAY_OF_WEEK 3, key 2, the tue
            // array. Missing opening_days, no entry for the day or an empty array all raise an
            // exception caught below, giving null.
            out = od.iterator().next();
        } catch (Exception e) {
        }
        return out;
    }

    public Date getEndDate() throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(end_date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return d;
    }

    public Collection<String> getLocations() {
        // The pipe is escaped because split takes a regex, so "a|b" gives [a, b]. location has no
        // setter here, and the returned list is fixed-size.
        String[] locations = location.split("\\|");
        return Arrays.asList(locations);
    }

    public Collection<String> getTopics() {
        String[] locations = topics.split("\\|");
        return Arrays.asList(locations);
    }

    private static Gson getGson() {
        // Lazily creates one Gson under the lock and reuses it for every parse.
        synchronized (mLock) {
            if (_gsonInstance == null)
                _gsonInstance = new Gson();
            return _gsonInstance;
        }
    }

    public static HiEngageMetadataEvent fromJson(String jsonString, String lang) {
        // Gson returns null for empty input, and that null is passed on.
        HiEngageMetadataEvent event = getGson().fromJson(jsonString, HiEngageMetadataEvent.class);
        if (event == null)
            return null;
        event.language = lang;

        return event;
    }

    public static HiEngageMetadataEvent from(HiEngageMessage msg) {
        if (msg == null)
            return null;

        String metadataString = msg.getMetadata();
        // Metadata shorter than two characters cannot hold a JSON object, whose smallest form is
        // {}, so it is rejected without parsing.
        if (metadataString == null || metadataString.length() < 2)
            return null;

        HiEngageMetadataEvent event = fromJson(msg.getMetadata(), msg.getLanguage());
        if (event == null)
            return null;

        // Message fields overwrite any same-named values from the JSON, including image when the
        // message has one.
        event.msg_id = msg.getId();
        event.title = msg.getTitle();
        event.description = msg.getDescription();
        event.subtitle = msg.getSubtitle();

        if (msg.getFile_image() != null && msg.getFile_image().size() > 0) {
            event.image = (String) msg.getFile_image().get(0);
        }
        return event;
    }


    public static HiEngageMetadataEvent fromMsgId(Context cntx, String msg_id) throws Exception {
        // A null message from the database gives null through from.
        HiEngageMessage msg = DbMesgHandler.getInstance(cntx).getMessageByID(msg_id);
        return from(msg);
    }

    public enum EventType {
        tapestry, view, sculpture_arch, music, theater, visual_arts, installation
    }

    public class OpeningDays {
        DayTime
                mon[],
                tue[],
                wed[],
                thu[],
                fri[],
                sat[],
                sun[];

        /**
         * Reads the day arrays by reflection. A day such as tue lands under key 2, a day with no
         * array is left out, and names not in days map to -1.
         */
        public Map<Integer, Collection<DayTime>> getOpeningDays() throws IllegalAccessException {
            Map<Integer, Collection<DayTime>> res = new HashMap<>();
            for (Field field : OpeningDays.class.getDeclaredFields()) {
                String fieldName = field.getName();
                DayTime[] dtArray = (DayTime[]) field.get(this);
                if (dtArray != null) {
                    ArrayList<DayTime> dates = (new ArrayList<>(Arrays.asList(dtArray)));
                    res.put(weekDay(fieldName),dates);
                }
            }
            return res;
        }

        private int weekDay(String weekDay) {
            return Arrays.asList(days).indexOf(weekDay);
        }
    }

    public class DayTime {
        public String
                start_time,
                end_time;
    }
}
