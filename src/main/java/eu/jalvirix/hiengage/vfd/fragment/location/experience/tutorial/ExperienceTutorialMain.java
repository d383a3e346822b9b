/*
 * Shows an in-app tutorial as a swipeable pager, where each page is built from matching entries of
 * two string-array resources and a line indicator follows the pager. The continue button hands
 * control back to the parent fragment, which is expected to be a LocationContainerMainFragment, by
 * asking it to reload.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.LinePageIndicator;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.location.LocationContainerMainFragment;
import eu.jalvirix.hiengage.vfd.views.ButtonWithFonts;

public class ExperienceTutorialMain extends Fragment {

	private static final int LAYOUT = R.layout.location_experience_tutorail_main;
	private static final String TAG = ExperienceTutorialMain.class.getSimpleName();
	private static final boolean DEBUG = false;


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.location_experience_tutorail_main, container, false);
		ViewPager ml_pager = (ViewPager) rootView.findViewById(R.id.location_experience_tutorial_pager);
		LinePageIndicator mPageIndicator = (LinePageIndicator) rootView.findViewById(R.id.page_indicator);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one. The indicator is attached only after the adapter is set, since it needs the pager's
		// adapter to know the page count.
		ml_pager.setAdapter(new Adapter(getActivity(), getChildFragmentManager()));
		mPageIndicator.setViewPager(ml_pager);
		ButtonWithFonts btn_continue = (ButtonWithFonts) rootView.findViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				requestPagerToReload();
			}
		});
		return rootView;
	}

	private void requestPagerToReload() {
		// If the parent is some other fragment type, the cast fails and the error is only printed,
		// so pressing the button has no further effect.
		try {
			((LocationContainerMainFragment) getParentFragment()).pageReloadRequest(99);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page count comes from the images array while titles are read at the same position, so
	 * titles must have at least as many entries as images or getItem throws
	 * ArrayIndexOutOfBoundsException. As a state adapter, it drops fragments for pages away from
	 * the current one and keeps only their saved state.
	 */
	public static class Adapter extends FragmentStatePagerAdapter {

		String[] titles;
		String[] images;

		public Adapter(final Context cntx, final FragmentManager fragmentManager) {
			super(fragmentManager);
			titles = cntx.getResources().getStringArray(R.array.inapp_tutorial_titles);
			images = cntx.getResources().getStringArray(R.array.inapp_tutorial_images);
		}

		@Override
		public Fragment getItem(final int position) {
			return ExperienceTutorialPage.newInstance(titles[position], images[position]);
		}

		@Override
		public int getCount() {
			return images.length;
		}
	}

}
