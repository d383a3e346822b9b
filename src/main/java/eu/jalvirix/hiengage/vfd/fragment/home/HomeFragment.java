/*
 * Home screen fragment: a four-page pager of location previews with arrows and an indicator, two
 * buttons that stream guide videos, and buttons for tickets, all events and the map. It subscribes
 * to EventBus beacon sightings, turns each code into a location id through `BeconLocationCache`,
 * and remembers that id for five seconds using a `Handler` and a resetting `Runnable`. The map
 * button opens that location's map while the id is fresh, otherwise menu item 96. The host must be
 * a `MainActivityVFD`, because `onAttach` casts to it.
 */
package eu.jalvirix.hiengage.vfd.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.PageIndicator;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.beacons.BeconLocationCache;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.net.NetworkHelper;
import eu.jalvirix.hiengage.vfd.sandbox.video.VideoViewActivity;
import eu.jalvirix.hiengage.vfd.utils.RemoteSettings;
import eu.jalvirix.hiengage.vfd.utils.Utils;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;
import eu.jalvirix.hiengage.vfd.views.HackedViewPager;
import eu.jalvirix.hiengage.vfd.views.PagerArrows;

public class HomeFragment extends Fragment {
	private final static String TAG = "HomeFragment";
	private static final boolean DEBUG = false;

	@LayoutRes
	private final static int LAYOUT = R.layout.home_new;

	/**
	 * Stays null unless the host activity implements `ModalFragmentManager`.
	 */
	private ModalFragmentManager eventCallback = null;
	private MainActivityVFD leftMenu = null;
	private Context cntx;
	private LayoutInflater inflater;

	HackedViewPager pager;
	PageIndicator pi;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `pager` and `pi` must be found before `confPager` and `gg`, which both use them.
		rootView = inflater.inflate(LAYOUT, container, false);
		pi = (PageIndicator) rootView.findViewById(R.id.page_indicator);
		pager = (HackedViewPager) rootView.findViewById(R.id.pager);
		cntx = getActivity();
		this.inflater = inflater;

		/**
		 * get the callback to the parent activity, if this fragment is in the main activity.
		 * */
		Activity act = getActivity();
		if (act instanceof ModalFragmentManager)
			eventCallback = (ModalFragmentManager) act;

		confPager();

		configButtons(rootView);
		gg(rootView);
		configMapCliscListenr();
		return rootView;
	}

	BeconLocationCache blc;
	Handler timeHandler;
	LocationResetter lr;
	/**
	 * 5 * 1000 = 5000 ms that a sighted location stays valid.
	 */
	private static final long LOCATION_IS_MILLIS = 5 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in `onCreate`, before any view exists, so the event handler always has the
		// cache, handler and resetter once registration below takes effect.
		blc = new BeconLocationCache(getActivity());
		timeHandler = new Handler();
		lr = new LocationResetter();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);
		// Drops any pending resetter so it does not run after the fragment is gone.
		timeHandler.removeCallbacksAndMessages(null);
		lr = null;
		super.onDestroy();
	}

	private int lastLocationId = -1;// vale -1 inizialmente

	/**
	 * Worked case: a code mapping to location 34 sets the id to 34 and schedules a reset in 5 s.
	 * Another sighting within those 5 s restarts the timer, and after 5 s without sightings the id
	 * returns to -1. Results below 1 change neither the id nor the timer.
	 */
	public void onEventMainThread(EventCodeSeen beaconSeen) {
		int locationId = blc.getLocationForCode(beaconSeen.code);
		if (locationId >= 1) {
			lastLocationId = locationId;

			// Removing before posting keeps at most one reset pending, so each sighting extends
			// the window instead of stacking resets.
			timeHandler.removeCallbacks(lr);
			timeHandler.postDelayed(lr, LOCATION_IS_MILLIS);
		}
	}

	void configMapCliscListenr() {
		rootView.findViewById(R.id.home_map_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A positive id means a beacon for a known location was seen in the last five
				// seconds.
				if (lastLocationId > 0) {
					leftMenu.onMapItemSelected(5, lastLocationId);
				} else {
					leftMenu.OnLeftMenuItemSelected(96);
				}
			}
		});
	}

	/**
	 * Attaches the arrow container's controls to the pager.
	 */
	void gg(View rootView) {
		View view = rootView.findViewById(R.id.about_pager_arrow_container);
		PagerArrows.bindPager(view, pager);
	}

	private void configButtons(View rootView) {
		rootView.findViewById(R.id.home_video_travelnote_preview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Offline taps only show a connection error dialog; no URL is built.
					if (!NetworkHelper.isOnline(v.getContext())) {
						new AlertDialog.Builder(v.getContext()).setMessage(R.string.server_error_dialogue_connection_error).show();
					} else {
						String path = RemoteSettings.get(getActivity(), RemoteSettings.General.video_base_url);
						// The URL is the remote `video_base_url` value, then "Travel_note_guide_",
						// the value of `Utils.getLangBinary()`, and ".mp4".
						String fullpath = path + "Travel_note_guide_" + Utils.getLangBinary() + ".mp4";
						final Uri videoUri = Uri.parse(fullpath);
						VideoViewActivity.start(getActivity(), videoUri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rootView.findViewById(R.id.home_video_beacon_preview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!NetworkHelper.isOnline(v.getContext())) {
						new AlertDialog.Builder(v.getContext()).setMessage(R.string.server_error_dialogue_connection_error).show();
					} else {
						String path = RemoteSettings.get(getActivity(), RemoteSettings.General.video_base_url);
						// Same URL pattern as the travel note video, with the "Interactive_guide_"
						// file name.
						String fullpath = path + "Interactive_guide_" + Utils.getLangBinary() + ".mp4";
						final Uri videoUri = Uri.parse(fullpath);
						VideoViewActivity.start(getActivity(), videoUri);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rootView.findViewById(R.id.home_tickets_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.openBuyLinkPage(getActivity());
			}
		});

		rootView.findViewById(R.id.home_see_all_events_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// `leftMenu` is cleared in `onDetach`, so a tap arriving after detaching does
				// nothing.
				if (leftMenu != null) {
					leftMenu.OnLeftMenuItemSelected(48);
				}
			}

		});
	}

	private void confPager() {
		// The pages are nested fragments, so they go through the child fragment manager.
		pager.setAdapter(new LocationPreviewFragment.LocationPreviewPagerAdapter(getChildFragmentManager()));
		pi.setViewPager(pager);
		pager.setCurrentItem(0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		cntx = activity;
		// A host that is not `MainActivityVFD` fails here with a rethrown `ClassCastException`
		// carrying the activity's description.
		try {
			leftMenu = (MainActivityVFD) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		leftMenu = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Section 16 sets the shared toolbar's title each time the screen returns.
		MainActivityVFD.toolbar.setTitleBySection(16);

		GaSingleton.getInstance(getActivity()).sendScreenView("Home");
	}

	/**
	 * Run by the handler five seconds after the last accepted sighting; clearing the id sends the
	 * map button back to menu item 96.
	 */
	private class LocationResetter implements Runnable {

		@Override
		public void run() {
			lastLocationId = -1;
		}
	}
}
