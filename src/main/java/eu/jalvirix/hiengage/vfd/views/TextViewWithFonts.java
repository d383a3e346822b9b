/*
 * Subclasses the library TextViewWithFonts and passes the three usual constructors straight
 * through; its one override returns null as the default font name, and the superclass decides what
 * that means.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewWithFonts extends me.torvilin.vfdcustomcell.view.TextViewWithFonts {

    public TextViewWithFonts(Context context) {
        super(context);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getDefaultFontName() {
        return null;
    }
}
