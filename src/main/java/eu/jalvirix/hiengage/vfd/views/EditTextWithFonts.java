package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour; each constructor only forwards its arguments to the
 * me.torvilin.vfdcustomcell.view EditTextWithFonts.
 */
public class EditTextWithFonts extends me.torvilin.vfdcustomcell.view.EditTextWithFonts {

    public EditTextWithFonts(Context context) {
        super(context);
    }

    public EditTextWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
