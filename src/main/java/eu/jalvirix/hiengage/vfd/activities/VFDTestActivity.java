/*
 * Test screen, the splash bypass target, which inflates the home layout and binds a location
 * preview pager to a page indicator.
 */
package eu.jalvirix.hiengage.vfd.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.viewpagerindicator.PageIndicator;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.home.LocationPreviewFragment;
import eu.jalvirix.hiengage.vfd.views.HackedViewPager;

public class VFDTestActivity extends ActionBarActivity {

    View rootView;
    PageIndicator pi;
    HackedViewPager pager;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.home_new);
       confPager();

   }

    private void confPager() {
        pi = (PageIndicator) findViewById(R.id.page_indicator);
        pager = (HackedViewPager) findViewById(R.id.pager);
        // The adapter is given the activity's support fragment manager, so the pager's fragments
        // belong to this activity; the indicator is bound after the adapter is set.
        pager.setAdapter(new LocationPreviewFragment.LocationPreviewPagerAdapter(getSupportFragmentManager()));
        pi.setViewPager(pager);
        pager.setCurrentItem(0);
    }


    @Override
   public void onResume(){
       super.onResume();
   }
}
