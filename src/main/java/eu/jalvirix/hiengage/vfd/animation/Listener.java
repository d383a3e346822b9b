package eu.jalvirix.hiengage.vfd.animation;

import android.view.animation.Animation;

public class Listener {

    /**
     * An AnimationListener where only onAnimationEnd is left to implement.
     */
    public static abstract class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
