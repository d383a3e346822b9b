/*
 * A FrameLayout with no added behaviour; its three constructors pass through to the superclass, so
 * it can be built from code or from layout XML.
 */
package me.torvilin.caspect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CFrameLayout extends FrameLayout {

    public CFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFrameLayout(Context context) {
        super(context);
    }
}
