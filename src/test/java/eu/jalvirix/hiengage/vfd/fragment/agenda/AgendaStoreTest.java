/*
 * Starts the app on its synced content through AppHost.start and drives the map list, agenda,
 * event detail, store and refreshment screens, reading what they show through text, events and
 * row. The agenda helpers pick days in the day strip by adapter position day - 1. They build event
 * rows straight from the list's adapter, so rows off screen count too. Taps on the map list and on
 * the map's info window go through touch, which sends a down and up event pair, rather than
 * performClick. The agenda tests follow today's date: the days and month labels they expect are
 * worked out from Calendar.getInstance().
 */
package eu.jalvirix.hiengage.vfd.fragment.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.OverallMap;
import eu.jalvirix.hiengage.vfd.fragment.duomostore.StoreDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.DuomoStoreMapMap;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.utils.EtaGenerator;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Map list, agenda, store and refreshment point, each from the app's start on the synced content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AgendaStoreTest {

    /**
     * Each test runs inside the process rule from AppHost.
     */
    @Rule
    public final TestRule process = AppHost.process();

    @Test
    public void mapListOpensTheOverallMapAndTheLocationMaps() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.findViewById(R.id.home_map_btn).performClick();
        AppHost.idle();
        assertEquals(Arrays.asList("Maps", "General map", "Museum", "Terraces", "Cathedral", "Square"), AppHost.texts(a));

        // Position 0 is the general map, which must open OverallMap with its image already loaded.
        tap((RecyclerView) a.findViewById(R.id.mapRecycler), 0);
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof OverallMap);
        assertTrue(((SubsamplingScaleImageView) a.findViewById(R.id.subSamplingImageView)).hasImage());

        // Back to home, then the list is opened again to reach the cathedral at position 3.
        a.onBackPressed();
        AppHost.idle();
        a.findViewById(R.id.home_map_btn).performClick();
        AppHost.idle();
        tap((RecyclerView) a.findViewById(R.id.mapRecycler), 3);
        AppHost.idle();
        // toolbar is a static field on MainActivityVFD, so it is read without an instance.
        assertEquals(a.getString(R.string.vfd_menu_subsection_location_cathedral), MainActivityVFD.toolbar.getTitle());
        // the experience tab of the cathedral; on the first visit it begins with its tutorial (page 4)
        assertEquals(4, ((ViewPager) a.findViewById(R.id.location_container_main_pager)).getCurrentItem());
    }

    @Test
    public void agendaShowsTheEventsOfTheChosenDayAndTheTopicFilterNarrowsThem() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.findViewById(R.id.home_see_all_events_btn).performClick();
        AppHost.idle();
        AgendaFragment agenda = (AgendaFragment) AppHost.content(a);
        Calendar month = Calendar.getInstance();
        // The strip starts on the current month, labelled with a three-letter English month and a
        // four-digit year, as monthLabel formats it.
        assertEquals(monthLabel(month), text(a, R.id.agenda_home_scroller_top_month));

        // The day comes from the weekday, not a fixed date, so the test expects these events on
        // the first Monday and Saturday of any month.
        pickDay(a, dayOfThisMonth(Calendar.MONDAY));
        assertEquals(Arrays.asList("The sound of the bells"), events(a));
        pickDay(a, dayOfThisMonth(Calendar.SATURDAY));
        List<String> saturday = events(a);
        // Checked before sorting: in list order, the bells event is third on Saturday.
        assertEquals("The sound of the bells", saturday.get(2));
        // Sorted afterwards, so the full set of titles is compared regardless of order.
        Collections.sort(saturday);
        assertEquals(Arrays.asList("Drawings exhibition", "Organ concert", "The sound of the bells"), saturday);

        // compact cards leave the description out, expanded ones show it
        a.findViewById(R.id.agenda_home_top_btn_event_collapse).performClick();
        // Looked up by title, because the list order differs from the sorted order.
        assertNull(row(a, "Organ concert").findViewById(R.id.event_card_description));
        a.findViewById(R.id.agenda_home_top_btn_event_expand).performClick();
        assertNotNull(row(a, "Organ concert").findViewById(R.id.event_card_description));

        // the filter dialog: keep only the music topic
        a.findViewById(R.id.agenda_home_filter_button).performClick();
        AppHost.idle();
        // The filter is a DialogFragment tagged "dialog" in the agenda's child manager; its
        // AlertDialog holds the choice list.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) agenda.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        ListView choices = (ListView) dialog.findViewById(R.id.agenda_filter_list_listview);
        String music = a.getString(R.string.event_tag_music);
        // Rows after the "Topics" header are the topics; the rows before it are left as they are.
        int topicsHeader = Arrays.asList(choicesCaptions(choices)).indexOf("Topics");
        for (int i = topicsHeader + 1; i < choices.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so items off screen are reached too.
            View choice = choices.getAdapter().getView(i, null, choices);
            CheckedTextView caption = (CheckedTextView) choice.findViewById(R.id.agenda_filter_list_item_caption);
            // Clicks only the rows whose checked state differs from the wanted one: music on,
            // every other topic off. An unchecked music row is clicked, a checked other topic is
            // clicked, and an unchecked other topic is left alone.
            if (caption.isChecked() != music.contentEquals(caption.getText())) choice.performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Of Saturday's three events, only Organ concert remains under the music filter.
        assertEquals(Arrays.asList("Organ concert"), events(a));

        // Forward then back returns to the starting month; monthArrow checks the label at each
        // step.
        monthArrow(a, R.id.agenda_home_scroller_top_next_month, month, 1);
        monthArrow(a, R.id.agenda_home_scroller_top_prev_month, month, -1);
        assertEquals("the filter holds after a month change", Arrays.asList("Organ concert"), events(a));
    }

    @Test
    public void monthArrowsFromTheLastDayOfAMonthMoveOneMonth() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.findViewById(R.id.home_see_all_events_btn).performClick();
        AppHost.idle();
        Calendar month = Calendar.getInstance();
        // The test's own Calendar stays on day 1, so its add never rolls over while it tracks the
        // expected month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        pickDay(a, 1);
        // Steps forward until a month with 31 days is reached; starting in April (30 days), one
        // step lands in May.
        while (month.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) {
            a.findViewById(R.id.agenda_home_scroller_top_next_month).performClick();
            month.add(Calendar.MONTH, 1);
        }
        // Day 31 is selected in the strip. One month on from 31 January has no 31st day, yet the
        // label must still read February.
        pickDay(a, 31);
        // Twelve steps pass through every month of the year, the short ones included.
        for (int i = 0; i < 12; i++) {
            monthArrow(a, R.id.agenda_home_scroller_top_next_month, month, 1);
        }
        monthArrow(a, R.id.agenda_home_scroller_top_prev_month, month, -1);
    }

    @Test
    public void anEventStartingWithinTheMinuteShowsInOneMinute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Date now = new Date();
        assertEquals(app.getResources().getQuantityString(R.plurals.in_num_minutes, 1, 1),
                EtaGenerator.getEtaString(new Date(now.getTime() + 30 * 1000), now, app));
    }

    @Test
    public void anEventOpensItsDetailAndTheCalendarIntentCarriesItsDates() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The agenda is opened here from the drawer rather than from the home button.
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_AGENDA);
        AppHost.idle();
        pickDay(a, dayOfThisMonth(Calendar.SATURDAY));
        row(a, "Organ concert").performClick();
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof AgendaEventDetailFragment);
        assertEquals("Organ concert", text(a, R.id.event_card_event_title));
        assertEquals("Cathedral", text(a, R.id.event_card_description_short));
        assertEquals("Event: Organ concert", text(a, R.id.event_card_description));

        a.findViewById(R.id.agenda_event_datail_add_to_cal).performClick();
        Intent cal = shadowOf(a).getNextStartedActivity();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertEquals("Organ concert", cal.getStringExtra(CalendarContract.Events.TITLE));
        // The parsed day strings are midnights in the default time zone, so the intent's extras
        // must carry start-of-day times.
        assertEquals(day.parse("2020-01-01").getTime(), cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(day.parse("2037-12-31").getTime(), cal.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        a.findViewById(R.id.open_stupid_eevent_link).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.cathedral-events.example/en/event", link.getDataString());
    }

    @Test
    public void storeListsItsItemsInIndexOrderAndOpensTheRightDetail() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The store section is opened after unlocking by a code; its toolbar then reads position 1
        // of 3.
        DbMesgHandler.getInstance(a).unlockMessagesByCode("m210b2");
        a.OnLeftMenuItemSelected(LeftDrawerMenuItems.SECTION_STORE);
        AppHost.idle();
        assertEquals("1 / 3", text(a, R.id.location_experience_toolbar_title));

        // the map first: one pin per store, a pin's window opens that store
        GoogleMap map = map(a);
        // Three markers, one per store; the third is opened through its info window.
        assertEquals(3, map.getMarkers().size());
        map.getMarkers().get(2).showInfoWindow();
        // The info window is tapped with touch events rather than performClick.
        tapView(map.getInfoWindow());
        AppHost.idle();
        assertTrue(AppHost.content(a) instanceof StoreDetailFragment);
        assertEquals("Info point", text(a, R.id.event_card_event_title));
        a.onBackPressed();
        AppHost.idle();

        // the list
        a.findViewById(R.id.location_experience_toolbar_list).performClick();
        AppHost.idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.location_subsection_experience_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        // Position 0 is left out; rows from position 1 on carry a number and a title.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only finds rows that are laid out, which all three
            // are here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.location_experience_detail_numbered_icon_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.location_experience_detail_title)).getText());
        }
        assertEquals(Arrays.asList("1 Bookshop", "2 Gift shop", "3 Info point"), rows);

        // Adapter position 1 is the first store, Bookshop.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        assertEquals(a.getString(R.string.vfd_menu_section_store), MainActivityVFD.toolbar.getTitle());
        assertEquals("Bookshop", text(a, R.id.event_card_event_title));
        assertEquals("Bookshop.", text(a, R.id.event_card_description));
        assertEquals("Every day 9am-7pm", text(a, R.id.event_card_time));
        assertEquals("Via Esempio 1", text(a, R.id.event_card_event_location));
        a.findViewById(R.id.event_card_event_link_btn).performClick();
        assertEquals("https://shop.site-one.example/store1", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.event_card_event_location_btn).performClick();
        // The directions link is built from the store's coordinates.
        assertEquals("http://maps.google.com/maps?daddr=45.464,9.1915", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshmentDetailShowsItsHoursInTheAppLanguage() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The id of the first message in the refreshmentPOI category.
        String refreshment = DbMesgHandler.getInstance(a).getMessagesIDByCathegory("refreshmentPOI").get(0);
        // the app language chosen in the settings is Italian, the content stays English
        PrefsWrapper pw = new PrefsWrapper(a);
        pw.save("eu.jalvirix.hiengage.vfd.userinfo.app_lang", "it");
        // Saved and released before the second activity is built, so that activity reads the
        // stored language.
        pw.release();
        // Restored in finally, so any change to the default locale during this test does not reach
        // later tests.
        Locale device = Locale.getDefault();
        try {
            // the refreshment notification's intent
            Intent tapped = new Intent(a, MainActivityVFD.class).putExtra(MainActivityVFD.ARG_GOTO_RISTORO, refreshment);
            MainActivityVFD b = Robolectric.buildActivity(MainActivityVFD.class, tapped).setup().visible().get();
            // One second of looper time runs delayed work scheduled by setup, then idle runs
            // whatever that work posted.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppHost.idle();
            assertTrue(AppHost.content(b) instanceof StoreDetailFragment);
            assertEquals(b.getString(R.string.vfd_menu_section_ristoro), MainActivityVFD.toolbar.getTitle());
            assertEquals("Refreshment point", text(b, R.id.event_card_event_title));
            assertEquals("Tutti i giorni 10-18", text(b, R.id.event_card_time));
        } finally {
            Locale.setDefault(device);
        }
    }

    /** The text of that view in the topmost screen part that has it. */
    private static String text(MainActivityVFD a, int id) {
        // Looks in the content fragment's view first, then in the whole activity, so views outside
        // the fragment, such as the toolbar title, are found too.
        View v = AppHost.content(a).getView().findViewById(id);
        if (v == null) v = a.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps a month arrow and checks the strip shows the month it moved to. */
    private static void monthArrow(MainActivityVFD a, int arrow, Calendar month, int months) {
        a.findViewById(arrow).performClick();
        // The caller's Calendar moves along with the arrow, so it tracks the expected month over
        // many calls.
        month.add(Calendar.MONTH, months);
        assertEquals(monthLabel(month), text(a, R.id.agenda_home_scroller_top_month));
    }

    private static String monthLabel(Calendar c) {
        // Locale.ENGLISH fixes the month abbreviation regardless of the device's locale.
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** The first day of this month that falls on that weekday. */
    private static int dayOfThisMonth(int weekday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DAY_OF_MONTH, 1);
        // If the 1st is a Thursday and Saturday is asked for, the loop goes 1, 2, 3 and returns 3;
        // the result always lies between 1 and 7.
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** Taps that day in the agenda's day strip. */
    private static void pickDay(Activity a, int day) throws Exception {
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.agenda_home_scroller_top_days_of_week_recycler);
        // Scrolled first so that the view holder exists; positions are zero-based, so day 1 is
        // position 0.
        strip.scrollToPosition(day - 1);
        AppHost.idle();
        strip.findViewHolderForAdapterPosition(day - 1).itemView.performClick();
        AppHost.idle();
    }

    /** The titles of the event cards in the agenda's list, in list order. */
    private static List<String> events(Activity a) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) a.findViewById(R.id.agenda_home_event_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View title = list.getAdapter().getView(i, null, list).findViewById(R.id.event_card_event_title);
            // Rows without a title view are skipped.
            if (title != null) out.add(((TextView) title).getText().toString());
        }
        return out;
    }

    private static View row(Activity a, String title) {
        ListView list = (ListView) a.findViewById(R.id.agenda_home_event_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View t = row.findViewById(R.id.event_card_event_title);
            // contentEquals compares against the CharSequence directly, without building a String.
            if (t != null && title.contentEquals(((TextView) t).getText())) return row;
        }
        // A missing title fails the test at once rather than returning null.
        throw new AssertionError("no event " + title);
    }

    private static String[] choicesCaptions(ListView choices) {
        String[] out = new String[choices.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++)
            out[i] = ((TextView) choices.getAdapter().getView(i, null, choices).findViewById(R.id.agenda_filter_list_item_caption)).getText().toString();
        return out;
    }

    /** The map the store screen's map fragment shows. */
    private static GoogleMap map(MainActivityVFD a) throws Exception {
        DuomoStoreMapMap storeMap = (DuomoStoreMapMap) AppHost.content(a).getChildFragmentManager().findFragmentById(R.id.location_subsection_experience_content_container);
        // A one-element array lets the anonymous callback store the map. The callback runs during
        // the idle below, and map[0] stays null if it has not run.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) storeMap.getChildFragmentManager().findFragmentById(R.id.duomo_store_map_map_fragment)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppHost.idle();
        return map[0];
    }

    /** A finger's tap on the row at that adapter position. */
    private static void tap(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        AppHost.idle();
        // Row coordinates are relative to the RecyclerView, so the centre point is given in rv's
        // own frame.
        View row = rv.getLayoutManager().findViewByPosition(position);
        touch(rv, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    private static void tapView(View v) {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time, with the up 50 ms later, so the view reads a short
        // press as a click rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
