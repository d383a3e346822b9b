/*
 * Binds one HiEngageMetadataEvent onto an event card layout, either in a RecyclerView or as a
 * directly inflated card. The constructor checks that the layout carries the card marker and looks
 * up each child view. A layout may omit any child view, so every write goes through the
 * null-tolerant setv helpers or an explicit null check. from() fills the dates, texts, duration,
 * badge, translated locations, ETA, opening time and image, and hides null or empty text with
 * INVISIBLE so its space is kept. release() cancels a pending image load and drops all view
 * references.
 */
package eu.jalvirix.hiengage.vfd.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.model.HiEngageMetadataEvent;
import eu.jalvirix.hiengage.vfd.utils.EtaGenerator;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ALL")
public class EventCardViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "EventCardViewHolder";
    private static final boolean DEBUG = false;
    private static final int SHORT_DESC_LEN = 150;
    private String eventTime;
    Resources res;
    SimpleDateFormat sdf;

    TextView time;
    TextView desc;
    TextView desc_short;
    TextView event_duration;
    TextView event_time;
    TextView is_running;

    TextView event_type;

    TextView event_location;

    TextView event_title;


    ImageView image;

    View itemView;
    ImageView event_type_badge;
    /**
     * Set to the event's message id when an image load starts, and release() cancels the loader
     * only when this is non-null.
     */
    String picassoLoaderTag = null;

    public EventCardViewHolder(View itemView) {
        super(itemView);
        // A layout without the marker view is rejected with IllegalArgumentException before any
        // lookup.
        if (itemView.findViewById(R.id.event_card_marker) == null) {
            throw new IllegalArgumentException("View passed to EventCardViewHolder do not contain event_card_marker ");
        }

        this.time = itemView.findViewById(R.id.event_card_time);
        this.desc = itemView.findViewById(R.id.event_card_description);
        this.desc_short = itemView.findViewById(R.id.event_card_description_short);
        this.event_duration = itemView.findViewById(R.id.event_card_event_duration);
        this.event_time = itemView.findViewById(R.id.event_card_event_time);
        this.is_running = itemView.findViewById(R.id.event_card_event_is_running);
        this.event_type = itemView.findViewById(R.id.event_card_event_type_caption);
        this.event_location = itemView.findViewById(R.id.event_card_event_location);
        this.event_title = itemView.findViewById(R.id.event_card_event_title);

        this.image = itemView.findViewById(R.id.event_card_image);
        this.event_type_badge = itemView.findViewById(R.id.event_card_event_type_icon);
        this.itemView = itemView;

        // Kept so that translate(Collection) can turn location tags into localized names.
        res = itemView.getResources();
    }

    /**
     * After this call the holder keeps no views, so the views can be garbage-collected even if the
     * holder stays referenced.
     */
    public void release() {
        if (picassoLoaderTag != null) {
            MyImageLoader.cancellRequest(image);
        }
        time = null;
        desc = null;
        desc_short = null;
        event_title = null;
        event_duration = null;
        is_running = null;
        event_type = null;
        event_location = null;
        event_time = null;
        event_type_badge = null;
        image = null;
        itemView = null;

    }

    /**
     * inflate an eventCard View, add it to the Parent, then instantiate a ViewHolder class which acts as a helper
     */
    public static EventCardViewHolder inflate(Context context, @LayoutRes int layout, ViewGroup parent) {
        // View.inflate attaches the new layout to a non-null parent and returns the parent itself.
        // The holder therefore wraps the parent, and its lookups search the whole parent.
        View v = View.inflate(context, layout, parent);
        return new EventCardViewHolder(v);
    }

    public static EventCardViewHolder inflate(LayoutInflater inflater, ViewGroup parent, @LayoutRes int layout) {
        // With attachToRoot false, the inflated layout itself is returned and the parent only
        // supplies layout parameters. The caller attaches the view, as RecyclerView does.
        View v = inflater.inflate(layout, parent, false);
        return new EventCardViewHolder(v);
    }

    public View getView() {
        return this.itemView;
    }


    public void from(HiEngageMetadataEvent hiEvent) {
        // Shows day and month only, so a run from 5 to 9 March reads "05.03 / 09.03".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
        if (hiEvent == null) {
            Log.e(TAG, "EventVFD is nulll: something goes wrong");
        } else {
            if (time != null) {
                String dateString = "";
                Date sDate;
                try {
                    sDate = hiEvent.getStartDate();

                    dateString = dateFormat.format(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The end part is appended only when the raw end date has at least two characters.
                // A missing or one-character end date shows just the start.
                if (hiEvent.end_date != null && hiEvent.end_date.length() > 1) {
                    try {
                        dateString += " / " + dateFormat.format(hiEvent.getEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                setv(time, dateString);
            }
            setv(desc, hiEvent.description);
            // When the subtitle is null, the short description keeps whatever text it had before.
            if (hiEvent.subtitle != null) {
                setv(desc_short, hiEvent.subtitle);
            }
            setv(event_title, hiEvent.title);
            // When the kind is missing, the caption is cleared rather than hidden.
            if ((hiEvent.event_kind != null) && hiEvent.event_kind.name() != null) {
                setv(event_type, hiEvent.getEventKindName());
            } else if (event_type != null) {
                event_type.setText("");
            }
            if (event_duration != null && hiEvent.event_duration != null) {
                // An unknown duration tag yields an empty string, which hides the view with
                // INVISIBLE.
                String translated = getEventDurationTagTreanformer(event_duration, hiEvent.event_duration);
                if (!TextUtils.isEmpty(translated)) {
                    setv(event_duration, translated);
                    event_duration.setVisibility(View.VISIBLE);
                } else {
                    event_duration.setVisibility(View.INVISIBLE);
                }
            }
            if (event_type_badge != null && hiEvent.event_kind != null) {
                event_type_badge.setImageResource(hiEvent.getIcon());
            }

            if (event_location != null) {
                try {
                    // Each location tag is translated and the results are joined with commas, with
                    // unknown tags becoming empty entries. Any exception leaves the view as it
                    // was.
                    String locations = Utils.getCommaDelimitedString(translate(hiEvent.getLocations()));
                    setv(event_location, locations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // setv hides the ETA view when the generator returns null or an empty string.
            setv(is_running, getLocalizedETA(hiEvent));

            if (event_time != null) {
                final String mEvent_time = getEventTime(event_time.getContext(), hiEvent);
                setv(event_time, mEvent_time);
            }

            if (image != null && hiEvent.image != null && hiEvent.image.length() > 2) {
                try {
                    image.setVisibility(View.VISIBLE);
                    picassoLoaderTag = hiEvent.msg_id;
                    MyImageLoader.loadImage(getView().getContext(), "file://" + hiEvent.image, image);
                } catch (Exception e) {
                    image.setVisibility(View.GONE);
                }
            } else if (image != null) {
                image.setVisibility(View.GONE);
            }
        }


    }

    private String getLocalizedETA(HiEngageMetadataEvent event) {
        String someEta = EtaGenerator.getETA(getView().getContext(), event.msg_id);
        return someEta;
    }


    /**
     * helpers, used to print properly string in text views or hide if empty
     */
    private void setv(View v, boolean must_be_visible) {
        // A null view is ignored. INVISIBLE is used rather than GONE, so the view keeps its space
        // in the card layout.
        if (v != null)
            if (must_be_visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Unlike the String overload, this one never makes the view VISIBLE again, so a view hidden by
     * an earlier empty value stays hidden.
     */
    private boolean setv(TextView t, @StringRes int text) {
        if (t == null) {
            return false;
        }

        t.setText(text);
        if (TextUtils.isEmpty(t.getText())) {
            t.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Returns true only when text was shown, and a null view returns false without any change.
     */
    private boolean setv(TextView t, String text) {
        if (t == null) {
            return false;
        } else if (text == null || text.length() < 1) {
            t.setVisibility(View.INVISIBLE);
            return false;
        } else {
            t.setVisibility(View.VISIBLE);
            t.setText(text);
            return true;
        }

    }

    /**
     * Maps "permanent", "month" and "day" to string resources and any other tag to an empty
     * string. A null tag would throw at the switch, so the caller checks for null first.
     */
    String getEventDurationTagTreanformer(View view, String tag) {
        int rid = -1;
        switch (tag) {
            case "permanent":
                rid = R.string.permanent;
                break;
            case "month":
                rid = R.string.month;
                break;
            case "day":
                rid = R.string.day;
                break;
        }
        return rid < 0 ? "" : view.getContext().getResources().getString(rid);
    }

    @Nullable
    public String getEventTime(Context cntx, HiEngageMetadataEvent event) {
        String time = null;
        try {
            EventHandler eh = EventHandler.getInstance(cntx);
            Date event_start_date = eh.getNextEventOccurence(event.msg_id, null);

            HiEngageMetadataEvent.DayTime dayTime = event.getOpenTimeFor(event_start_date);
            time = dayTime.start_time + "-" + dayTime.end_time;
        } catch (Exception ignored) {

        }
        return time;
    }


    /**
     * Keeps the input's iteration order and size, with one translated entry per tag.
     */
    Collection<String> translate(Collection<String> in) {
        Collection<String> out = new ArrayList<>(in.size());
        for (String s : in) {
            out.add(translate(res, s));
        }
        return out;
    }

    /**
     * Translates a location tag into its localized name, or an empty string if unknown.
     */
    public static String translate(Resources res, String location) {
        // A null location throws NullPointerException at the switch.
        String out;
        switch (location) {
            case "museum":
                out = res.getString(R.string.vfd_menu_subsection_location_museum);
                break;
            case "expo":
                out = res.getString(R.string.vfd_menu_subsection_location_expo);
                break;
            case "square":
                out = res.getString(R.string.vfd_menu_subsection_location_square);
                break;
            case "cathedral":
                out = res.getString(R.string.vfd_menu_subsection_location_cathedral);
                break;
            case "terraces":
                out = res.getString(R.string.vfd_menu_subsection_location_terrazza);
                break;
            default:
                out = "";
                break;
        }
        return out;
    }

}
