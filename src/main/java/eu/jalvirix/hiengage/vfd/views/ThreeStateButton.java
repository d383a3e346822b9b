/*
 * Subclasses the library ThreeStateButton with only the context-and-attributes constructor, passed
 * straight through.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

public class ThreeStateButton extends me.torvilin.vfdcustomcell.view.ThreeStateButton {

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
