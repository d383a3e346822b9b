/*
 * Button that loads its typeface from a font file under the app's assets. The file is named either
 * by the fontName attribute in layout XML or by a style passed to applyStyle. Both paths end in
 * setFont, which builds the path fonts/<name>.
 */
package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import me.torvilin.vfdcustomcell.R;

public class ButtonWithFonts extends Button {
    private static final boolean DEBUG = true;

    public ButtonWithFonts(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The lookup runs only when the button is inflated with attributes. The TypedArray is recycled
     * in finally even if setFont throws.
     */
    private void init(Context cntx, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = cntx.obtainStyledAttributes(attrs, R.styleable.TextViewWithFonts);
            String fontName = attributes.getString(R.styleable.TextViewWithFonts_fontName);
            try {
                setFont(cntx, fontName);
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * A null name leaves the current typeface. A missing or unreadable asset is caught and only
     * logged, because DEBUG is true.
     */
    public void setFont(Context cntx, String fontName) {
        if (fontName != null) {
            try {
                Typeface myTypeface = Typeface.createFromAsset(cntx.getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     * Applies the style's text appearance first, then reads the font name from the same style and
     * loads it.
     */
    public void applyStyle(Context cntx, int style) {
        setTextAppearance(getContext(), style);
        TypedArray attributes = cntx.getTheme().obtainStyledAttributes(style, new int[]{R.attr.fontName});
        String fontName = attributes.getString(R.styleable.TextViewWithFonts_fontName);
        setFont(cntx, fontName);
        attributes.recycle();
    }
}
