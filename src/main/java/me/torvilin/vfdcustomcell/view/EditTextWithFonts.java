/*
 * EditText that loads its typeface from assets/fonts. The font comes from the fontName attribute
 * at inflation or from a style given to applyStyle, and both routes go through setFont.
 */
package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import me.torvilin.vfdcustomcell.R;

public class EditTextWithFonts extends EditText {
    private static final boolean DEBUG = true;


    public EditTextWithFonts(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextWithFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextWithFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Skipped for the context-only constructor, which passes null attributes; the TypedArray is
     * released in finally.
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

    public void setFont(Context cntx, String fontName) {
        if (fontName != null) {
            try {
                // A fontName of Bold.ttf loads fonts/Bold.ttf. On failure the previous typeface
                // stays and the stack trace is printed, since DEBUG is true.
                Typeface myTypeface = Typeface.createFromAsset(cntx.getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     * After the text appearance and font change, the view is invalidated and laid out again
     * because a new typeface can change its measured size.
     */
    public void applyStyle(Context cntx, int style){
        setTextAppearance(getContext(),style);
        TypedArray attributes = cntx.getTheme().obtainStyledAttributes(style, new int[]{R.attr.fontName});
        String fontName = attributes.getString(R.styleable.TextViewWithFonts_fontName);
        setFont(cntx, fontName);
        attributes.recycle();
        invalidate();
        requestLayout();
    }

}
