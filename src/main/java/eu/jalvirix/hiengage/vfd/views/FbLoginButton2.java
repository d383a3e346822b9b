/*
 * Subclasses the Facebook SDK LoginButton without adding behaviour; each of its three constructors
 * only passes its arguments to the matching superclass constructor.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

public class FbLoginButton2 extends LoginButton {

    public FbLoginButton2(Context context) {
        super(context);
    }

    public FbLoginButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FbLoginButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
