/*
 * One page of the home pager, showing a location's message: title, subtitle, first image and
 * today's opening time range. `getInstance` puts the location id into the arguments.
 * `onCreateView` reads it back, makes the page forward taps with that id, and `bind` fills the
 * views. The message is found in `DbMesgHandler` under category "locations" and an info field name
 * derived from the id. The nested adapter maps pages 0 to 3 to ids 33 to 36.
 */
package eu.jalvirix.hiengage.vfd.fragment.home;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.interfaces.LeftMenuItemSelection;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class LocationPreviewFragment extends Fragment {
	@LayoutRes
	private final static int LAYOUT = R.layout.home_top_event_pager_item;
	/**
	 * Category passed to `getMessage` for every page.
	 */
	private final static String LOACATION_MSG_STRING = "locations";

	int section_id;
	private static String LOCATiON_ID = "location id";

	public static LocationPreviewFragment getInstance(int sectionNumber) {
		LocationPreviewFragment f = new LocationPreviewFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		// Stored in the arguments so the id survives when the system recreates the fragment.
		args.putInt(LOCATiON_ID, sectionNumber);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		section_id = getArguments().getInt(LOCATiON_ID);
		View r = inflater.inflate(LAYOUT, container, false);
		r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is forwarded only to activities implementing LeftMenuItemSelection. The
				// location id doubles as the menu section id.
				if (getActivity() instanceof LeftMenuItemSelection) {
					((LeftMenuItemSelection) getActivity()).OnLeftMenuItemSelected(section_id);
				}


			}
		});
		bind(r);
		return r;

	}

	private void bind(View root) {
		ImageView image = (ImageView) root.findViewById(R.id.home_top_pager_item_image);
		TextViewWithFonts title = (TextViewWithFonts) root.findViewById(R.id.location_subsection_description_title);
		TextViewWithFonts desc = (TextViewWithFonts) root.findViewById(R.id.location_subsection_description_desc);
		TextViewWithFonts time = (TextViewWithFonts) root.findViewById(R.id.event_card_event_time);
		TextViewWithFonts fonts = (TextViewWithFonts) root.findViewById(R.id.event_card_event_is_running);
		ImageView small_clock = (ImageView) root.findViewById(R.id.home_top_pager_small_clock);
		// Any failure stops binding at that point and is only printed. A missing message leaves
		// all views as inflated; missing opening data still leaves the title, subtitle and image
		// set, but no time and no clock.
		try {
			HiEngageMessage msg = getMessage(LOACATION_MSG_STRING, section_id);

			title.setText(msg.getTitle());
			desc.setText(msg.getSubtitle());
			InfoPraticheMetadata metadata = InfoPraticheMetadata.from(msg);
			if (msg != null) {
				if (msg.getFile_image() != null) {
					if (msg.getFile_image().size() > 0) {
						String imagepath = msg.getFile_image().get(0);
						if (imagepath != null)
							MyImageLoader.loadImage(getActivity(), "file://" + imagepath, image);
					}
				}
			}

			// Today's opening time range from the message's metadata; the small clock is only
			// shown after this succeeds.
			String timeRnage = metadata.opening.today(null).getTimeRange();

			time.setText(timeRnage);
			small_clock.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chain: location id, then info field name, then the first message id in that category and
	 * field, then the message. An empty id list throws from `get(0)`, which `bind` catches.
	 */
	HiEngageMessage getMessage(String cathegory, int locationId) throws Exception {
		String sect = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
		DbMesgHandler dbh = DbMesgHandler.getInstance(getActivity());
		String msgId = dbh.getMessagesIDByCathegoryAndInfo(cathegory, sect).get(0);
		return dbh.getMessageByID(msgId);
	}

	public static class LocationPreviewPagerAdapter extends FragmentPagerAdapter {

		public LocationPreviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 3 keep the default 33, but `getCount` limits requests to
			// those four.
			int sect_id  = 33;
			switch (position) {
			case 0:
				sect_id = 33;
				break;
			case 1:
				sect_id = 34;
				break;
			case 2:
				sect_id = 35;
				break;
			case 3:
				sect_id = 36;
				break;
			default:
				break;
			}
			return  LocationPreviewFragment.getInstance(sect_id);
		}

		@Override
		public int getCount() {
			// Must match the four cases above; MapList uses the same ids 33 to 36 in the same
			// order.
			return 4;
		}
	}
}
