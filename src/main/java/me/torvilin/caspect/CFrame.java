/*
 * Exposes the three standard view constructors of CFrameLayout unchanged and adds no behaviour, so
 * layouts can reference it under this name.
 */
package me.torvilin.caspect;

import android.content.Context;
import android.util.AttributeSet;

public class CFrame extends CFrameLayout {

    public CFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFrame(Context context) {
        super(context);
    }
}
