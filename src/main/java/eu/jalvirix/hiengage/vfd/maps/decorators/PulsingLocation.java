/*
 * Draws the map's own-position marker as two circles: a filled inner circle whose radius is the
 * accuracy, and an outline circle that an ObjectAnimator grows from the inner radius to 50 m over
 * 7 s. update moves and resizes the circles and starts a pulse when none is running. The
 * animator's start and end each push back a Handler task that hides both circles 8 s later and
 * then posts the optional finish callback. The Handler belongs to the thread that builds the
 * object. After release, no other method may be called, because the circles and map are nulled.
 */
package eu.jalvirix.hiengage.vfd.maps.decorators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class PulsingLocation {
    Circle inner, outer;
    ObjectAnimator outerAnimIn;
    GoogleMap maps;
    float animatorRadius = -1;
    LatLng lastLocation;
    Double lastAccuracy;

    private Runnable onGlobalFinishCallback;
    Handler handler;

    /**
     * Runs only through reschedule, 8 s after the last pulse started or ended, so the marker
     * disappears when updates stop arriving.
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            if (handler!=null && onGlobalFinishCallback!=null)
                handler.post(onGlobalFinishCallback);
        }
    };

    public PulsingLocation(GoogleMap mMap) {
        this.maps = mMap;
        initializeCircles();
        handler = new Handler();
    }

    public void release(){
        // Listeners are removed first so that end and cancel do not run onAnimationEnd, which
        // would hide the outline and post the hide task again.
        if (outerAnimIn != null) {
            outerAnimIn.removeAllListeners();
            outerAnimIn.end();
            outerAnimIn.cancel();
        }
        inner = null;
        outer = null;
        maps = null;
        // A null token clears every pending message, including a queued hide task or an already
        // posted finish callback.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        onGlobalFinishCallback=null;
    }

    void initializeCircles() {
        // Both circles start centred at (1, 1), the inner at radius 50 and the outer at 10, until
        // update moves them and the pulse resizes the outer one.
        LatLng fakeCoordinates = new LatLng(1f, 1f);
        CircleOptions co = new CircleOptions()
                .center(fakeCoordinates)
                .radius(50)
                .fillColor(Color.parseColor("#6d6fa7cd"))
                .strokeColor(Color.TRANSPARENT)
                .strokeWidth(5)
                .zIndex(2);
        this.inner = maps.addCircle(co);

        CircleOptions co2 = new CircleOptions()
                .center(fakeCoordinates)
                .radius(10)
                .fillColor(Color.TRANSPARENT)
                .strokeColor(Color.BLUE)
                .strokeWidth(2)
                .zIndex(2);

        outer = maps.addCircle(co2);
    }


    public void hide() {
        inner.setVisible(false);
        outer.setVisible(false);
    }

    public void show() {
        inner.setVisible(true);
        outer.setVisible(true);
    }

    public void update(@Nullable LatLng location, double accuracy) {

        // A negative accuracy leaves the radius unchanged. An equal value or location skips the
        // map call, so two updates with 4.0 set the radius once. pulse2 runs on every call.
        if (accuracy >= 0) {
            if (lastAccuracy == null || !lastAccuracy.equals(accuracy)) {
                inner.setRadius(accuracy);
                lastAccuracy = accuracy;
            }
        }

        if (location != null) {
            if (lastLocation == null || !lastLocation.equals(location)) {
                inner.setCenter(location);
                outer.setCenter(location);
                lastLocation = location;
            }
        }

        pulse2();
    }

    /**
     * required setter used by animator
     *
     * @param floatvale outer circle radius
     */
    public void setOuterradius(float floatvale) {
        // ObjectAnimator finds this setter from the property name outerradius by upper-casing its
        // first letter, so renaming the method stops the pulse from resizing the circle.
        outer.setRadius(floatvale);
    }

    public void setOnGlobalAnimationFinish(Runnable callback) {
        this.onGlobalFinishCallback = callback;
    }

    /**
     * start pulsing location
     */
    void pulse2() {
        // The inner radius is rounded to whole metres, so 4.6 becomes 5.0. delta is its distance
        // from the start radius of the previous pulse. animatorRadius begins at -1, so a first
        // pulse at radius 5 has delta 6.
        float neRadius = Math.round(inner.getRadius()) * 1f;
        final float delta = Math.abs(neRadius - animatorRadius);

        // A call during a running pulse changes nothing; the next pulse starts on the first update
        // after onAnimationEnd clears outerAnimIn.
        if (outerAnimIn == null) {
            animatorRadius = neRadius;
            //use actual inner radius as start point and 50 as end point
            outerAnimIn = ObjectAnimator.ofFloat(this, "outerradius", animatorRadius, 50f);
            outerAnimIn.setDuration(7000);
            outerAnimIn.setRepeatMode(ValueAnimator.RESTART);
            outerAnimIn.setInterpolator(new DecelerateInterpolator());
            outerAnimIn.addListener(new SimpleAnimatorLister() {
                @Override
                public void onAnimationStart(Animator animator) {
                    inner.setVisible(true);
                    outer.setVisible(true);
                    reschedule();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // delta here is the value captured by the call that built this animator, not
                    // one from later updates.
                    if (delta > .1f) {
                        animator.cancel();
                        outerAnimIn = null;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Android also calls this after cancel. A cancelled or a finished pulse
                    // therefore both hide the outline and leave the inner circle up until the hide
                    // task runs.
                    outerAnimIn = null;
                    outer.setVisible(false);
                    reschedule();
                }
            });
            outerAnimIn.start();
        }
    }

    private void reschedule() {
        // Clearing first keeps a single pending hide task, restarted at 8 s from now.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(myRunnable, 8000);
    }

    /**
     * No-op listener, so the anonymous subclass in pulse2 overrides only the callbacks it needs.
     */
    private class SimpleAnimatorLister implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
