/*
 * Extends ScrollView with one constructor that only passes the context through.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context) {
        super(context);
    }
}
