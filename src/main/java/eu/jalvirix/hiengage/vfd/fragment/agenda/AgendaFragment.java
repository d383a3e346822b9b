/*
 * Shows a day-by-day agenda: a header with the selected day's weekday and number over an image, a
 * month label with previous and next arrows, a horizontal strip of day cells, and a list of the
 * events for one day. The field selectedDate is the shared state: the month arrows move it and
 * rebuild the strip through updateUi, while a tapped day cell sets its day of month and reloads
 * the list through updateEvens. Events come from EventHandler.getMsgId and go into an
 * EventsListAdapter. A filter dialog runs as a child fragment, and EventBus requests reload the
 * saved filter while the fragment is between onResume and onPause.
 */
package eu.jalvirix.hiengage.vfd.fragment.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.adapters.EventsListAdapter;
import eu.jalvirix.hiengage.vfd.db.EventHandler;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventListUpdateRequest;
import eu.jalvirix.hiengage.vfd.interfaces.ModalFragmentManager;
import eu.jalvirix.hiengage.vfd.utils.CalendarUtils;
import eu.jalvirix.hiengage.vfd.utils.layoutmanager.WrappingLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.torvilin.caspect.CImageView;

public class AgendaFragment extends Fragment {

	private static final String TAG = "AgendaFragment";
	private static final int MAIN_LAYOUT = R.layout.agenda_fragment_main;
	private static final int MESE_ID = R.id.agenda_home_scroller_top_month;
	private static final int next = R.id.agenda_home_scroller_top_next_month;
	private static final int prev = R.id.agenda_home_scroller_top_prev_month;

	private boolean DEBUG = false;

	TextView mese_text;
	TextView top_dayOfWeek;
	TextView top_dayNumber;

	private Calendar selectedDate;

	/**
	 * Replaced in onCreateView with the divider's colour, which must happen before any
	 * DayViewHolder is built, because each holder tints its arrow once in its constructor.
	 */
	private static int ARROW_COLOR_SAME_AS_LINE = 0xffffffff;
	RecyclerView recyclerView;
	ListView eventListView;
	View visibleArea;
	View barrtaConFreccine;
	View topImage;
	EventsListAdapter ada;
	CalendarDaysAdapter dayStripAdapter;
	Context cntx;
	/**
	 * Stays null until an EventListUpdateRequest loads a saved filter, so earlier queries pass
	 * null to getMsgId; eventFilter below only builds and saves the initial filter.
	 */
	EventHandler.Filter filter;
	EventHandler eh;
	
	/**
	 * 0 is set by the expand button and 1 by the collapse button; the adapter starts at 0,
	 * matching the expand button's initial selected state.
	 */
	private int eventListExpansionState = 0;
	private EventHandler.Filter eventFilter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order below matters: the views must be found before the label and header texts are
		// set, cntx and eh before registerFilter reads locations and topics, and the list adapter
		// last, after the strip exists.
		selectedDate = Calendar.getInstance();
		View rv = inflater.inflate(MAIN_LAYOUT, container, false);
		
		eventListView = (ListView) rv.findViewById(R.id.agenda_home_event_list);
		enableTopElementScroll(inflater, container);
		
		visibleArea = rv.findViewById(R.id.genda_home_scroller_top_green);
		
		barrtaConFreccine = rv.findViewById(R.id.agenda_home_scroller_top_barretta_con_freccine);
		topImage = rv.findViewById(R.id.agenda_top_image);
		mese_text = (TextView) rv.findViewById(R.id.agenda_home_scroller_top_month);
		top_dayOfWeek = (TextView) rv.findViewById(R.id.agenda_home_scroller_top_day_of_week);
		top_dayNumber = (TextView) rv.findViewById(R.id.agenda_home_scroller_top_day_of_week_number);
		View divider = rv.findViewById(R.id.agenda_home_scroller_top_divider);
		// This cast only works while the divider's background is a plain colour drawable.
		ARROW_COLOR_SAME_AS_LINE = ((ColorDrawable) divider.getBackground()).getColor();


		recyclerView = (RecyclerView) rv.findViewById(R.id.agenda_home_scroller_top_days_of_week_recycler);

		cntx = getActivity();
		eh = EventHandler.getInstance(cntx);
		registerFilter(cntx, rv);
		registerMonthSelectorClickListener(rv);
		updateMonthLableAndTop();
		configTopTextOverImage(selectedDate);
		configCalendarDays(selectedDate, Locale.getDefault());
		int day = selectedDate.get(Calendar.DAY_OF_MONTH);


