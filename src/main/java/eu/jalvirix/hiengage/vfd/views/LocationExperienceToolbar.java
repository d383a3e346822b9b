/*
 * Builds a toolbar from an inflated layout holding list and map buttons, a title and a clock
 * toggle for the full-tour choice. A click on the list or map button selects that button,
 * deselects the other, and then calls the optional listener the caller set. A click on the clock
 * flips its selected state, reports it to the OnTourTypeSelected listener and stores it through
 * MuseumTourDurationHelper. During construction, a background task reads the stored value to set
 * the clock's first state. destroy() detaches the handlers and drops every view and listener
 * reference, so it must be the last call.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.MuseumTourDurationHelper;

public class LocationExperienceToolbar extends FrameLayout {

    /**
     * These layout and view ids are instance fields that init() reads during construction; the
     * layout must contain all four ids with these view types, or the casts fail.
     */
    @LayoutRes int MAIN_LAYOUT = R.layout.location_subsection_experience_toolbar;
    int ID_LIST = R.id.location_experience_toolbar_list;
    int ID_MAP = R.id.location_experience_toolbar_location;
    int ID_TITLE = R.id.location_experience_toolbar_title;
    int ID_TIMER = R.id.location_experience_toolbar_time;

    public ImageButton listIcon;
    public ImageButton mapIcon;
    private ImageView clock;
    private TextViewWithFonts title;
    private View rootView;

    /**
     * Caller callbacks are held apart from the internal click handlers, so they can be set or
     * replaced at any time and are null-checked before each use.
     */
    private OnClickListener listClckListener;
    private OnClickListener mapClickListenr;
    private OnTourTypeSelected clockClickListenr;

    public LocationExperienceToolbar(Context context) {
        super(context);
        init();
    }

    public LocationExperienceToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationExperienceToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clears the three internal click handlers, then nulls every listener and view field;
     * afterwards setTitle and showTimer would dereference null. A ClockIconTask still running sees
     * clock as null and skips it.
     */
    public void destroy() {
        listIcon.setOnClickListener(null);
        mapIcon.setOnClickListener(null);
        clock.setOnClickListener(null);
        listClckListener = null;
        mapClickListenr = null;
        clockClickListenr = null;
        listIcon = null;
        mapIcon = null;
        clock = null;
        title = null;
        rootView = null;
    }

    public void setOnListClickListener (OnClickListener l) {
        this.listClckListener = l;
    }
    public void setOnMspClickListener (OnClickListener l) {
        this.mapClickListenr = l;
    }
    /**
     * A non-null listener also makes the clock visible; passing null leaves the visibility as it
     * is.
     */
    public void setOnClockClickListener (OnTourTypeSelected l) {
        if (l != null) {
            showTimer();
        }
        this.clockClickListenr = l;
    }

    private void init() {
        // Each constructor calls this; inflate attaches the layout to this view, so the
        // findViewById calls search the new children.
        rootView = inflate(getContext(), MAIN_LAYOUT, this);
        listIcon = (ImageButton)rootView.findViewById(ID_LIST);
        mapIcon = (ImageButton)rootView.findViewById(ID_MAP);
        clock = (ImageView)rootView.findViewById(ID_TIMER);
        title = (TextViewWithFonts)rootView.findViewById(ID_TITLE);

        listIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the callback, so the listener already sees the list
                // button selected.
                listIcon.setSelected(true);
                mapIcon.setSelected(false);
                if (listClckListener != null) {
                    listClckListener.onClick(v);
                }
            }
        });

        mapIcon.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                listIcon.setSelected(false);
                mapIcon.setSelected(true);
                if (mapClickListenr != null) {
                    mapClickListenr.onClick(v);
                }
            }
        });

        clock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new selected state is the choice itself: selected means full tour. It is
                // also persisted, so a later updateClockIcon restores it.
                clock.setSelected(!clock.isSelected());
                boolean isFullTour = clock.isSelected();
                if (clockClickListenr != null) {
                    clockClickListenr.onFullTourSelected(isFullTour);
                }
                MuseumTourDurationHelper.setTourDurationFull(getContext(), isFullTour);
            }
        });

        // Reads the stored choice off the main thread; the clock keeps its default state until the
        // task finishes.
        updateClockIcon();
    }

    public void updateClockIcon() {
        new ClockIconTask().execute(getContext());
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
    }

    public void setTitle (CharSequence title) {
        this.title.setText(title);
    }

    /**
     * Shows, for example, 3 and 10 as "3 / 10", with only the first number colored by
     * R.color.location.
     */
    public void setTitle(int readed, int total){
        int color = getResources().getColor(R.color.location);
        SpannableString r = new SpannableString("" + readed);
        SpannableString t = new SpannableString("" + total);
        r.setSpan(new ForegroundColorSpan(color), 0, r.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat returns a SpannedString when any part is Spanned, which r always is, so
        // the cast holds.
        Spanned span = (SpannedString)TextUtils.concat( r, new SpannableString(" / "), t);
        title.setText(span);
    }

    public void showTimer() {
        clock.setVisibility(VISIBLE);
    }


    public static interface OnTourTypeSelected {
        public void onFullTourSelected(boolean isFullTour);
    }

    /**
     * Runs MuseumTourDurationHelper.isTourFullOne on a background thread and applies the result to
     * the clock on the main thread.
     */
    private class ClockIconTask extends AsyncTask<Context, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Context... context) {
            return MuseumTourDurationHelper.isTourFullOne(context[0]);
        }

        @Override
        protected void onPostExecute(Boolean isFullTour) {
            // This null check covers a destroy() that ran while the read was still in progress.
            if (clock != null) {
                clock.setSelected(isFullTour);
            }
            invalidate();
        }
    }
}
