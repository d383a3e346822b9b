/*
 * Fragment listing maps in a `RecyclerView`. Row 0 is a general map message built in code with an
 * asset image, followed by one row per location in `locationlist` whose message could be read.
 * `MsgListLoader` reads the messages in the background and records which location ids succeeded.
 * `onLoadFinished` hands the messages to the adapter and the ids to the fragment, so row taps map
 * back to location ids. Taps go to `MainActivityVFD.onMapItemSelected`: 192 for the general map,
 * or 5 with a location id.
 */
package eu.jalvirix.hiengage.vfd.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.sandbox.loaders.SampleLoader2;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.utils.recycler.RecyclerItemClickListener;

import java.util.ArrayList;

public class MapList extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<HiEngageMessage>> {
	private final static String TAG = "MapList";
	@LayoutRes
	private final static int LAYOUT = R.layout.maps_list;

	/**
	 * Row order after the general map. The ids of the rows actually loaded turn click positions
	 * back into location ids.
	 */
	private int[] locationlist = {33, 34, 35, 36};

	RecyclerView rv;

	private View rootView;

	MyRecycler recycerAdapter;

	ArrayList<String> titles;

	/**
	 * Starts empty, in step with the adapter, which has no rows before the first load.
	 */
	ArrayList<Integer> loadedLocationIds = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LAYOUT, container, false);
		rv = (RecyclerView) rootView.findViewById(R.id.mapRecycler);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		recycerAdapter = new MyRecycler(inflater);

		// Touch handling turns taps into adapter positions rather than using per-row click
		// listeners.
		rv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				myOnItemClickLister(position);
			}
		}));

		rv.setAdapter(recycerAdapter);

		// `LoaderManager` reuses a loader already running under this id, so a recreated view gets
		// its results through `onLoadFinished` again.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		return rootView;

	}

	/**
	 * Example: position 3 gives the third loaded location id. The loader skips failed ones, so the
	 * ids of the loaded rows are used.
	 */
	void myOnItemClickLister(int position) {
		// the first item is the general map, the others follow locationlist
		if (position == 0) {
			callb.onMapItemSelected(192, -1);
		} else {
			// Worked case: if location 34 failed to load, the ids are [33, 35, 36], so row 2 reads
			// index 1 and opens 35.
			int locationId = loadedLocationIds.get(position - 1);
			callb.onMapItemSelected(5, locationId);
		}
	}

	MainActivityVFD callb;

	@Override
	public void onDetach() {
		super.onDetach();
		callb = null;
	}

	@Override
	public void onAttach(Activity activity) {

		// A host that is not `MainActivityVFD` is only logged, leaving `callb` null.
		try {
			callb = (MainActivityVFD) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			Log.wtf(TAG, "class cast?");
		}
		super.onAttach(activity);
	}

	/**
	 * Identifies this list's loader within the fragment's `LoaderManager`.
	 */
	private static final int LOADER_ID = 234;

	@Override
	public Loader<ArrayList<HiEngageMessage>> onCreateLoader(int id, Bundle args) {
		return new MsgListLoader(getActivity(), locationlist);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<HiEngageMessage>> loader, ArrayList<HiEngageMessage> data) {
		// Null data keeps the previous ids, and `setMessages` also ignores null, so rows and ids
		// stay paired.
		if (data != null) {
			loadedLocationIds = ((MsgListLoader) loader).loadedIds;
		}
		recycerAdapter.setMessages(data);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<HiEngageMessage>> loader) {
	}

	static HiEngageMessage createFakeMessageForGeneralMap(Context cntx) {
		String title = cntx.getResources().getString(R.string.map_list_general_map);
		HiEngageMessage msg = new HiEngageMessage(title, HiEngageMessage.MsgType.message);
		msg.setFile_image(new String[]{"/android_asset/imgs/general_map_button.jpg"});
		msg.setTitle(title);
		return msg;
	}

	public static class MsgListLoader extends SampleLoader2<ArrayList<HiEngageMessage>> {
		DbMesgHandler dbh;
		int[] locationIds;
		/**
		 * Volatile because it is written on the loader's background thread and read on the main
		 * thread in `onLoadFinished`.
		 */
		volatile ArrayList<Integer> loadedIds = new ArrayList<>();

		public MsgListLoader(Context ctx, int[] locationIds) {
			super(ctx);

			dbh = DbMesgHandler.getInstance(getContext());
			this.locationIds = locationIds;
		}

		@Override
		public ArrayList<HiEngageMessage> loadInBackground() {
			// After the leading general map entry, `results` and `ids` grow together, so entry i +
			// 1 of `results` belongs to `ids` entry i.
			ArrayList<HiEngageMessage> results = new ArrayList<>();
			ArrayList<Integer> ids = new ArrayList<>();
			results.add(createFakeMessageForGeneralMap(getContext()));
			for (int locationId : locationIds) {
				try {
					String sect = LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(locationId);
					// Same lookup chain as the pager pages; a missing message throws from
					// `get(0)`.
					String msgId = dbh.getMessagesIDByCathegoryAndInfo("locations", sect).get(0);
					HiEngageMessage msg = dbh.getMessageByID(msgId);
					results.add(msg);
					ids.add(locationId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The whole list is published after the loop, so the main thread never sees a partly
			// filled one.
			loadedIds = ids;
			if (results.size() < 1) {
				results = null;
			}
			return results;
		}
	}

	public static class MyRecycler extends RecyclerView.Adapter<CellHolder> {

		@LayoutRes
		private final static int ITEM_LAYOUT = R.layout.map_list_item;

		private LayoutInflater inflater;

		ArrayList<HiEngageMessage> messages;

		public MyRecycler(LayoutInflater inflater) {
			this.inflater = inflater;
			messages = new ArrayList<HiEngageMessage>();
		}

		@Override
		public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Log.d(TAG, "asdf");
			// If inflation fails, the error is printed and null is returned.
			CellHolder holder = null;
			try {
				View inflated = inflater.inflate(ITEM_LAYOUT, parent, false);
				holder = new CellHolder(inflated);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(CellHolder holder, int position) {
			// Positions index the loaded list directly, so position 0 is the general map.
			HiEngageMessage msg = messages.get(position);
			holder.title.setText(msg.getTitle());

			// Only the first image path is loaded; a message without images loads none.
			if (!msg.getFile_image().isEmpty()) {
				String imagePath = msg.getFile_image().get(0);
				MyImageLoader.loadImage(holder.image.getContext(), "file://" + imagePath, holder.image);
			}
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		/**
		 * A non-null list replaces the current one by reference and redraws every row.
		 */
		public void setMessages(ArrayList<HiEngageMessage> messages) {
			if (messages != null) {
				this.messages = messages;
				notifyDataSetChanged();
			}
		}
	}

	public static class CellHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView image;

		public CellHolder(View itemView) {
			super(itemView);
			// Both ids must exist in `map_list_item`; binding uses these views without checks.
			title = (TextView) itemView.findViewById(R.id.title);
			image = (ImageView) itemView.findViewById(R.id.image);
		}

	}
}
