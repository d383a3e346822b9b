/*
 * Supplies a ViewPager whose adapter reports a fixed page count while its getItem returns null.
 */
package eu.jalvirix.hiengage.vfd.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class ZFakePagerAdapter extends FragmentPagerAdapter{
	
	int size;

	public ZFakePagerAdapter(FragmentManager fm, int size) {
		super(fm);
		this.size = size;
		
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}
	
	@Override
	public int getCount() {
		return size;
	}
	
	/**
	 * Builds itself with a ZFakePagerAdapter over the given FragmentManager, so its page count
	 * equals size.
	 */
	public static class ZFakeViewPager extends ViewPager{
		int size;

		@SuppressWarnings("deprecation")
		public ZFakeViewPager(Context context, FragmentManager fm, int size) {
			super(context);
			this.size = size;
			
			setAdapter(new ZFakePagerAdapter(fm, size));
		}		
		
	}

	

}
