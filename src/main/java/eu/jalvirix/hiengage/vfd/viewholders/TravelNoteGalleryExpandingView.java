/*
 * A collapsible gallery panel: a click on the header toggles the state between CLOSED and OPEN by
 * animating the content panel's height with VerticalResizeAnimation, to expandedHeight or to 0.
 * Media items are shown in a three-column vertical grid. When the click handler passes a listener,
 * the new state is committed only when the animation ends; direct expand or collapse calls without
 * a listener commit it at once. setHeader must run before the first toggle, because it is the only
 * place header_icon is assigned, and the icon's selected state is used to mark expansion.
 */
package eu.jalvirix.hiengage.vfd.viewholders;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.animation.Listener;
import eu.jalvirix.hiengage.vfd.animation.VerticalResizeAnimation;

/**
 * Common header view for different types of Event-like MMI
 */
public class TravelNoteGalleryExpandingView extends RecyclerView.ViewHolder {
    private static final int LAYOUT = R.layout.travel_note_media_gallery_expanding_media_panel;
    private static final int CONTENT_PANEL = R.id.media_gallery_expanding_media_panel_content;
    private static final int HEADER_PANEL = R.id.media_gallery_expanding_media_panel_header;
    private static final int RECYCLER = R.id.media_gallery_recycler_view;
    private static final int BADGE = R.id.travel_note_media_gallery_header_badge;
    ImageView header_icon;
    TextView header_title;
    ImageView header_type_icon;
    /**
     * Starting CLOSED means the first header click expands the panel.
     */
    State state = State.CLOSED;
    /**
     * Target height for the content panel when opening; setEpandedHeight changes it for later
     * expands only.
     */
    int expandedHeight = 100;
    int animationDuration = 300;
    private int HEADER_TEXT = R.id.travel_note_media_gallery_header_text;
    private int HEADER_ICON = R.id.travel_note_media_gallery_header_icon;
    private int HEADER_TYPE_ICON = R.id.travel_note_media_gallery_header_type_icon;
    public View rootView;
    public ViewGroup content;
    public ViewGroup header;
    public TextView badge;
    public RecyclerView recycler;

    private TravelNoteGalleryExpandingView(Context cntx, View itemView) {
        super(itemView);
        rootView = itemView;
        content = (ViewGroup) rootView.findViewById(CONTENT_PANEL);
        header = (ViewGroup) rootView.findViewById(HEADER_PANEL);
        badge = (TextView) rootView.findViewById(BADGE);
        recycler = (RecyclerView) rootView.findViewById(RECYCLER);
        recycler.setLayoutManager(new GridLayoutManager(cntx, 3, GridLayoutManager.VERTICAL, false));
        // The header toggles the panel with no extra callback attached.
        setClick(rootView.findViewById(HEADER_PANEL), null);
    }


    public static TravelNoteGalleryExpandingView inflate(Context cntx, LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(LAYOUT, parent, false);
        return new TravelNoteGalleryExpandingView(cntx, v);
    }

    public void setClick(View view, final View.OnClickListener callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final State state;
                // The target is chosen from the committed state, which changes only at animation
                // end, so a second click during an opening animation still sees CLOSED and starts
                // another expand.
                if (TravelNoteGalleryExpandingView.this.state.equals(State.CLOSED)) {
                    state = State.OPEN;
                } else {
                    state = State.CLOSED;
                }

                animateToState(state, new Listener.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Committing the state here keeps it in step with the height actually
                        // reached once the animation finishes.
                        TravelNoteGalleryExpandingView.this.state = state;
                    }
                });

                // The external callback runs right after the animation starts, before the new
                // state is committed.
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
    }

    public void setEpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    public View getView() {
        return rootView;
    }

    public void animateToState(State futureState, Animation.AnimationListener listener) {
        if (futureState.equals(State.CLOSED)) {
            collapse(listener);
        } else {
            expand(listener);
        }
    }

    public void expand(Animation.AnimationListener listener) {
        VerticalResizeAnimation va = new VerticalResizeAnimation(content, expandedHeight);
        va.setDuration(animationDuration);
        // With a listener, this method leaves state untouched and the listener must update it;
        // without one, state changes immediately, before the animation runs.
        if (listener != null) {
            va.setAnimationListener(listener);
        } else {
            state = State.OPEN;
        }
        // The animation is started on rootView even though it resizes the content panel.
        rootView.startAnimation(va);
        setExpandIcon(true);
    }

    public void collapse(Animation.AnimationListener listener) {
        VerticalResizeAnimation va = new VerticalResizeAnimation(content, 0);
        va.setDuration(animationDuration);
        if (listener != null) {
            va.setAnimationListener(listener);
        } else {
            state = State.CLOSED;
        }
        rootView.startAnimation(va);
        setExpandIcon(false);
    }

    private void setExpandIcon(boolean isExpanded) {
        header_icon.setSelected(isExpanded);
    }

    public void setBadgeCount(int badgeCount) {
        badge.setText(String.valueOf(badgeCount));
    }

    /**
     * Also looks up header_icon, which setExpandIcon needs, so this must be called before any
     * expand or collapse.
     */
    public void setHeader(@StringRes int resId) {
        header_title = (TextView) rootView.findViewById(HEADER_TEXT);
        header_title.setText(resId);
        header_icon = (ImageView) rootView.findViewById(HEADER_ICON);
    }

    public void setIcon(@DrawableRes int icon) {
        header_type_icon = (ImageView) rootView.findViewById(HEADER_TYPE_ICON);
        header_type_icon.setImageResource(icon);
    }

    public enum State {OPEN, CLOSED}
}
