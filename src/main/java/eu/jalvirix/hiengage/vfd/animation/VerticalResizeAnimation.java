/*
 * Each frame sets the layout height by linear interpolation and asks for a new layout.
 */
package eu.jalvirix.hiengage.vfd.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout height of a view from its current height to toHeight (px).
 */
public class VerticalResizeAnimation extends Animation {
    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public VerticalResizeAnimation(View view, int toHeight) {
        this.view = view;
        // The height is read when the animation is built; before the view is laid out getHeight is
        // 0, so the view then grows from 0.
        this.fromHeight = view.getHeight();
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 px, interpolatedTime 0.25 gives 100 + 200 × 0.25 = 150.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
