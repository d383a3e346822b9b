/*
 * Scales a font-styled text view's size by a percentage that is kept in preferences and changed at
 * runtime through EventBus. Construction records the layout text size as the 100% base and applies
 * any stored scale. requestFontSizeChange posts a FontSizeChangeRequest. Each attached instance
 * whose tag matches, or every attached instance when the tag is null, rescales from its own base
 * and saves the scale.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.security.InvalidParameterException;

public class TextWithFontsAndSize extends TextViewWithFonts {

    private static final boolean DEBUG = false;

    /**
     * Preference key under which postInit reads the scale and updateSize saves it;
     * getFontScale(Context, String) instead reads whatever key it is given.
     */
    private static final String TAG = "eu.jalvirix.hiengage.vfd.views.EditTextWithFonts.FONT_SCALE";

    private String tag;
    /**
     * Current percentage, which stays 100 until a stored or requested scale is applied.
     */
    private int actualScale;
    private float origFontSize;


    public static class FontSizeChangeRequest {
        public int scale;
        public String tag;

        FontSizeChangeRequest(int _scale) {
            scale = _scale;
            tag = null;
        }

        FontSizeChangeRequest(int _scale, String tag) {
            scale = _scale;
            this.tag = tag;
        }
    }

    public TextWithFontsAndSize(Context context) {
        super(context);
        postInit();
    }

    public TextWithFontsAndSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInit();
    }

    public TextWithFontsAndSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        postInit();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    void postInit() {
        // The base is captured before any scaling, so each later scale is relative to it and
        // scales never compound.
        origFontSize = getTextSize();

        actualScale = 100;

        PrefsWrapper pw = new PrefsWrapper(getContext());
        String fontSizeString = pw.get(TAG);
        pw.release();

        if (fontSizeString != null) {
            // The stored string must parse as an integer.
            updateSize(Integer.valueOf(fontSizeString));
        }
    }

    private void updateSize(int newScale) {
        actualScale = newScale;
        float scaleFactor = Float.valueOf(newScale);
        // For example, a base of 40 px at scale 125 gives 40 * 125 / 100 = 50 px.
        float newSize = origFontSize * scaleFactor / 100;
        // getTextSize() returns pixels, so the new size is applied in pixels as well
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        invalidate();
        saveFontScale(newScale);
    }


    public void onEvent(FontSizeChangeRequest event) {
        // A null tag in the request reaches every instance; otherwise only instances whose
        // setTag(String) value equals it.
        if (event.tag == null || event.tag.equals(tag)) {
            updateSize(event.scale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check stops a repeated attach from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registration happens on every attach, so it is undone on every detach.
        EventBus.getDefault().unregister(this);
    }

    // Persists value inside settings
    private void saveFontScale(int scale) {
        try {
            saveFontScale(getContext(), scale);
        } catch (Exception ignored) {
        }
    }

    /**
     * A scale of 0 throws here, and the instance method swallows the exception, so updateSize(0)
     * shrinks the text to size 0 but does not save it.
     */
    private static void saveFontScale(Context cntx, int scale) {
        if (scale == 0) {
            throw new InvalidParameterException("scale must be > 0");
        }
        PrefsWrapper pw = new PrefsWrapper(cntx);
        pw.save(TAG, String.valueOf(scale));
        pw.release();
    }

    public int getFontScale() {
        return actualScale;
    }

    /**
     * Returns -1 when reading or parsing fails, for example when no value is stored under that
     * key.
     */
    public static int getFontScale(Context cntx, String tag) {
        int ret = -1;
        try {
            PrefsWrapper pw = new PrefsWrapper(cntx);
            String value = pw.get(tag);
            pw.release();
            Integer val = Integer.valueOf(value);
            ret = val;
        } catch (Exception e) {
        }
        return ret;
    }

    public static void requestFontSizeChange(int scale, String tag) {
        EventBus.getDefault().post(new FontSizeChangeRequest(scale, tag));
    }

}
