/*
 * Subclasses the library ThreeStateTextEdit with only the context-and-attributes constructor,
 * passed straight through.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.util.AttributeSet;

public class ThreeStateTextEdit extends me.torvilin.vfdcustomcell.view.ThreeStateTextEdit {

    public ThreeStateTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
