/*
 * Fills the shared skeleton layout of AboutInnerSectionSkeletonFragment with an image pager over
 * the about_veneranda_images_array strings, fixed placeholder texts and three bottom buttons. The
 * parent calls these hooks from onViewCreated in the order pager, title, text, buttons, navbar
 * title.
 */
package eu.jalvirix.hiengage.vfd.fragment.aboutveneranda;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.SimpleImagePagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AboutInnerAboutVenerandaFragment extends AboutInnerSectionSkeletonFragment {
    LinePageIndicator lpi;
    LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    @Nullable
    Collection<Button> getBottomBtnsList() {
        List<Button> list = new ArrayList<>();
        // Three plain Buttons with no text or listeners; the parent gives each the same width
        // weight.
        for(int i = 0; i < 3; i++){
            list.add(new Button(getActivity()));
        }

        return list;
    }

    @Override
    void congigPagerView(RelativeLayout pagerContainer, ViewPager pager, PageIndicator indicator) {
        String[] imagesArra = getResources().getStringArray(R.array.about_veneranda_images_array);
        pager.setAdapter(new SimpleImagePagerAdapter(getActivity(), imagesArra));
        // The indicator is bound after the adapter is set, so it reads the page count from a pager
        // that already has its pages.
        indicator.setViewPager(pager);

    }

    @Override
    String getTitle() {
        return "my title";
    }

    @Override
    String getText() {
        return "my desc";
    }

    @Override
    String getSubsectionNavbarTitle() {
        return "subsection title";
    }
}
