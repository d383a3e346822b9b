package eu.jalvirix.hiengage.vfd.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;

public class PagerArrows {

    /**
     * The back and forward arrows in arrowContainer move the pager one page; ViewPager clamps at
     * the first and last page.
     */
    public static void bindPager(View arrowContainer, final ViewPager pager) {
        arrowContainer.findViewById(R.id.about_pager_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        arrowContainer.findViewById(R.id.about_pager_arrow_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
    }
}
