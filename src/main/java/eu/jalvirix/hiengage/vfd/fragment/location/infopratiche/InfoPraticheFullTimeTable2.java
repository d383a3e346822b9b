/*
 * Builds a dialog with a full weekly timetable. It shows one row per entry of the metadata's
 * Sunday-based opening list, labelled with the English weekday name, plus an extra believers row
 * when the location is the cathedral. Rows are inflated from a cell layout into a vertical
 * LinearLayout wrapped in a ScrollView, and fillViewForGroup fills each one. Both metadata and
 * locationName must be non-null before onCreateDialog runs, because createList dereferences them.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.infopratiche;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.model.InfoPraticheMetadata;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InfoPraticheFullTimeTable2 extends DialogFragment {

	@LayoutRes
	private static final int ROW_LAYOUT = R.layout.info_pratiche_timetable_full_cell;
	LinearLayout ll;
	ScrollView sv;
	private String locationName;
	private InfoPraticheMetadata metadata;

	/**
	 * Once these references are dropped, the list cannot be rebuilt until metadata is set again.
	 */
	@Override
	public void onDestroyView() {
		metadata = null;
		ll = null;
		sv = null;
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context cntx = getActivity();
		TypedValue typedValue = new TypedValue();
		cntx.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle(R.string.info_pratiche_timetable_full_timetable_title)
				.setView(createList())
				.setPositiveButton(R.string.ok, null);
		return builder.create();
	}


	private View createList() {
		ArrayList<InfoPraticheMetadata.Day> days = metadata.opening.sundayBasedOpeningDayArray();
		ll = new LinearLayout(getActivity());
		sv = new ScrollView(getActivity());
		sv.addView(ll);
		ll.setOrientation(LinearLayout.VERTICAL);
		SimpleDateFormat sdf = new SimpleDateFormat("cccc", Locale.ENGLISH);
		Calendar c = Calendar.getInstance();
		LayoutInflater infalter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Calendar.DAY_OF_WEEK counts from SUNDAY = 1, so index i is set as i + 1. Index 0 gives
		// Sunday and index 6 gives Saturday, and the pattern cccc with Locale.ENGLISH formats the
		// day as its full stand-alone name, such as Sunday.
		for (int i = 0; i < days.size(); ++i) {
			c.set(Calendar.DAY_OF_WEEK, i + 1);
			Date d = c.getTime();
			String s = sdf.format(d);
			InfoPraticheMetadata.Day day = days.get(i);
			View r = infalter.inflate(R.layout.info_pratiche_timetable_full_cell, ll, false);
			fillViewForGroup(r, s, days.get(i));
			ll.addView(r);
		}
		// locationName is compared with the info field name of the cathedral subsection, which is
		// the string cathedral; a null locationName throws NullPointerException here.
		boolean isFedeli = locationName.equals(LeftDrawerMenuItems.getMsgInfoFieldNameFromLocation(LeftDrawerMenuItems.SUBSECTION_LOCATION_CATHEDRAL));
		if (isFedeli) {
			String marmotte = getString(R.string.info_pratiche_timetable_belivers);
			View r = infalter.inflate(R.layout.info_pratiche_timetable_full_cell, ll, false);
			fillViewForGroup(r, marmotte, metadata.opening.beliversTime());
			ll.addView(r);
		}
		return sv;
	}

	/**
	 * Fills one timetable row. An open day shows start - end, with the last ticket in parentheses
	 * when it is present: start 09:00, end 18:00 and last ticket 17:30 give 09:00 - 18:00 (17:30).
	 * A null day means closed, so the closed text is shown and the icon is tinted with the
	 * disabled overlay colour; SRC_ATOP keeps the icon's shape and replaces its colour.
	 */
	private void fillViewForGroup(View r, String label, InfoPraticheMetadata.Day day) {
		TextViewWithFonts tv_day = (TextViewWithFonts) r.findViewById(R.id.inafoPraticheCellTimeDayOfWeek);
		TextViewWithFonts tv_time = (TextViewWithFonts) r.findViewById(R.id.inafoPraticheTimeFullCellTime);
		ImageView icon = (ImageView) r.findViewById(R.id.inafoPraticheCellTimeDayIcon);
		tv_day.setText(label);
		if (day != null) {
			String tt = day.start_time + " - " + day.end_time;
			if (day.last_ticket != null) {
				tt += " (" + day.last_ticket + ")";
			}
			tv_time.setText(tt);
		} else {
			tv_time.setText(R.string.info_pratiche_timetable_closed);
			icon.setColorFilter(r.getResources().getColor(R.color.icon_disabled_overlay), PorterDuff.Mode.SRC_ATOP);
		}
	}


}
