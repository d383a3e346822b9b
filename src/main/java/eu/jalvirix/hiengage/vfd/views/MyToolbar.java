/*
 * Builds the main toolbar from an inflated layout that holds star and burger buttons and a title.
 * Each of the three title setters sets the text and then queues a Runnable on the root view. That
 * Runnable reports the current title as a Google Analytics screen view. The tracker is created in
 * the Runnable on first use and reused for every later title.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;

public class MyToolbar extends FrameLayout {

    @LayoutRes int MAIN_LAYOUT = R.layout.toolbar;
    int ID_STAR = R.id.main_toolbar_star;
    int ID_BURGER = R.id.main_toolbar_burger;
    int ID_TITLE = R.id.main_toolbar_title;

    public ImageButton star;
    public ImageButton burger;
    private TextViewWithFonts title;
    private View rootView;
    private Tracker tracker = null;

    public MyToolbar(Context context) {
        super(context);
        init();
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        // Inflation attaches the layout to this view; the three ids must exist with these types,
        // or the casts fail.
        rootView = inflate(getContext(), MAIN_LAYOUT, this);
        star = (ImageButton)rootView.findViewById(ID_STAR);
        burger = (ImageButton)rootView.findViewById(ID_BURGER);
        title = (TextViewWithFonts)rootView.findViewById(ID_TITLE);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
        titleTrigger();
    }

    public void setTitleBySection(int sectionId) {
        // The text comes from LeftDrawerMenuItems.getTitleForSection for the given section id.
        title.setText(LeftDrawerMenuItems.getTitleForSection(sectionId));
        titleTrigger();
    }

    public void setTitle (CharSequence title) {
        this.title.setText(title);
        titleTrigger();
    }

    public String getTitle() {
        return title.getText().toString();
    }

    private void titleTrigger() {
        // The screen name is read when the Runnable runs, not when it is queued, so it reports
        // whatever title is shown at that moment.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                if (tracker == null){
                    // Created here rather than in init(), so no tracker exists until the first
                    // title is set.
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(getContext());
                    tracker = analytics.newTracker(R.xml.app_tracker);
                }
                tracker.setScreenName(title.getText().toString());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        });
    }
}
