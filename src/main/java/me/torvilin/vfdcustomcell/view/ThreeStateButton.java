/*
 * Three-state cell whose content is a font-aware button showing a caption, or the hint when no
 * caption is given. The parent constructor builds the button through getContentView, so the button
 * exists before this constructor reads its extra attributes. Validation reads the button's caption
 * through the registered InputValidator. State changes made with setState swap the button's
 * background in onErrorStateChange.
 */
package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import me.torvilin.vfdcustomcell.R;

/**
 * This view looks like a button but it emulates the EditText input field.
 */
public class ThreeStateButton extends ThreStateView {

    private static final boolean DEBUG = true;
    private static final String TAG = "ThreeStateTextEdit";

    String hintString;
    int inputTypeInt;
    ButtonWithFonts buttonWithFonts;
    String btnCaption;

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ThreeStateTextEdit,
                0, 0);

        try {
            hintString = attributes.getString(R.styleable.ThreeStateTextEdit_android_hint);
            btnCaption = attributes.getString(R.styleable.ThreeStateTextEdit_android_text);

        } finally {
            attributes.recycle();
        }

        // android:text wins over android:hint; with neither, the button text is set to null.
        if (btnCaption == null) {
            buttonWithFonts.setText(hintString);
        } else {
            buttonWithFonts.setText(btnCaption);
        }
        buttonWithFonts.setGravity(Gravity.LEFT);
        // fontName holds the value read by the parent constructor.
        buttonWithFonts.setFont(getContext(), fontName);
    }

    @Override
    void onErrorStateChange(State state) {

        if (state == State.ERROR) {
            buttonWithFonts.setBackgroundResource(drowableBgOnError);
        } else if (state == State.OK) {
            buttonWithFonts.setBackgroundResource(drowableBgOnOk);
        } else {
            // The neutral background falls back to the OK one when backgroundNeutral is unset,
            // which reads as -1.
            buttonWithFonts.setBackgroundResource(drowableBgOnNeutral > 0 ? drowableBgOnNeutral : drowableBgOnOk);
        }

    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Forwards the listener to the inner button, so its taps reach the caller; the layout
        // itself gets no listener.
        buttonWithFonts.setOnClickListener(onClickListener);
    }


    @Override
    View getContentView(Context cntx) {
        buttonWithFonts = new ButtonWithFonts(cntx);
        return buttonWithFonts;
    }

    public void setText(String string) {
        buttonWithFonts.setText(string);
    }

    @Override
    public void registerValidator(final InputValidator validator) {
        super.registerValidator(validator);
        if (DEBUG) Log.d(TAG, "registerValidator");

        // Validates only when the button gains focus: a valid caption sets OK, anything else sets
        // ERROR.
        OnFocusChangeListener ls = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (validator.isValid(getText())) {
                        ThreeStateButton.this.setState(State.OK);
                    } else {
                        ThreeStateButton.this.setState(State.ERROR);
                    }
                }

            }
        };

        if (buttonWithFonts == null) {
        }
        buttonWithFonts.setOnFocusChangeListener(ls);


        // When the neutral background attribute was given, it replaces whatever background the
        // button has.
        if (drowableBgOnNeutral > 0) {
            buttonWithFonts.setBackgroundResource(drowableBgOnNeutral);
        }

    }


    public String getText() {
        String text = null;
        try {
            // Any failure while reading the caption is logged and yields null.
            text = buttonWithFonts.getText().toString();
        } catch (Exception e) {
            Log.e(TAG, "troubles with EditText", e);
        }
        return text;
    }

    @Override
    public boolean isValid() {
        boolean valid;
        // With no registered validator, or if the validator throws, the result is false.
        try {
            valid = validator.isValid(getText());
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }
}
