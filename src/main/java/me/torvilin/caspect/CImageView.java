/*
 * An ImageView with no added behaviour, built through inflation's two-argument constructor.
 */
package me.torvilin.caspect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CImageView extends ImageView {

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
