/*
 * A labelled text field that shows one of three validation states (error, OK, neutral) by swapping
 * the background drawable of an inner EditTextWithFonts. The constructor reads the hint and input
 * type from XML attributes, sets up font, password masking and the neutral background. Once
 * registerValidator is called, every text change and every loss of focus runs the validator on
 * getText() and calls setState with OK or ERROR. onErrorStateChange then maps that state to the
 * matching background.
 */
package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import me.torvilin.vfdcustomcell.R;

/**
 * 
 * ThreeStateTextEdit Widget.
 * 
 * Text field with three states:
 * <ul>
 * <li>error</li>
 * <li>success</li>
 * <li>neutral (if field was not validated yet)</li>
 * </ul>
 * <br />
 * Field backgrounds for the states are taken from drowableBgOnError, drowableBgOnOk
 * and drowableBgOnNeutral.
 * 
 */
public class ThreeStateTextEdit extends ThreStateView {

    private static final String TAG = "ThreeStateTextEdit";
    private static final boolean DEBUG = true;

    public static final int TEXT_PERSON_NAME = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME;

    /**
     * Used when the layout gives no android:inputType, so the field defaults to person-name text.
     */
    public static final int DEFAULT_TEXT_INPUT_TYPE = TEXT_PERSON_NAME;

    public EditTextWithFonts textEdit;
    String hintString;
    int inputTypeInt;
    
    

    public ThreeStateTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ThreeStateTextEdit, 0, 0);

        try {
            // textEdit must already be non-null here, and only getContentView assigns it.
            hintString = a.getString(R.styleable.ThreeStateTextEdit_android_hint);
            inputTypeInt = a.getInt(R.styleable.ThreeStateTextEdit_android_inputType, DEFAULT_TEXT_INPUT_TYPE);
        } finally {
            a.recycle();
        }

        if (hintString != null) {
            textEdit.setHint(hintString);
        }

        textEdit.setFont(getContext(), fontName);

        // correcting methods to correspond inputType
        textEdit.setTransformationMethod(new PasswordTransformationMethod());
        // The whole input type is compared against the bare variation constants. For example, the
        // default TEXT_PERSON_NAME matches none of them, so masking is removed.
        Boolean isPassword = inputTypeInt == InputType.TYPE_NUMBER_VARIATION_PASSWORD || inputTypeInt == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || inputTypeInt == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        if (isPassword) {
            textEdit.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            textEdit.setTransformationMethod(null);
        }

        textEdit.setInputType(inputTypeInt);

        // set initial drawables
        if (drowableBgOnNeutral > 0)
            textEdit.setBackgroundResource(drowableBgOnNeutral);
    }

    @Override
    void onErrorStateChange(State state) {
        if (state == State.ERROR) {
            textEdit.setBackgroundResource(drowableBgOnError);
        } else if (state == State.OK) {
            textEdit.setBackgroundResource(drowableBgOnOk);
        } else {
            // For the neutral state, a missing neutral resource (not positive) falls back to the
            // OK background.
            textEdit.setBackgroundResource(drowableBgOnNeutral > 0 ? drowableBgOnNeutral : drowableBgOnOk);
        }
    }

    /**
     * will use that view as content view.
     * 
     * @param context
     */
    @Override
    View getContentView(Context context) {
        // Keeping the reference is what lets the constructor, setText, getText and the listeners
        // reach the inner field.
        textEdit = new EditTextWithFonts(context);
        return textEdit;
    }

    @Override
    public void registerValidator(final InputValidator validator) {
        super.registerValidator(validator);
        if (DEBUG) Log.d(TAG, "registerValidator");
        if (textEdit == null) {

        }
        
        // Validation runs after every edit, so the state flips to OK or ERROR while the user
        // types.
        textEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (validator.isValid(getText())) {
                    setState(State.OK);
                } else {
                    setState(State.ERROR);
                }
            }
        });

        // Focus gain is ignored, and only leaving the field re-validates it.
        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (validator.isValid(getText())) {
                        setState(State.OK);
                    } else {
                        setState(State.ERROR);
                    }
                }
            }
        });
    }

    public void setText(String text) {
        try {
            textEdit.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any exception this returns null, which callers and validators must accept.
     */
    public String getText() {
        try {
            return textEdit.getText().toString();
        } catch (Exception e) {
            Log.e(TAG, "troubles with EditText", e);
        }
        return null;
    }

    /**
     * Any exception from getText or the validator is swallowed and reported as invalid, so this
     * returns false rather than throwing.
     */
    @Override
    public boolean isValid() {
        boolean result = false;
        try {
            result = validator.isValid(getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
