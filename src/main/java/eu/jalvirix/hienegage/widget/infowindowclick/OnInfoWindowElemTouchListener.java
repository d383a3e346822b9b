package eu.jalvirix.hienegage.widget.infowindowclick;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside an info window (touches reach it through MapWrapperLayout): a
 * press that is let go inside the view is a click. The view's marker is not known here, so
 * onClickConfirmed gets null for it.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
                && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = inside;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && inside) {
                    onClickConfirmed(view, null);
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pressed = pressed && inside;
                break;
            default:
                pressed = false;
        }
        // Kept while pressed, so the view stays the target of the rest of the gesture.
        return pressed;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
