package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour; each constructor only forwards its arguments to the
 * me.torvilin.vfdcustomcell.view ButtonWithFonts.
 */
public class ButtonWithFonts extends me.torvilin.vfdcustomcell.view.ButtonWithFonts {

    public ButtonWithFonts(Context context) {
        super(context);
    }

    public ButtonWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
