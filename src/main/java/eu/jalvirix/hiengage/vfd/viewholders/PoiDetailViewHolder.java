/*
 * Binds one HiEngageMetadataEvent onto a card view so that it can be reused across events. The
 * constructor rejects any layout without event_card_marker and looks up the other subviews, any of
 * which may be absent and left null. from() fills each subview that is present, mostly through the
 * String setv, which hides a TextView on null or empty text and shows it otherwise, so a rebound
 * card does not keep stale values. Tags and location keys become localized strings, while ETA and
 * opening hours come from EtaGenerator and EventHandler. release() cancels a pending image load
 * and drops all view references.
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

/**
 * This ViewHolder allows to inflate a CardView and init it from VFDEvent in a fast way
 */
public class PoiDetailViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "EventCardViewHolder";
    private static final int SHORT_DESC_LEN = 150;
    private static final boolean DEBUG = false;
    TextView time;
    TextView desc;
    TextView desc_short;
    TextView event_duration;
    TextView event_time;
    TextView is_running;
    TextView event_type;
    TextView event_location;
    TextView event_title;
    SimpleDateFormat sdf;
    String picassoLoaderTag = null;
    ImageView image;
    ImageView event_type_badge;
    View itemView;
    private String eventTime;

    public PoiDetailViewHolder(View view) {
        super(view);
        // The marker id is the only subview that must exist; any other lookup may return null, and
        // every later use of those fields checks for null first.
        if (view.findViewById(R.id.event_card_marker) == null) {
            throw new IllegalArgumentException("View passed to EventCardViewHolder do not contain event_card_marker ");
        }
        time = (TextView) view.findViewById(R.id.event_card_time);
        desc = (TextView) view.findViewById(R.id.event_card_description);
        desc_short = (TextView) view.findViewById(R.id.event_card_description_short);
        event_duration = (TextView) view.findViewById(R.id.event_card_event_duration);
        event_time = (TextView) view.findViewById(R.id.event_card_event_time);
        is_running = (TextView) view.findViewById(R.id.event_card_event_is_running);
        event_type = (TextView) view.findViewById(R.id.event_card_event_type_caption);
        event_location = (TextView) view.findViewById(R.id.event_card_event_location);
        event_title = (TextView) view.findViewById(R.id.event_card_event_title);
        image = (ImageView) view.findViewById(R.id.event_card_image);
        event_type_badge = (ImageView) view.findViewById(R.id.event_card_event_type_icon);
        itemView = view;
    }

    /**
     * picassoLoaderTag is set only when from() starts an image load, so a cancel is issued only
     * for holders that actually requested an image.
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

    public static PoiDetailViewHolder inflate(Context context, @LayoutRes int layoutRes, ViewGroup parent) {
        View v = View.inflate(context, layoutRes, parent);
        return new PoiDetailViewHolder(v);
    }

    /**
     * Passing false for attachToRoot leaves the inflated view unattached, because RecyclerView
     * adds item views to the parent itself.
     */
    public static PoiDetailViewHolder inflate(LayoutInflater layoutInflater, ViewGroup parent, @LayoutRes int layoutRes) {
        View v = layoutInflater.inflate(layoutRes, parent, false);
        return new PoiDetailViewHolder(v);
    }


    public View getView() {
        return itemView;
    }

    /**
     * Builds a new "dd.MM" formatter on every bind, using the device locale, for the start and end
     * dates.
     */
    public void from(HiEngageMetadataEvent hiEvent) {

        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());

        // On a null event nothing is changed, so the card keeps whatever it showed before.
        if (hiEvent == null) {
            Log.e(TAG, "EventVFD is nulll: something goes wrong");
        } else {
            if (time != null) {
                String dateString = "";
                try {
                    Date sDate = hiEvent.getStartDate();
                    dateString = dateFormat.format(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The end date is appended only when the raw end_date string is longer than one
                // character, e.g. start 5 March and end 7 March give "05.03 / 07.03", and with no
                // end date only "05.03"; if parsing the start date fails, the text begins empty.
                if (hiEvent.end_date != null && hiEvent.end_date.length() > 1) {
                    try {
                        dateString = dateString + " / " + dateFormat.format(hiEvent.getEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                setv(time, dateString);

            }
            setv(desc, hiEvent.description);
            // A null subtitle hides desc_short, so a reused view drops the previous one.
            setv(desc_short, hiEvent.subtitle);

            setv(event_title, hiEvent.title);


            // When there is no kind, the caption text is cleared but its visibility is left as it
            // was.
            if (hiEvent.event_kind != null && hiEvent.event_kind.name() != null) {
                setv(event_type, hiEvent.getEventKindName());
            } else if (event_type != null) {
                event_type.setText("");
            }
            // The duration tag goes through getEventDurationTagTreanformer; any tag other than
            // "day" or "month" yields an empty string, so the label is made INVISIBLE rather than
            // GONE and keeps its space.
            if (hiEvent.event_duration != null && event_duration != null) {
                String translated = getEventDurationTagTreanformer(event_duration, hiEvent.event_duration);
                if (!TextUtils.isEmpty(translated)) {
                    setv(event_duration, translated);
                    event_duration.setVisibility(View.VISIBLE);
                } else {
                    event_duration.setVisibility(View.INVISIBLE);
                }
            }
            if (hiEvent.event_kind != null && event_type_badge != null) {
                event_type_badge.setImageResource(hiEvent.getIcon());
            }
            //Locations
            if (event_location != null) {
                try {

                    // Each raw location key is translated before joining, and any exception (for
                    // example from getLocations) leaves the location text unchanged.
                    String locations = Utils.getCommaDelimitedString(translate(hiEvent.getLocations()));
                    setv(event_location, locations);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Running labels
            setv(is_running, getLocalizedETA(hiEvent));

            if (event_time != null) {
                // A null result from getEventTime makes setv hide the time label.
                String mEvent_time = getEventTime(event_time.getContext(), hiEvent);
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
        Context cntx = getView().getContext();
        return EtaGenerator.getETA(cntx, event.msg_id);
    }

    private void setv(View view, boolean must_be_visible) {
        if (view != null) {
            if (must_be_visible) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This overload only hides on empty text and never sets the view back to VISIBLE.
     */
    private boolean setv(TextView textView, @StringRes int text) {
        if (textView == null) {
            return false;
        }

        textView.setText(text);
        if (TextUtils.isEmpty(textView.getText())) {
            textView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    private boolean setv(TextView textView, String text) {
        if (textView == null) {
            return false;
        }

        // Returns true only when the text was shown, and false both for a missing view and for
        // hidden empty text.
        if (text == null || text.length() < 1) {
            textView.setVisibility(View.INVISIBLE);
            return false;
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            return true;
        }
    }

    /**
     * Maps a duration tag to a localized label: "day" and "month" resolve to string resources, and
     * any other tag returns "", which the caller treats as hide.
     */
    String getEventDurationTagTreanformer(View view, String tag) {
        int rid = -1;
        switch (tag) {
            case "day":
                rid = R.string.day;
                break;
            case "month":
                rid = R.string.month;
                break;
        }
        if (rid < 0) return "";


        return view.getContext().getResources().getString(rid);

    }

    @Nullable
    public String getEventTime(Context cntx, HiEngageMetadataEvent event) {
        try {
            EventHandler eh = EventHandler.getInstance(cntx);
            Date event_start_date = eh.getNextEventOccurence(event.msg_id, null);
            HiEngageMetadataEvent.DayTime dayTime = event.getOpenTimeFor(event_start_date);
            return dayTime.start_time + "-" + dayTime.end_time;
        } catch (Exception e) {
            return null;
        }
    }

    Collection<String> translate(Collection<String> in) {
        // Keeps input order and size; unknown keys contribute an empty string rather than being
        // dropped.
        Collection<String> out = new ArrayList<>(in.size());
        for (String string : in) {
            out.add(translate(string));
        }
        return out;
    }

    String translate(String string) {
        // Only the five known location keys map to resources; every other key returns "".
        final Resources res = getView().getContext().getResources();
        switch (string) {
            case "cathedral":
                return res.getString(R.string.vfd_menu_subsection_location_cathedral);
            case "terraces":
                return res.getString(R.string.vfd_menu_subsection_location_terrazza);
            case "expo":
                return res.getString(R.string.vfd_menu_subsection_location_expo);
            case "museum":
                return res.getString(R.string.vfd_menu_subsection_location_museum);
            case "square":
                return res.getString(R.string.vfd_menu_subsection_location_square);
        }
        return "";
    }
}
