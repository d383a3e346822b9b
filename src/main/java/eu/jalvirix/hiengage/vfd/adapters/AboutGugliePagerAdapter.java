/*
 * Builds the pages of a ViewPager, one per spire in the given list. Each page is a FrameLayout
 * holding a center-cropped image loaded from the spire's small image path, with an overlay layout
 * on top that shows the donor count and the title. Pages are added to the container when created
 * and removed when destroyed. The FrameLayout itself is the key object for each page, so
 * isViewFromObject can compare by identity.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.MostLovedSpires;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;

import java.util.List;

public class AboutGugliePagerAdapter<T> extends PagerAdapter {

    List<MostLovedSpires.Spire> spires;
    Context cntx;

    public AboutGugliePagerAdapter(Context cntx, List<MostLovedSpires.Spire> spires) {
        this.spires = spires;
        this.cntx = cntx;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        MostLovedSpires.Spire spire = spires.get(position);

        ImageView iw = new ImageView(cntx);
        iw.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imagePath = spire.getSmallImage();


        FrameLayout fl = new FrameLayout(cntx);
        // The image is added before the overlay is inflated, so the overlay draws above it.
        fl.addView(iw);

        MyImageLoader.loadImage(cntx, imagePath, iw);


        // With a non-null root, View.inflate attaches the overlay to fl and returns fl, so the
        // lookups below search the whole page.
        View pageOverlay = View.inflate(cntx, R.layout.about_pager_guglia_page_overlay, fl);

        TextView number =  pageOverlay.findViewById(R.id.about_veneranda_most_loved_spire_number);
        String donorsNum = spire.donors;
        String donersString = cntx.getResources().getString(R.string.about_veneranda_donors);
        // For example, donors "12" and a resource string "donors" give "12 donors".
        number.setText(donorsNum + " " + donersString);

        TextView title = pageOverlay.findViewById(R.id.about_veneranda_most_loved_spire_title);
        title.setText(spire.title);

        container.addView(fl);

        return fl;
    }

    /**
     * The container must be the ViewPager itself, or the cast fails.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return spires.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
