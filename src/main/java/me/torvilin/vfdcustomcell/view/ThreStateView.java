package me.torvilin.vfdcustomcell.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.torvilin.vfdcustomcell.R;

/**
 * View which can be in one of the 3 states:
 * <ul>
 *     <li>Neutral</li>
 <li>OK</li>
 <li>ERROR</li>
 * </ul>
 * <p/>
 * </p>
 * This view is composed by:
 * +--------------------------------------------+
 * |  label    [zeroOrMoreSubviewHere/Vertical]
 * +----------------------------------------+
 * |                    getContentView()        |
 * |                    [ state icon ]------------- ICON AT RIGHT SIDE OF THIS AREA
 * +----------------------------------------+
 * </p>
 * + [errorView]
 * +--------------------------------------------+
 * <p/>
 * Child views declared inside this view are moved into the errorView.
 * <p/>
 */
public abstract class ThreStateView extends RelativeLayout {
    private static final String TAG = "SignupBaseView";
    private static final boolean DEBUG = true;

    protected int signupBaseViewStyle;

    public enum State {NEUTRAL, OK, ERROR}

    ;

    private static final int BASE_LAYOUT = R.layout.vfd_threstateview_main;
    private static final int VFD_EDIT_TEXT_STYLE_ERROR_1 = R.style.SignUpEditTextOnError;


    private State state = State.NEUTRAL;
    private View errorMsgView = null;
    private int errorMsgId = -1;

    /**
     * Resource ids read below default to -1 for an unset attribute. Icons are applied only when
     * the id is > 0.
     */
    protected int drowableBgOnError = 0;
    protected int drowableBgOnOk = 0;
    protected int drowableBgOnNeutral = 0;
    protected int checkboxIconNeutral = 0;
    protected int checkboxIconError = 0;
    protected int checkboxIconOk = 0;
    protected int labelColor = 0;
    protected String labelFontName;
    /**
     * -1 means no error style. setErrorText(String, int) applies its style only when this is >= 0.
     */
    protected int errorTextStyle = -1;
    protected View rootView;
    protected TextViewWithFonts label;
    protected ImageView icon_on_eutral = null;
    protected ImageView icon_on_right_ok = null;
    protected ImageView icon_on_right_error = null;
    protected ViewGroup errorView = null;
    protected InputValidator validator;

    static private int ID_PLACEHOLDR = R.id.vfd_thressstatecell_placeholder;

    private boolean mShowText;
    /**
     * These values mirror the XML errorMessageState integers. Any other value falls back to
     * NEUTRAL.
     */
    public static final int STATE_NEUTRAL = 0;
    public static final int STATE_OK = 1;
    public static final int STATE_ERROR = 2;
    public static final int INPUT_TYPE_PICKER = 3;

    /**
     * Construct view, read all attributes and inflate the layout.
     */
    public ThreStateView(Context context, AttributeSet attrs) {
        // Attributes must be read before init(), which uses the label, colour, font and icon
        // values. Subclass constructor bodies run only after this constructor returns, including
        // init() and getContentView().
        super(context, attrs);


        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SignupBaseView,
                0, 0);

        try {
            mShowText = attributes.getBoolean(R.styleable.SignupBaseView_showErrorText, false);
            int errorMsgInt = attributes.getResourceId(R.styleable.SignupBaseView_errorView, -1);
            errorTextStyle = attributes.getResourceId(R.styleable.SignupBaseView_errorTextStyle, -1);
            int intState = attributes.getInteger(R.styleable.SignupBaseView_errorMessageState, STATE_NEUTRAL);

            drowableBgOnOk = attributes.getResourceId(R.styleable.SignupBaseView_backgroundOnOk, -1);
            drowableBgOnError = attributes.getResourceId(R.styleable.SignupBaseView_backgroundOnError, -1);
            drowableBgOnNeutral = attributes.getResourceId(R.styleable.SignupBaseView_backgroundNeutral, -1);

            checkboxIconNeutral = attributes.getResourceId(R.styleable.SignupBaseView_checkboxIconNeutral, -1);
            checkboxIconError = attributes.getResourceId(R.styleable.SignupBaseView_checkboxIconOnError, -1);
            checkboxIconOk = attributes.getResourceId(R.styleable.SignupBaseView_checkboxIconOnOk, -1);

            labelColor=attributes.getColor(R.styleable.SignupBaseView_labelColor, Color.WHITE);
            labelFontName=attributes.getString(R.styleable.SignupBaseView_labelFontName);

            fontName=attributes.getString(R.styleable.TextViewWithFonts_fontName);
            switch (intState) {
                case STATE_OK:
                    state = State.OK;
                    break;
                case STATE_ERROR:
                    state = State.ERROR;
                    break;
                default:
                    state = State.NEUTRAL;
            }
            if (DEBUG) Log.i(TAG, "Status: " + state.name());
            errorMsgId = errorMsgInt;
            labelString=attributes.getString(R.styleable.SignupBaseView_label);

        } finally {
            attributes.recycle();
        }

