/*
 * Shows a landing screen whose background pager advances by itself every delayInMIllis
 * milliseconds, wrapping to the first page after the last. It also embeds the login buttons
 * fragment below the pager. The auto-swap loop runs on a Handler created in onCreateView. It
 * starts in onResume and is cancelled in onPause, so it only runs while the fragment is visible.
 */
package eu.jalvirix.hiengage.vfd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.adapters.LoginBackgroudPager;

public class LoginHomeFragment extends Fragment {

	private static final int LAYOUT = R.layout.login_landing_with_pager;
	private static final int TOP = R.id.login_home_pager_content;
	private static final int BOT = R.id.vnd_login_home_buttons;
	private View rootView;
	private ViewPager pager;
	private Handler handler;

	int delayInMIllis = 3000;
	LoginButtonsFragment btnMan;
	
	public LoginHomeFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LAYOUT, container, false);
		this.pager = (ViewPager)rootView.findViewById(R.id.login_landing_pager);
		PageIndicator indicator  = (PageIndicator) rootView.findViewById(R.id.login_landing_pager_indicator);
		this.pager.setAdapter(new LoginBackgroudPager(getActivity()));
		indicator.setViewPager(this.pager);
		// On recreation the FragmentManager restores the buttons fragment itself, so one is added
		// only on first creation to avoid duplicates.
		if(savedInstanceState==null){
			Fragment btnMan = new LoginButtonsFragment();
			getFragmentManager().beginTransaction().replace(R.id.login_landing_button_frame, btnMan).commit();			
		}
		handler = new Handler();
		return rootView;
	}
	void startAutoSwap(final ViewPager pager){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each run schedules the next one before swapping, so a single post keeps the loop
				// going until onPause removes it.
				startAutoSwap(pager);
				swapPage(pager);
			}
		}, delayInMIllis );
	}
	

	void swapPage(ViewPager pager){
		int totPager  = pager.getAdapter().getCount();
		// Wraps around: with 4 pages and page 3 showing, (3+1)%4 gives 0.
		int nexItem = (pager.getCurrentItem()+1)%totPager;
		pager.setCurrentItem(nexItem, true);
	}
	
	@Override
	public void onPause() {
		// Removes every pending swap; with a null token all callbacks and messages on this handler
		// are cleared.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.pager!=null){
			startAutoSwap(this.pager);
		}
	}

}
