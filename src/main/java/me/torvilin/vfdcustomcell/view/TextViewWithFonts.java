/*
 * TextView whose typeface comes from a file under assets/fonts. The file is chosen by the fontName
 * XML attribute, by a subclass default, or by a style handed to applyStyle, and every route ends
 * in setFont.
 */
package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import me.torvilin.vfdcustomcell.R;

public class TextViewWithFonts extends TextView {
    private static final boolean DEBUG = false;
    private Context cntx;

    /**
     * Fallback font used only when the view is inflated from XML without fontName. It runs from
     * the constructor, before a subclass's own fields are set, so overrides should return a
     * constant; returning null keeps the platform typeface.
     */
    protected String getDefaultFontName() {
        return null;
    }

    public TextViewWithFonts(Context context) {
        super(context);
        init(context, null);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextViewWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * The default applies only on this XML path. The context-only constructor passes null attrs
     * and never calls getDefaultFontName.
     */
    private void init(Context cntx, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = cntx.obtainStyledAttributes(attrs, R.styleable.TextViewWithFonts);
            String fontName = attributes.getString(R.styleable.TextViewWithFonts_fontName);
            if (fontName == null) {
                fontName = getDefaultFontName();
            }
            try {
                setFont(cntx, fontName);
            } finally {
                attributes.recycle();
            }
        }
    }

    public void setFont(Context cntx, String fontName) {
        if (fontName != null) {
            // DEBUG is false here, so a missing font file fails silently and the previous typeface
            // stays.
            try {
                Typeface myTypeface = Typeface.createFromAsset(cntx.getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
    }

    public void applyStyle(Context cntx, int style){
        setTextAppearance(getContext(),style);
        TypedArray attributes = cntx.getTheme().obtainStyledAttributes(style, new int[]{R.attr.fontName});
        String fontName = attributes.getString(R.styleable.TextViewWithFonts_fontName);
        setFont(cntx, fontName);
        attributes.recycle();
    }
}
