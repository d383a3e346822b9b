/*
 * Declares an abstract subclass of ThreStateView whose only constructor passes context and
 * attributes to the superclass.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

import me.torvilin.vfdcustomcell.view.ThreStateView;

public abstract class SignupBaseView extends ThreStateView {

    public SignupBaseView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
