/*
 * A plain ViewPager with only the two-argument constructor, the one that layout inflation calls.
 */
package eu.jalvirix.hiengage.vfd.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home pager, declared in layouts.
 */
public class HackedViewPager extends ViewPager {

    public HackedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
