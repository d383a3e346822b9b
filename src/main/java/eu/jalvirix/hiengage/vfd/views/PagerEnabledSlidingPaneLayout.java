package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SlidingPaneLayout that leaves horizontal drags to a scrollable child (e.g. a ViewPager) while
 * the pane is closed. Drags starting at the left edge, and any drag on an open pane, still move
 * the pane.
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {
    private float initialMotionX;
    private final float edgeSlop;

    public PagerEnabledSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                if (initialMotionX > edgeSlop && !isOpen()
                        && canScroll(this, false, Math.round(x - initialMotionX), Math.round(x), Math.round(ev.getY()))) {
                    // A cancel makes the pane drop this gesture and leave it to the child.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean intercepted = super.onInterceptTouchEvent(cancel);
                    cancel.recycle();
                    return intercepted;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
