/*
 * Models one HiEngage message of type message, promo, coupon or notification, with setters that
 * return this for chaining and getters that fill in defaults. One Gson instance, created lazily
 * under mLock, serves fromJson and toJson; it reads dates as yyyy-MM-dd HH:mm:ss and maps several
 * fields to other JSON keys through @SerializedName. The class has no no-argument constructor, so
 * Gson creates parsed instances without running a constructor or the field initialisers. Keys
 * absent from the JSON therefore leave fields null, 0 or false, which is why getters such as
 * getTime_end, isLocked and the file getters replace null. Constructed instances instead start
 * from the initialised defaults and must have an id.
 */
package eu.jalvirix.hiengage.lib.messages.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HiEngageMessage {
    /**
     * Constant names are the exact strings used in JSON and by valueOf, so matching is
     * case-sensitive: message matches, but Message does not.
     */
    public enum MsgType {
        message, promo, coupon, notification
    }

    private static final Object mLock = new Object();
    private static Gson _gsonInstance;

    /**
     * Creation is synchronized on mLock so that concurrent first calls build only one Gson.
     */
    private static Gson getGson() {
        synchronized (mLock) {
            if (_gsonInstance == null) {
                // This pattern equals ConstantsUtils.sqlite_df, so JSON dates and that helper's
                // strings share one layout.
                _gsonInstance = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            }
            return _gsonInstance;
        }
    }

    public static HiEngageMessage fromJson(String jsonString) {
        return getGson().fromJson(jsonString, HiEngageMessage.class);
    }

    public static HiEngageMessage fromJson(Reader jsonString) {
        HiEngageMessage msg = getGson().fromJson(jsonString, HiEngageMessage.class);
        return msg;
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    public void dump() {
        Log.d("HiEngageMessage", " .dump() " + this.toJson());
    }

    // I. mandatory fields
    @SerializedName("msg_id")
    private String id;
    /**
     * Read and written by constant name. It stays null when the JSON lacks it, and
     * getMsg_typeAsString then throws NullPointerException.
     */
    protected MsgType msg_type;
    // II . non-mandatory string fields --------------------------------------
    @SerializedName("group")
    protected String group_id = "";

    protected String msg_key = "";

    protected String title = "";

    protected String description = "";

    @SerializedName("lang")
    protected String language = "";

    @SerializedName("shareText")
    protected String share_text = "";

    // notification message
    protected String notification_body = "nb";
    /**
     * These non-empty defaults apply only to constructed messages. The getters fall back to
     * description and title only when the value is empty or null, for instance on a parsed message
     * without these keys.
     */
    protected String notification_action = "na";

    protected String category = "default";

    @SerializedName("rules")
    protected String rule_id = "";
    protected String info = "";
    protected String metadata = "";

    protected String subtitle = "";

    // III . non-mandatory date fields
    protected Date time_start = new Date(0, 0, 0);

    /**
     * The deprecated Date constructor counts years from 1900 and months from zero, so year 199
     * puts this default end far in the future. getTime_end returns an equal Date when the field is
     * null.
     */
    protected Date time_end = new Date(199, 10, 10);
    // IV . non-mandatory numeric fields

    @SerializedName("ver")
    protected int version = 0;

    /**
     * A parsed message without msg_enabled gets false here, because Gson skips this initialiser.
     */
    @SerializedName("msg_enabled")
    protected boolean enabled = true;

    // V . non-mandatory boolean fields
    protected Boolean locked = null;
    // VI . non-mandatory array fields
    protected String[] code = new String[0];

    protected String[] file_audio = new String[0];
    protected String[] file_image = new String[0];
    protected String[] file_video = new String[0];
    protected String[] file_other = new String[0];
    protected String[] clusters = new String[0];

    // VII . non-mandatory objects
    protected String rule = "";

    /**
     * MsgType.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null; both are caught and rethrown as IllegalArgumentException. For example, promo gives
     * MsgType.promo, while Promo fails.
     */
    public HiEngageMessage(String msg_id, String msg_type_str) {
        if (msg_id == null) {
            throw new IllegalArgumentException("HiEngage message must have an ID");
        }
        MsgType t = null;
        try {
            t = MsgType.valueOf(msg_type_str);
        } catch (Exception e) {
            throw new IllegalArgumentException("HiEngageMessage type must be on of declared in HiEngageMessage.MsgType enum");
        }
        this.id = msg_id;
        this.setMsg_type(t);
    }

    /**
     * A null msg_type is accepted here, unlike in the String constructor.
     */
    public HiEngageMessage(String msg_id, MsgType msg_type) {
        if (msg_id == null) {
            throw new IllegalArgumentException("HiEngage message must have an ID");
        }
        this.id = msg_id;
        this.msg_type = msg_type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Null is replaced by an empty string; setMetadata does the same.
     */
    public HiEngageMessage setSubtitle(String subtitle) {
        if (subtitle == null) {
            this.subtitle = "";
        } else {
            this.subtitle = subtitle;
        }
        return this;
    }

    public String getMetadata() {
        return metadata;
    }

    public HiEngageMessage setMetadata(String metadata) {
        if (metadata == null) {
            this.metadata = "";
        } else {
            this.metadata = metadata;
        }
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HiEngageMessage setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public HiEngageMessage setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getRule() {
        // This null check covers parsed messages without a rule key; setRule also stores an empty
        // string in place of null.
        if (this.rule == null) {
            return "";
        }
        return this.rule;
    }

    public HiEngageMessage setRule(String ruleString) {
        this.rule = ruleString != null ? ruleString : "";
        return this;
    }

    public String getNotification_body() {
        String ret = "";
        try {
            // Falls back to description when the body is null or empty; the result is null if
            // description is null as well.
            if (this.notification_body != null && this.notification_body.length() > 0)
                ret = this.notification_body;
            else
                ret = description;
        } catch (Exception ex) {
        }
        return ret;

    }

    public HiEngageMessage setNotification_body(String notification_body) {
        this.notification_body = notification_body;
        return this;
    }

    public String getNotification_action() {
        String ret = "";
        try {
            // Same fallback as getNotification_body, but using title.
            if (this.notification_action != null && this.notification_action.length() > 0) {
                ret = this.notification_action;
            } else {
                ret = this.title;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public HiEngageMessage setNotification_action(String notification_action) {
        this.notification_action = notification_action;
        return this;
    }

    public String getInfo() {
        return this.info;
    }

    public HiEngageMessage setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getRule_id() {
        return this.rule_id;
    }

    public HiEngageMessage setRule_id(String rule_id) {
        this.rule_id = rule_id;
        return this;
    }

    public int getVersion() {
        return this.version;
    }

    public HiEngageMessage setVersion(int version) {
        this.version = version;
        return this;
    }

    /**
     * A null code is rejected with IllegalArgumentException. Otherwise the array is copied to a
     * list, extended and copied back, so each call allocates a new array one element longer; if
     * code is null, getCodes throws NullPointerException first.
     */
    @SuppressWarnings("ConstantConditions")
    public HiEngageMessage addCode(String code) {
        if (code == null) {
            String msg = "\n\n adding a null ocde  \n\n";
            System.out.println("i cant insert a null code");
            throw new IllegalArgumentException(msg);
        }
        List<String> l_codes = getCodes();
        l_codes.add(code);
        setCodes(l_codes);
        return this;
    }

    public List<String> getCodes() {
        // Returns a copy, so changes to it reach the message only through setCodes. Arrays.asList
        // throws NullPointerException when code is null.
        List<String> cods = new ArrayList<String>(Arrays.asList(this.code));
        return cods;
    }

    public String getDescription() {
        // Replaces each literal two-character backslash-n sequence with the platform line
        // separator, so the text a\nb, written with a real backslash, comes back as two lines. The
        // stored text is unchanged.
        return this.description.replace("\\n", System.getProperty("line.separator"));
    }

    public ArrayList<String> getFile_audio() {
        // A null field yields an empty list; otherwise the result is a fresh copy, so edits to it
        // do not reach the message. The image, video and other getters work the same way.
        return this.file_audio == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(this.file_audio));
    }

    public ArrayList<String> getFile_image() {
        return this.file_image == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(this.file_image));
    }

    @Deprecated
    public ArrayList<String> getFile_imageWithPrefix(String image_url_prefix) {
        // Prefixes each image name by plain concatenation with no separator added; for example,
        // the prefix img/ with a.jpg gives img/a.jpg.
        ArrayList<String> list = getFile_image();
        for (int i = 0; i < list.size(); i++) {
            list.set(i, image_url_prefix.concat(list.get(i)));
        }
        return list;
    }

    public ArrayList<String> getFile_video() {
        return this.file_video == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(this.file_video));
    }

    /**
     * The order is audio, image, other, then video, and duplicates across the arrays are kept.
     */
    public ArrayList<String> getAllFiles() {
        ArrayList<String> tmp = new ArrayList<>();

        tmp.addAll(this.getFile_audio());
        tmp.addAll(this.getFile_image());
        tmp.addAll(this.getFile_other());
        tmp.addAll(this.getFile_video());

        return tmp;
    }

    public String getGroup_id() {
        return this.group_id;
    }

    public String getShare_text() {
        return this.share_text;
    }

    public Date getTime_end() {
        return time_end == null ? new Date(199, 10, 10) : time_end;
    }

    /**
     * Null falls back to a Date equal to the field's initial value; there, day 0 of month 0 rolls
     * back to the previous month's last day, so the default start lies before 1900.
     */
    public Date getTime_start() {
        return time_start == null ? new Date(0, 0, 0) : time_start;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isLocked() {
        // Null, which is the initial value and the value left when the JSON lacks the key, counts
        // as locked. setLocked can only store true or false, so it cannot restore null.
        return this.locked == null ? true : this.locked;
    }

    public HiEngageMessage setCodes(List<String> codes) {
        // A null list is ignored and the previous codes stay, whereas the String[] overload below
        // stores null as given.
        if (codes != null) {
            // toArray fills this presized array in place and returns it.
            this.code = new String[codes.size()];
            this.code = codes.toArray(this.code);
        }
        return this;
    }

    public HiEngageMessage setCodes(String[] codes) {
        this.code = codes;
        return this;
    }

    public HiEngageMessage setDescription(String description) {
        this.description = description;
        return this;
    }

    public HiEngageMessage setFile_audio(String[] file_audio) {
        this.file_audio = file_audio;
        return this;
    }

    /**
     * The list setters ignore null and keep the old array, while the String[] overloads store
     * null, which the file getters then report as an empty list.
     */
    public HiEngageMessage setFile_audio(ArrayList<String> list) {
        if (list != null) {
            this.file_audio = list.toArray(new String[]{});
        }
        return this;
    }

    public HiEngageMessage setFile_image(String[] file_image) {
        this.file_image = file_image;
        return this;
    }

    public HiEngageMessage setFile_image(ArrayList<String> list) {
        if (list != null) {
            this.file_image = list.toArray(new String[]{});
        }
        return this;
    }

    public HiEngageMessage setFile_video(String[] file_video) {
        this.file_video = file_video;
        return this;
    }

    public HiEngageMessage setFile_video(ArrayList<String> list) {
        if (list != null) {
            this.file_video = list.toArray(new String[]{});
        }
        return this;
    }

    public HiEngageMessage setFile_other(String[] file_other) {
        this.file_other = file_other;
        return this;
    }

    public HiEngageMessage setFile_other(ArrayList<String> list) {
        if (list != null) {
            this.file_other = list.toArray(new String[]{});
        }
        return this;
    }

    public HiEngageMessage setClusters(String[] clusters) {
        this.clusters = clusters;
        return this;
    }

    public HiEngageMessage setClusters(ArrayList<String> list) {
        if (list != null) {
            this.clusters = list.toArray(new String[]{});
        }
        return this;
    }

    public ArrayList<String> getFile_other() {
        return this.file_other == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(this.file_other));
    }

    public ArrayList<String> getClusters() {
        // Unlike the file getters, this has no null check: a null clusters field makes
        // Arrays.asList throw NullPointerException.
        return new ArrayList<String>(Arrays.asList(this.clusters));
    }

    public HiEngageMessage setGroup_id(String group_id) {
        this.group_id = group_id;
        return this;
    }

    public HiEngageMessage setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public HiEngageMessage setShare_text(String share_text) {
        this.share_text = share_text;
        return this;
    }

    public HiEngageMessage setTime_end(Date time_end) {
        this.time_end = time_end;
        return this;
    }

    public HiEngageMessage setTime_start(Date time_start) {
        this.time_start = time_start;
        return this;
    }

    public HiEngageMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public HiEngageMessage setLanguage(String language) {
        this.language = language;
        return this;
    }

    public MsgType getMsg_type() {
        return msg_type;
    }

    public String getMsg_typeAsString() {
        // Throws NullPointerException when msg_type is null.
        return msg_type.name();
    }

    public HiEngageMessage setMsg_type(String msg_type) throws IllegalArgumentException {
        // An unknown name throws IllegalArgumentException, while null throws NullPointerException.
        this.msg_type = MsgType.valueOf(msg_type);
        return this;
    }

    public HiEngageMessage setMsg_type(MsgType msg_type) {
        this.msg_type = msg_type;

        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the constructors, this accepts a null id.
     */
    public HiEngageMessage setId(String _id) {
        this.id = _id;
        return this;
    }

    public String getMsg_key() {
        return msg_key;
    }

    public HiEngageMessage setMsg_key(String key) {
        this.msg_key = key;
        return this;
    }
}