        // Inflates the base layout and creates the content view. This happens before any subclass
        // field is assigned.
        init(context);
        if (state != State.NEUTRAL) {
            setIconState(state);
            errorView.setVisibility(state == State.ERROR ? VISIBLE : GONE);
        }

    }

    /**
     * XML-declared children are added after construction. Here they sit beside the inflated base
     * layout and are moved out before the framework finishes.
     */
    @Override
    protected void onFinishInflate() {
        if (DEBUG) Log.d(TAG,"onFinishInflate");
        moveChildsToErrorSlot();
        if (errorMsgId >= 0) {
            errorMsgView = findViewById(errorMsgId);
        }
        super.onFinishInflate();
    }

    /**
     * Method to move the views to the error slot
     */
    protected void moveChildsToErrorSlot() {
        // errorView is null when the layout from getLayout() has no R.id.errorView. Children then
        // stay where they are.
        if (errorView == null) {
            Log.e(TAG, "errorView is null .. va a sapere");
            return;
        }

        // The root of the inflated base layout is the only child that stays in place.
        View rv = findViewById(R.id.merge_tb_root);

        final int num = this.getChildCount();

        // Children are collected first, then moved. Removing them while indexing would shift the
        // indices and skip children.
        ArrayList<View> childs = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            View child = getChildAt(i);
            if (child.equals(rv)) {
                if (child == null) Log.wtf(TAG, "i got null on child" + i);
                else if (DEBUG) Log.i(TAG, "skip my own layout..");
            } else {
                childs.add(child);
            }
        }


        for (View v : childs) {
            removeView(v);
            errorView.addView(v);
        }
        invalidate();
        requestLayout();
    }

    protected void setShowText(boolean showText) {
        mShowText = showText;
        invalidate();
        requestLayout();

    }

    /**
     * Return current state of this view
     *
     * @return state if this view on validation
     */
    public State getState() {
        return state;
    }

    /**
     * Set state of this view, which will propagate the event to childs (if possible).
     *
     * @param mState new state
     */
    public void setState(State mState) {
        // errorView must exist: it is shown only in ERROR and hidden (GONE) otherwise. Icons
        // update before the subclass hook runs.
        if (DEBUG) Log.i(TAG, "setState(" + mState.name() + ")");
        state = mState;


        if(state==State.ERROR){
            errorView.setVisibility(VISIBLE);
        }else{
            errorView.setVisibility(GONE);
        }

        setIconState(state);
        onErrorStateChange(state);

        invalidate();
        requestLayout();
    }

    /**
     * An override must return a layout with the placeholder, the three simbolino icons, errorView
     * and name_lable ids. init() casts and dereferences each of them.
     */
    protected int getLayout() {
        return BASE_LAYOUT;
    }

    /**
     * REMEMBER CALL super.init(cntx);
     *
     * @param cntx
     */
    protected void init(Context cntx) {
        // This runs from the constructor, so an override sees no subclass fields yet and must call
        // super.init.
        if (DEBUG) Log.d(TAG, "init()");

        // Inflation must come first so that the findViewById calls below find the layout's views.
        rootView = inflate(getContext(), getLayout(), this);

        fillThePlaceHolder(cntx, rootView);


        icon_on_eutral = (ImageView) findViewById(R.id.simbolino_neutral);
        icon_on_right_ok = (ImageView) findViewById(R.id.simbolino_ok);
        icon_on_right_error = (ImageView) findViewById(R.id.simbolino_error);


        // The > 0 test skips the -1 used for an unset attribute, leaving the layout's own image.
        if (checkboxIconNeutral > 0) {
            icon_on_eutral.setImageResource(checkboxIconNeutral);
        }
        if (checkboxIconError > 0) {
            icon_on_right_error.setImageResource(checkboxIconError);
        }
        if (checkboxIconOk > 0) {
            icon_on_right_ok.setImageResource(checkboxIconOk);
        }


        errorView = (ViewGroup) findViewById(R.id.errorView);
        label=(TextViewWithFonts) findViewById(R.id.name_lable);

        //set the label
        try{
            label.setText(labelString);
        }catch (Exception e){

        }

        label.setTextColor(labelColor);
        // A null labelFontName leaves the label's current typeface.
        label.setFont(getContext(), labelFontName);

    }

    /**
     * Method should return the view that will fill the main structure of this compost view
     *
     * @param cntx use this to call thins like <code>new Customview(cntx)</code>
     * @return a view to be displayed
     */
    abstract View getContentView(Context cntx);

    /**
     * CHild classes should not call this directly, they should call {@link #setState(State)}
     *
     * @param state .
     */
    abstract void onErrorStateChange(State state);

    /**
     * Exactly one icon is visible. INVISIBLE rather than GONE keeps the icon slots' space, so the
     * row does not shift between states.
     */
    private void setIconState(State state) {
        switch (state) {
            case NEUTRAL:
                icon_on_eutral.setVisibility(VISIBLE);
                icon_on_right_ok.setVisibility(INVISIBLE);
                icon_on_right_error.setVisibility(INVISIBLE);
                break;
            case OK:
                icon_on_eutral.setVisibility(INVISIBLE);
                icon_on_right_ok.setVisibility(VISIBLE);
                icon_on_right_error.setVisibility(INVISIBLE);
                break;
            case ERROR:
                icon_on_eutral.setVisibility(INVISIBLE);
                icon_on_right_ok.setVisibility(INVISIBLE);
                icon_on_right_error.setVisibility(VISIBLE);
                break;

        }
    }


    public abstract boolean isValid();

    /**
     * Also updates the visible state, so calling it has side effects: it sets OK or ERROR.
     */
    public boolean isValidShowError() {
        boolean result = isValid();
        if (result) {
            setState(State.OK);
        } else {
            setState(State.ERROR);
        }

        return result;
    }

    /**
     * Stops at the first invalid view. Later views are neither checked nor given a new state. An
     * empty list returns true.
     */
    static public boolean validate(Iterable<ThreStateView> list) {
        boolean result = true;
        for (ThreStateView signupBaseView : list) {
            if (!signupBaseView.isValidShowError()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * register validator to be used with standard listener
     * standard listener wont work unless the controlled view offers a listener attatchment point, and implements a method to get the
     * text value to be validated.
     */
    public void registerValidator(final InputValidator validator) {
        // The base class only stores the validator. Subclasses attach the listeners that use it.
        this.validator = validator;


    }

    protected String fontName;
    protected String labelString;

    public void setErrorText(String text) {
        setErrorText(text, errorTextStyle);
    }

    /**
     * Creates the error TextView on first use. Unlike the String overload, no style is applied.
     */
    public void setErrorText(int stringId) {


        try {
            if (tv == null) {
                tv = new TextViewWithFonts(getContext());
            }

            tv.setText(stringId);
            if (tv.getParent() == null) {
                errorView.addView(tv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextViewWithFonts tv;

    public void setErrorText(String text, int style_id) {


        // Null or empty text removes the current error TextView. A fresh, empty one is then added
        // below.
        if (text == null || text.length()<1) {
            if (tv != null) {
                errorView.removeView(tv);
            }
            tv = null;

        }

        try {
            if (tv == null) {
                tv = new TextViewWithFonts(getContext());
                errorView.addView(tv);

            }

            tv.setText(text);

            // The style is applied only when the XML errorTextStyle was set. The style that is
            // applied is the style_id argument.
            if (errorTextStyle >= 0) {
                tv.applyStyle(getContext(), style_id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The boolean parameter is not read. LinkMovementMethod makes clickable spans in the text
     * respond to taps.
     */
    public void setErrorText(SpannedString stringBuilder, boolean unused) {
        try {
            if (tv == null) {
                tv = new TextViewWithFonts(getContext());
            }

            tv.setText(stringBuilder, TextView.BufferType.SPANNABLE);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            if (tv.getParent() == null) {
                errorView.addView(tv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        errorView.removeAllViews();
    }

    /**
     * Changes every error child except the default error TextView, such as the children moved in
     * from XML.
     */
    public void setDefaultErrorVisibility(int i) {
        setVisibilityToAll(i, tv);
    }

    /**
     * Sets visibility of all views except one.. usually the base one.
     *
     * @param visibility
     */
    private void setVisibilityToAll(int visibility, View exception) {
        int count = errorView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = errorView.getChildAt(i);
            // When exception is null, equals never matches, so every child gets the new
            // visibility.
            if (!child.equals(exception)) {
                child.setVisibility(visibility);
            }

        }
    }

    /**
     * Preforms:
     * <p/>
     * + invokes getContentView()
     * _ + adds created contentView on ID-placeholder, (from varible holding itds ID..specially set this value before initing)
     * _ + request layaout
     *
     * @param cntx     context to create the view and access topid it
     * @param rootView root of custom view to place the placeholder on
     */
    void fillThePlaceHolder(Context cntx, View rootView) {
        {
            // create content view as implemented by child, this cannot be replaced from outside.
            View content = getContentView(cntx);

            // find the placeholder and put hte content view along with it
            ViewGroup placeholder = (ViewGroup) findViewById(ID_PLACEHOLDR);

            // The content view goes into the vfd_thressstatecell_placeholder view of the inflated
            // layout. That layout must contain it as a ViewGroup.
            placeholder.addView(content);
        }


        requestLayout();
    }

    /**
     * validate given string
     */
    public interface InputValidator {
        public boolean isValid(String string);
    }

}