		// The strip has just been given a new adapter, so this brings today's cell into view.
		scrollDayTo();

		configEventListView(rv);
		return rv;
	}

	/**
	 * "E" gives the abbreviated weekday and "d" gives the day number without padding, both in the
	 * device locale, unlike the month label, which uses English.
	 */
	private void configTopTextOverImage(Calendar today2) {
		Date d = today2.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.getDefault());
		SimpleDateFormat sdf_num = new SimpleDateFormat("d", Locale.getDefault());
		top_dayOfWeek.setText(sdf.format(d));
		top_dayNumber.setText(sdf_num.format(d));
	}


	/**
	 * Returns the default display's size in pixels, so cntx must be the hosting Activity.
	 */
	private Point getScreenSize() {
		Display display = ((Activity) cntx).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	void enableTopElementScroll(LayoutInflater inflater, ViewGroup parent) {
		View heade = inflater.inflate(R.layout.agenda_fragment_listview_header, null, false);

		// Added before configEventListView sets the adapter, since older ListView versions reject
		// headers added after setAdapter.
		eventListView.addHeaderView( heade );
		eventListView.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every scroll callback, so the header follows the list continuously.
				computeTopElementPosition();
			}
		} );
	}

	void computeTopElementPosition() {
		// Before layout, or if the list has no child, getChildAt(0) is null; the exception is
		// swallowed and the header stays where it is.
		try {
			// Moves the top area up with the list, until only the arrow bar is left visible
			int scrollY = -eventListView.getChildAt( 0 ).getTop() + (eventListView.getFirstVisiblePosition() * 1000);

			// Example: an image 400 high and a bar 100 high give a delta of 300; with the first
			// row at top -120 and position 0, the area moves up 120, while any later position adds
			// 1000 per row and clamps it to -300.
			int delta = (topImage.getHeight() - barrtaConFreccine.getHeight());
			if(scrollY <= delta){

				visibleArea.setTranslationY(-scrollY);

			} else {
				visibleArea.setTranslationY( -delta );
			}



		} catch (Exception e) {
			if(DEBUG) e.printStackTrace();
		}
	}

	void configCalendarDays(Calendar calendar, Locale locale) {
		SimpleDateFormat week_sdf = new SimpleDateFormat("E", locale);
		SimpleDateFormat day_sdf = new SimpleDateFormat("d", locale);

		WrappingLinearLayoutManager wllm = new WrappingLinearLayoutManager(cntx, LinearLayoutManager.HORIZONTAL, false);
		Point screenZize = getScreenSize();

		recyclerView.setLayoutManager(wllm);


		List<String> daysOfWeekStrings = CalendarUtils.getDays(calendar, locale);

		// Cells are 0-based while days start at 1, so cell 0 reports day 1.
		dayStripAdapter = new CalendarDaysAdapter(cntx, screenZize.x, daysOfWeekStrings, new OnItemSelectedLinstener() {
			@Override
			public void onItemSelected(int position) {
				onDaySelectedInStrip(position+1);
			}
		});
		recyclerView.setAdapter(dayStripAdapter);
	}

	private void onDaySelectedInStrip(int dayOfCurrentMonth) {
		// Only the day of the month changes; the month and year stay those shown in the strip.
		selectedDate.set( Calendar.DATE, dayOfCurrentMonth );
		configTopTextOverImage(selectedDate);
		updateEvens(filter, selectedDate);
		scrollDayTo();
	}

	private void registerFilter(Context cntx, View rootView) {
		int FILTER_BTN_R = R.id.agenda_home_filter_button;
		int FILTER_BTN_R_arrow = R.id.agenda_home_filter_button_arrow;
		eventFilter = new EventHandler.Filter(eh.getLocations(), eh.getTopics());
		// Saves a filter that covers all locations and topics under the same key that onEvent
		// later loads.
		eventFilter.save(cntx, "vfd_test_topics");

		rootView.findViewById(FILTER_BTN_R_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterFrag();
			}
		});

		rootView.findViewById(FILTER_BTN_R).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterFrag();
			}
		});


	}

	private void showFilterFrag() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Removes any open filter dialog first, so that only one is shown.
		Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Adding to the back stack lets the back button close the dialog; show() commits the
		// transaction.
		ft.addToBackStack(null);

		// Create and show the dialog.
		AgendaFilterFragment newFragment = new AgendaFilterFragment();
		newFragment.show(ft, "dialog");
	}

	private void configEventListView(View root) {
		int LIST_ID = R.id.agenda_home_event_list;
		ListView lv = (ListView) root.findViewById(LIST_ID);
		
		eh = EventHandler.getInstance(cntx);

		// Starts with no event ids; the updateEvens call below fills it.
		ada = new EventsListAdapter(cntx, eventListExpansionState, null);

		ada.setOnEventClickListener(new EventsListAdapter.OnEventClickListener() {

			@Override
			public void onEventClick(String msg_d) {
				// mfm is null when the host activity does not implement ModalFragmentManager.
				mfm.showEvent(msg_d);
			}
		});

		lv.setAdapter(ada);

		updateEvens(filter, selectedDate);
	}

	/**
	 * EventBus calls this by name; only requests whose origin is the key used in registerFilter
	 * reload the filter and refresh the list.
	 */
	public void onEvent(EventListUpdateRequest e) {
		if (e.origin.equals("vfd_test_topics")) {
			filter =  EventHandler.Filter.load(cntx, "vfd_test_topics");
			updateEvens(filter, selectedDate);
		}
	}

	private void updateEvens(EventHandler.Filter filter, Calendar selectedDay) {
		Date date = selectedDay.getTime();
		// The selected day is passed as both the start and the end date.
		List<String> events_id_list = eh.getMsgId(filter, date, date, 0);

		ada.update(events_id_list);
		ada.notifyDataSetChanged();
		myLog(selectedDay);
	}

	/**
	 * Logs the selectedDate field rather than the argument; every caller passes that same object.
	 */
	private void myLog(Calendar selectedDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd");
		String formatted = sdf.format(selectedDate.getTime());
		Log.i(TAG, formatted);
	}

	@Override
	public void onPause() {
		// Unregistering here and registering in onResume means onEvent only runs while the
		// fragment is in the foreground.
		EventBus.getDefault().unregister(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		//register for the event
		EventBus.getDefault().register(this);
		MainActivityVFD.toolbar.setTitleBySection(48);
	}


	void updateMonthLableAndTop() {
		Date date = selectedDate.getTime();
		// Gives the English short month name and the four-digit year.
		SimpleDateFormat sif = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
		mese_text.setText(sif.format(date));

		SimpleDateFormat dof = new SimpleDateFormat("EE", Locale.ENGLISH);
		String giornoSetTxt = dof.format(date);
		String giornoSetNum = String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH));
	}

	void registerMonthSelectorClickListener(View rv) {
		rv.findViewById(R.id.agenda_home_scroller_top_prev_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back from January yields December of the previous year. A day past the
				// new month's end is clamped, e.g. 31 March back one month becomes 28 or 29 February.
				selectedDate.add(Calendar.MONTH, -1);
				updateUi();
			}
		});

		rv.findViewById(R.id.agenda_home_scroller_top_next_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate.add(Calendar.MONTH, 1);
				updateUi();
			}
		});

		final CImageView btn_collapse = (CImageView) rv.findViewById( R.id.agenda_home_top_btn_event_collapse );
		final CImageView btn_expand= (CImageView) rv.findViewById( R.id.agenda_home_top_btn_event_expand );

		btn_expand.setSelected(true);
		btn_expand.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventListExpansionState = 0;
				ada.setExpanded(eventListExpansionState);
				ada.notifyDataSetChanged();
				btn_expand.setSelected(true);
				btn_collapse.setSelected(false);
			}
		} );

		btn_collapse.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventListExpansionState = 1;
				ada.setExpanded( eventListExpansionState );
				ada.notifyDataSetChanged();
				btn_collapse.setSelected(true);
				btn_expand.setSelected(false);
			}
		} );


	}
	
	/**
	 * Builds a new strip adapter, so the day arrow is cleared after a month change until a cell is
	 * tapped again.
	 */
	void updateUi() {
		updateMonthLableAndTop();
		configCalendarDays( selectedDate, Locale.getDefault());
		scrollDayTo();
		configTopTextOverImage( selectedDate );
		// Month changes and day taps in the strip both use the stored filter.
		updateEvens( filter, selectedDate );
	}
	
	void scrollDayTo() {
		int day = selectedDate.get(Calendar.DAY_OF_MONTH);
		// Cell index day-1 holds the selected day, so this brings the cell before it into view;
		// for day 15 that is index 13, and for day 1 the index is clamped to 0.
		recyclerView.scrollToPosition( Math.max( (day - 2), 0 ) );
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof ModalFragmentManager) {
			mfm = (ModalFragmentManager) activity;
		}
	}

	ModalFragmentManager mfm;

	@Override
	public void onDetach() {
		mfm = null;

		super.onDetach();
	}

	public interface OnItemSelectedLinstener {
		public void onItemSelected(int position);
	}

	private class CalendarDaysAdapter extends RecyclerView.Adapter<AgendaFragment.DayViewHolder> {
		List<String> daysOfWeek;
		Context cntx;
		LayoutInflater inflater;
		int containerViewWidth;
		Calendar today;
		OnItemSelectedLinstener cb;

		/**
		 * NONE matches no position, so no arrow shows until a cell is tapped.
		 */
		static final int NONE = -1;
		static final int CELLS_PER_DAY = 7;
		public int selected = NONE;

		int c_uns_day;
		int c_uns_num;
		int c_sel_day;
		int c_sel_num;

		public CalendarDaysAdapter(Context cntx, int viewWidth, List<String> daysOfWeek, OnItemSelectedLinstener cb) {
			this.cntx = cntx;
			this.inflater = (LayoutInflater)
					cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.daysOfWeek = daysOfWeek;
			this.containerViewWidth = viewWidth;
			this.cb = cb;
			// Captured once, so the highlighted "today" is the day the adapter was built.
			today = Calendar.getInstance();

			c_uns_day = getResources().getColor(R.color.agenda_calendar_day_of_week);
			c_uns_num = getResources().getColor(R.color.agenda_calendar_day_number);
			c_sel_day = getResources().getColor(R.color.agenda_calendar_selected_day_of_week);
			c_sel_num = getResources().getColor(R.color.agenda_calendar_selected_day_number);
		}

		@Override
		public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View rv = 	inflater.inflate(R.layout.agenda_scroll_calendar_day_cell, parent, false);
			// Seven cells fill the screen width, e.g. 1080 pixels gives cells of 154, with integer
			// division dropping the 2-pixel remainder.
			rv.getLayoutParams().width = containerViewWidth/CELLS_PER_DAY;
			DayViewHolder dh = new DayViewHolder(rv);
			return dh;
		}

		@Override
		public void onBindViewHolder(final DayViewHolder holder, final int position) {
			int todayDayNum = -1;

			//se current è sullo stesso année e mese di calendar
			if(today.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && today.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) ) {
				todayDayNum = today.get(Calendar.DAY_OF_MONTH);
			}

			if(position==selected) {
				holder.freccia.setVisibility(View.VISIBLE);
			} else {
				holder.freccia.setVisibility(View.INVISIBLE);
			}

			if((position+1) == todayDayNum) {
				holder.week.setTextColor(c_sel_day);
				holder.day.setTextColor(c_sel_num);
			} else {
				holder.day.setTextColor(c_uns_num);
				holder.week.setTextColor(c_uns_day);
			}
			holder.week.setText(daysOfWeek.get(position));
			holder.day.setText(""+(position+1));

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setSelected(position);
				}
			});
		}

		@Override
		public int getItemCount() {
			return daysOfWeek.size();
		}


		/**
		 * Rebinds every cell to move the arrow, then reports the 0-based position, which the
		 * fragment turns into a day of the month.
		 */
		private void setSelected(int sel) {
			selected = sel;
			Log.d("AgendaFragment", "Selected: "+sel);
			notifyDataSetChanged();
			if(cb!=null) cb.onItemSelected(sel);
		}

	}

	class DayViewHolder extends RecyclerView.ViewHolder {
		TextView week;
		TextView day;
		ImageView freccia;
		View itemView;

		public DayViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			week = (TextView)  itemView.findViewById(R.id.agenda_scroll_calendar_cell_wek_day);
			day = (TextView)  itemView.findViewById(R.id.agenda_scroll_calendar_cell_day);
			freccia = (ImageView) itemView.findViewById(R.id.agenda_scroll_calendar_cell_day_freccina);
			// Tints the arrow to match the divider line, using the colour read in onCreateView.
			freccia.setColorFilter(ARROW_COLOR_SAME_AS_LINE);
		}
	}

}
