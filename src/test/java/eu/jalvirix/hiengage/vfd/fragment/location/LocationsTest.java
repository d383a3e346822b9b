/*
 * Robolectric tests that start the app the way a user does and walk through the location section:
 * museum and cathedral pages in the location container's pager, the practical-info list, the
 * description dialogs, the experience map and POI list, POI details and the extra-content player.
 * Every test begins at AppHost.start or AppHost.startController, picks a location through the main
 * activity's menu or map callbacks, and then drives views with clicks, taps and lifecycle steps.
 * Content arrives from other threads, so reads go through eventually or dialog, which call idle
 * between attempts. The helpers at the end find pager pages, reach a GoogleMap through
 * getMapAsync, aim a touch at an info-window row and lay out the expandable list so its child rows
 * exist.
 */
package eu.jalvirix.hiengage.vfd.fragment.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import eu.jalvirix.hienegage.widget.infowindowclick.MapWrapperLayout;
import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.activities.ExtraContentActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.agenda.AgendaEventDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationPoiDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationSubsectionExperienceMap2;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.LocationSubsectionExperiencePoiList2;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.MultibeaconPoiDetailFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.MuseoHowManyTime;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.extra.AudioFilesPlayerFragment;
import eu.jalvirix.hiengage.vfd.fragment.location.experience.tutorial.ExperienceTutorialMain;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.maps.MiniMapFragment;
import eu.jalvirix.hiengage.vfd.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Location pages, experience and POI details, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationsTest {

    /**
     * Wraps every test; by the note on the first test, each test then runs as a fresh process with
     * its own database and image loader.
     */
    @Rule
    public final TestRule process = AppHost.process();

    /**
     * Subsection ids of the two locations, handed to OnLeftMenuItemSelected and onMapItemSelected.
     */
    private static final int MUSEUM = LeftDrawerMenuItems.SUBSECTION_LOCATION_MUSEUM, CATHEDRAL = LeftDrawerMenuItems.SUBSECTION_LOCATION_CATHEDRAL;

    /**
     * Data sources the media info provider was asked about, in call order; JUnit 4 builds a new
     * instance per test, so the list starts empty in each one.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** The device plays any audio file; its clock is in a zone where it is afternoon (a 12-hour clock differs). */
    @Before
    public void device() {
        // The provider is static on ShadowMediaPlayer, so each test installs its own, bound to
        // this instance's list.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                // A duration of 60000 ms and no preparation delay, so any file prepares at once
                // and looks one minute long.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Offset that brings the current UTC hour to 15; at 04 UTC it is 11, and at 00 UTC it is
        // 15, which the next line wraps to -9, so local time is 15:xx either way.
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // "%+d" always writes a sign, giving ids such as "GMT+11:00" or "GMT-9:00"; the afternoon
        // hour is what lets the clock check tell a 24-hour display from a 12-hour one.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+d:00", offset > 14 ? offset - 24 : offset)));
    }

    /**
     * The next test is a new process: its one-time flags are read from its fresh DB and its image
     * loader is built again (the loader threads of this test are gone with it).
     */
    @Test
    public void museumPagesShowTheSyncedContentAndTheExperienceStartsWithTutorialAndTourLength() throws Exception {
        MainActivityVFD a = AppHost.start();
        // With no page argument the container opens on page 0, the events page.
        a.OnLeftMenuItemSelected(MUSEUM);
        idle();
        // The main content fragment is the location container; the pager pages are its child
        // fragments.
        LocationContainerMainFragment location = (LocationContainerMainFragment) AppHost.content(a);
        ViewPager pager = (ViewPager) a.findViewById(R.id.location_container_main_pager);
        // The toolbar is a static field of the activity, read here without an instance.
        assertEquals("Museum", MainActivityVFD.toolbar.getTitle());

        // 0 events: subtitle, today, a 24-hour clock, the upcoming museum event, which opens its detail
        assertEquals(0, pager.getCurrentItem());
        final View events = page(location, LocationSubsectionEventsFragment.class).getView();
        // Built with the same default time zone set in device(), so the expected "today" label
        // matches the date the app formats.
        final String today = a.getString(R.string.locations_subs_events_today, new SimpleDateFormat("dd.MM", Locale.ENGLISH).format(new Date()));
        // Events come from loaders on other threads; the failure message lists all texts seen.
        eventually(() -> assertTrue(AppHost.texts(events).toString(),
                AppHost.texts(events).containsAll(Arrays.asList("History and works", today, "Drawings exhibition"))));
        String clock = ((TextView) events.findViewById(R.id.locations_subs_events_time)).getText().toString();
        // Hours 13 to 23 leave room around the 15:xx set in device(), e.g. "h.15:07" passes while
        // a 12-hour "h.3:07" fails.
        assertTrue(clock, clock.matches("h\\.(1[3-9]|2[0-3]):[0-5]\\d"));
        assertEquals(View.GONE, events.findViewById(R.id.open_skyline).getVisibility());
        ViewGroup cards = (ViewGroup) events.findViewById(R.id.locations_subs_events_eventlist);
        // Exactly one card: only the upcoming museum event is listed.
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        idle();
        // The event detail is tagged with its event id.
        assertEquals("eventev_expo_en", AppHost.content(a).getTag());
        assertTrue(AppHost.content(a) instanceof AgendaEventDetailFragment);
        // Back returns to the same container, so the location and pager references stay valid for
        // the rest of the test.
        a.onBackPressed();
        idle();

        // 1 description, 2 practical info, chosen from the tab bar
        a.findViewById(R.id.location_tabs_read).performClick();
        // Tab clicks only change the pager's page; idle lets the switch and any loading finish.
        idle();
        assertEquals(1, pager.getCurrentItem());
        View description = page(location, LocationSubsectionDescriptionFragment.class).getView();
        // The whole list is compared, so order and the absence of extra texts both count.
        eventually(() -> assertEquals(Arrays.asList("Museum", "History and works", "Description: Museum"), AppHost.texts(description)));
        a.findViewById(R.id.location_tabs_info).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        View info = page(location, LocationSubsectionInfoPraticheFragment.class).getView();
        eventually(() -> assertEquals(Arrays.asList("Opening hours", "Parking", "How to get there", "Concessions", "Rules", "Tickets"),
                AppHost.texts(info)));

        // experience, first use: 4 tutorial, continue -> 3 museum tour length, 30 minutes -> 5 the short tour's map
        a.findViewById(R.id.location_tabs_experience).performClick();
        idle();
        // On first use the experience tab lands on the tutorial page 4, not the map; the page
        // numbers do not follow the flow order 4, 3, 5.
        assertEquals(4, pager.getCurrentItem());
        page(location, ExperienceTutorialMain.class).getView().findViewById(R.id.btn_continue).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        page(location, MuseoHowManyTime.class).getView().findViewById(R.id.location_experience_museum_30_min).performClick();
        idle();
        assertEquals(5, pager.getCurrentItem());
        LocationSubsectionExperienceMap2 mapPage = page(location, LocationSubsectionExperienceMap2.class);
        // The map is fetched once and kept; later checks reuse it after the list page and back.
        GoogleMap map = map(mapPage);
        // The float literals widen to doubles that are not the decimal values, so this equality
        // holds only for markers placed from the same float values; the polyline below uses double
        // literals.
        eventually(() -> assertEquals(Arrays.asList(new LatLng(45.4633f, 9.1915f)), positions(visible(map))));
        // The toolbar reads visited over total POIs of the chosen tour, 0 of 1 for the short tour.
        assertEquals("0 / 1", toolbarTitle(mapPage));
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(45.4632, 9.1914), new LatLng(45.4634, 9.1916), new LatLng(45.4636, 9.1914)),
                map.getPolylines().get(0).getPoints());

        // 6 the list of the short tour; the clock switches to the full tour, which the map then shows too
        mapPage.getView().findViewById(R.id.location_experience_toolbar_list).performClick();
        // The list button moves the pager to page 6.
        idle();
        assertEquals(6, pager.getCurrentItem());
        LocationSubsectionExperiencePoiList2 listPage = page(location, LocationSubsectionExperiencePoiList2.class);
        eventually(() -> assertEquals(Arrays.asList("1", "Tapestries", "Old tapestry", "Museum", "0 / 1"), AppHost.texts(listPage.getView())));
        View listToolbar = listPage.getView().findViewById(R.id.location_subsection_toolbar);
        // No idle after this click: eventually pumps the loopers while waiting for the second POI
        // to appear.
        listToolbar.findViewById(R.id.location_experience_toolbar_time).performClick();
        eventually(() -> assertTrue(AppHost.texts(listPage.getView()).containsAll(Arrays.asList("0 / 2", "Old tapestry", "Statue of the saint"))));
        listToolbar.findViewById(R.id.location_experience_toolbar_location).performClick();
        // The location button goes back to the map page, which must now also show the full tour's
        // two markers.
        idle();
        assertEquals(5, pager.getCurrentItem());
        eventually(() -> assertEquals(2, visible(map).size()));
        assertEquals("0 / 2", toolbarTitle(mapPage));

        // not the first use any more: the experience tab goes straight to the map
        a.findViewById(R.id.location_tabs_event).performClick();
        // Leaving and coming back to the experience tab checks that the first-use flag was stored:
        // the tutorial and tour length pages are skipped.
        idle();
        a.findViewById(R.id.location_tabs_experience).performClick();
        idle();
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void practicalInfoShowsTodaysHoursParkingMiniMapConcessionsRulesAndTickets() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The second argument opens the container directly on page 2, practical info.
        a.OnLeftMenuItemSelected(MUSEUM, 2);
        idle();
        LocationSubsectionInfoPraticheFragment info = page((LocationContainerMainFragment) AppHost.content(a), LocationSubsectionInfoPraticheFragment.class);
        ExpandableListView list = (ExpandableListView) info.getView().findViewById(R.id.location_subsection_info_pratiche_list);
        // Six groups: hours, parking, directions, concessions, rules, tickets.
        eventually(() -> assertEquals(6, list.getExpandableListAdapter().getGroupCount()));

        // the museum's metadata opens every day 10:00-18:00, last ticket 17:00
        View hours = expand(list, 0);
        assertEquals("Open until 18:00", ((TextView) hours.findViewById(R.id.info_pratiche_timetable_open_until)).getText().toString());
        assertEquals("Last entry 17:00", ((TextView) hours.findViewById(R.id.info_pratiche_timetable_last_ingresso)).getText().toString());
        // The detail button starts an activity whose data is the hours URL; nextStarted takes that
        // intent from the shadow application's queue.
        hours.findViewById(R.id.info_pratiche_timetable_btn_detail).performClick();
        assertEquals("https://www.site-one.example/en/hours", nextStarted().getDataString());
        // Each group is collapsed before the next is expanded, so every expand starts from the
        // same short list.
        collapse(list, 0);

        ImageView parking = (ImageView) expand(list, 1);
        // The parking image is filled by the image loader on another thread.
        eventually(() -> assertNotNull(parking.getDrawable()));
        collapse(list, 1);

        expand(list, 2);
        // The mini map is a child fragment of the info page, looked up by its tag once the group
        // is open.
        MiniMapFragment mini = (MiniMapFragment) info.getChildFragmentManager().findFragmentByTag("mini_map_frag");
        // MiniMapFragment takes the SupportMapFragment branch of map(), which reads the map from
        // the fragment itself.
        GoogleMap miniMap = map(mini);
        assertEquals(1, miniMap.getMarkers().size());
        assertEquals(new LatLng(45.4632f, 9.1914f), miniMap.getMarkers().get(0).getPosition());
        // The camera is centred on the same museum point as the one marker.
        assertEquals(new LatLng(45.4632f, 9.1914f), miniMap.getCameraPosition().target);
        collapse(list, 2);

        // lines splits multi-line texts, so a body "Reduced up to 12 years\nFree for disabled
        // visitors" gives two entries.
        assertEquals(Arrays.asList("Reduced up to 12 years", "Free for disabled visitors"), lines(AppHost.texts(expand(list, 3))));
        collapse(list, 3);
        assertEquals(Arrays.asList("No food", "No flash"), lines(AppHost.texts(expand(list, 4))));
        collapse(list, 4);

        // The tickets group is clicked without expanding; its row index is its flat position minus
        // the first visible position, and the click opens the tickets URL.
        list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)) - list.getFirstVisiblePosition()).performClick();
        assertEquals("https://tickets.site-one.example/en", nextStarted().getDataString());
    }

    @Test
    public void cathedralButtonsShowThePageServicesCelebrationsAndCalendar() throws Exception {
        MainActivityVFD a = AppHost.start();
        // Page 1 of the cathedral is its description, which adds Celebrations and Calendar
        // buttons.
        a.OnLeftMenuItemSelected(CATHEDRAL, 1);
        idle();
        LocationSubsectionDescriptionFragment description = page((LocationContainerMainFragment) AppHost.content(a), LocationSubsectionDescriptionFragment.class);
        eventually(() -> assertEquals(Arrays.asList("Cathedral", "The nave and the windows", "Description: Cathedral", "Celebrations", "Calendar"),
                AppHost.texts(description.getView())));

        description.getView().findViewById(R.id.location_subsection_description_desc_celebration_btn_celeb).performClick();
        // The button's answer comes from a request on its own thread, so dialog polls for the
        // fragment tagged CathedralInfoDialogue0.
        Dialog celebrations = dialog(description, "CathedralInfoDialogue0");
        assertEquals("Celebrations", shadowOf(celebrations).getTitle().toString());
        assertTrue(lines(AppHost.texts(celebrations.getWindow().getDecorView())).contains("Celebrations: 8:00, 11:00, 17:30"));
        // Dismissed so the next lookup cannot pick up a dialog that is still showing.
        celebrations.dismiss();

        description.getView().findViewById(R.id.location_subsection_description_desc_celebration_btn_cal).performClick();
        // The calendar button opens a second dialog fragment with index 1 in its tag.
        assertEquals("Liturgical calendar", shadowOf(dialog(description, "CathedralInfoDialogue1")).getTitle().toString());
    }

    @Test
    public void aCathedralAnswerArrivingInTheBackgroundShowsOnReturn() throws Exception {
        // The controller gives the test manual control of the activity lifecycle.
        ActivityController<MainActivityVFD> c = AppHost.startController();
        c.get().OnLeftMenuItemSelected(CATHEDRAL, 1);
        idle();
        LocationSubsectionDescriptionFragment description = page((LocationContainerMainFragment) AppHost.content(c.get()), LocationSubsectionDescriptionFragment.class);
        eventually(() -> assertTrue(AppHost.texts(description.getView()).contains("Celebrations")));
        View celebrations = description.getView().findViewById(R.id.location_subsection_description_desc_celebration_btn_celeb);
        // After pausing, saving state and stopping, the click below fires in the background, so
        // the request's answer arrives while the activity is stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        celebrations.performClick();
        // The dialog fragment must still be added under its tag while stopped.
        eventually(() -> assertNotNull(description.getChildFragmentManager().findFragmentByTag("CathedralInfoDialogue0")));
        // Once restarted and resumed, the dialog of that fragment must be showing.
        c.start().resume();
        assertEquals("Celebrations", shadowOf(dialog(description, "CathedralInfoDialogue0")).getTitle().toString());
    }

    @Test
    public void aPinsInfoWindowRowOpensThePoiDetailOfItsMessage() throws Exception {
        MainActivityVFD a = AppHost.start();
        // The map callback opens the cathedral's container directly on page 5, the experience map.
        a.onMapItemSelected(5, CATHEDRAL);
        idle();
        LocationSubsectionExperienceMap2 mapPage = page((LocationContainerMainFragment) AppHost.content(a), LocationSubsectionExperienceMap2.class);
        GoogleMap map = map(mapPage);

        // the cathedral's two POIs form one crew: one pin at the captain's crew point
        eventually(() -> assertEquals(Arrays.asList(new LatLng(45.46418f, 9.192f)), positions(visible(map))));
        // Kept for the tap below, which needs the pin's screen position.
        List<Marker> pins = visible(map);
        assertEquals("0 / 2", toolbarTitle(mapPage));
        // a tap on the pin: the map shows its info window, one row per member of the crew
        pins.get(0).showInfoWindow();
        // Idle lets the map build the info window view.
        idle();
        ViewGroup window = (ViewGroup) map.getInfoWindow();
        // Two texts per row, code then title, so child 1 of the window is the Organ row.
        assertEquals(Arrays.asList("3.a", "Apse window", "3.b", "Organ"), AppHost.texts(window));

        // The touch goes through the wrapper layout, which routes clicks on info-window rows.
        tap((MapWrapperLayout) mapPage.getView().findViewById(R.id.map_wrapper_layout), map, pins.get(0), window.getChildAt(1));
        // Advances the main looper by a second so delayed work posted by the tap runs before the
        // content is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idle();
        MultibeaconPoiDetailFragment detail = (MultibeaconPoiDetailFragment) AppHost.content(a);
        // One pager page per crew member; page 1 is the tapped Organ row.
        assertEquals(2, detail.pager.getAdapter().getCount());
        assertEquals(1, detail.pager.getCurrentItem());
        assertEquals("Cathedral", MainActivityVFD.toolbar.getTitle());
        eventually(() -> assertTrue(AppHost.texts(detail.getView()).toString(), AppHost.texts(detail.getView()).containsAll(Arrays.asList("Organ", "Card: Organ"))));
    }

    @Test
    public void aPoiCodeSeenPulsesOnTheMapAndItsUnlockCountsAsVisited() throws Exception {
        MainActivityVFD a = AppHost.start();
        a.onMapItemSelected(5, CATHEDRAL);
        idle();
        LocationSubsectionExperienceMap2 mapPage = page((LocationContainerMainFragment) AppHost.content(a), LocationSubsectionExperienceMap2.class);
        GoogleMap map = map(mapPage);
        eventually(() -> assertEquals("0 / 2", toolbarTitle(mapPage)));
        // No circles exist before a code is seen.
        assertTrue(map.getCircles().isEmpty());

        // as the detection services hand a code to the app
        ((VFDApplication) RuntimeEnvironment.getApplication()).onEngageSignalFoundWithProximity("m202b2", 1);
        // The crew point where the cathedral's single pin stands.
        LatLng crewPoint = new LatLng(45.46418f, 9.192f);
        // Two circles, both centred on the crew point and visible while the pulse runs.
        assertEquals(2, map.getCircles().size());
        for (Circle c : map.getCircles()) {
            assertEquals(crewPoint, c.getCenter());
            assertTrue(c.isVisible());
        }
        assertEquals(crewPoint, map.getCameraPosition().target);
        // The camera moves to the crew point at zoom 19.
        assertEquals(19f, map.getCameraPosition().zoom, 0f);
        // The unlock raises the visited count from 0 to 1.
        eventually(() -> assertEquals("1 / 2", toolbarTitle(mapPage)));

        // the pulse ends and the circles hide
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        // Sixteen seconds on the main looper let the pulse finish; the circles stay on the map but
        // hidden.
        for (Circle c : map.getCircles()) assertFalse(c.isVisible());
    }

    @Test
    public void aPoiWithAudioOpensTheAudioPlayerWithItsFilesAndItsImagesInThePager() throws Exception {
        MainActivityVFD a = AppHost.start();
        // Opens the museum directly on its map page, then the list button goes to the POI list.
        a.onMapItemSelected(5, MUSEUM);
        idle();
        LocationContainerMainFragment location = (LocationContainerMainFragment) AppHost.content(a);
        page(location, LocationSubsectionExperienceMap2.class).getView().findViewById(R.id.location_experience_toolbar_list).performClick();
        idle();
        android.support.v7.widget.RecyclerView cards = (android.support.v7.widget.RecyclerView)
                page(location, LocationSubsectionExperiencePoiList2.class).getView().findViewById(R.id.location_subsection_experience_recycler);
        // Three cards in the list adapter.
        eventually(() -> assertEquals(3, cards.getAdapter().getItemCount()));
        // scrolled down and back in a short window, the card comes back from the cache and still opens its POI
        cards.getLayoutParams().height = 200;
        // A 200 px tall list cannot hold all cards, so scrolling 2000 px down and back takes them
        // off screen and reuses their views.
        cards.requestLayout();
        idle();
        cards.scrollBy(0, 2000);
        idle();
        cards.scrollBy(0, -2000);
        idle();
        // The card at adapter position 1 must still open its own POI after its view came back from
        // reuse.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        LocationPoiDetailFragment detail = (LocationPoiDetailFragment) AppHost.content(a);
        eventually(() -> assertTrue(AppHost.texts(detail.getView()).containsAll(Arrays.asList("Old tapestry", "Card: Old tapestry"))));

        detail.getView().findViewById(R.id.location_poi_detail_extra_btn_audio).performClick();
        // The audio button starts ExtraContentActivity; the intent is built into a real activity
        // below with setup, which runs create, start and resume.
        Intent audio = nextStarted();
        assertEquals(ExtraContentActivity.class.getName(), audio.getComponent().getClassName());
        ExtraContentActivity player = Robolectric.buildActivity(ExtraContentActivity.class, audio).setup().get();
        idle();
        // The player is the activity's first fragment.
        AudioFilesPlayerFragment audioFragment = (AudioFilesPlayerFragment) player.getSupportFragmentManager().getFragments().get(0);
        ViewPager audioPager = (ViewPager) audioFragment.getView().findViewById(R.id.pager);
        // The expected file list is read from the message database, not hard-coded.
        List<String> files = DbMesgHandler.getInstance(a).getMessageByID("poi_museum1_en").getFile_audio();
        assertEquals(1, files.size());
        assertTrue(files.get(0), files.get(0).endsWith("guide_museum1.wav"));
        assertEquals(1, audioPager.getAdapter().getCount());
        // The player asked the media provider about exactly that one file, once.
        assertEquals(Arrays.asList(DataSource.toDataSource(files.get(0))), played);
        assertTrue(AppHost.texts(audioPager).contains("Old tapestry"));

        detail.getView().findViewById(R.id.location_poi_detail_extra_btn_images).performClick();
        // The images button starts a second ExtraContentActivity, this time a gallery with two
        // pages.
        ExtraContentActivity gallery = Robolectric.buildActivity(ExtraContentActivity.class, nextStarted()).setup().get();
        idle();
        ViewPager imagePager = (ViewPager) gallery.findViewById(R.id.pager);
        assertEquals(2, imagePager.getAdapter().getCount());
    }

    // ---- the user's hands and eyes

    private interface Check {
        /**
         * Like Runnable but allowed to throw, so lambdas can hold any checked code.
         */
        void run() throws Exception;
    }

    /** Loaders, images and the page service answer on other threads: looks again for a while. */
    private static void eventually(Check check) throws Exception {
        // Tries up to 41 times, with idle between tries; the 41st AssertionError is rethrown,
        // while any other exception fails at once.
        for (int i = 0; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (i == 40) throw e;
                idle();
            }
        }
    }

    @Test
    public void aLocationWhoseIdEqualsTheLastItemPlusItsSubsectionStillOpens() throws Exception {
        // Opening the museum at page 2 and then the cathedral must still show the cathedral,
        // checked by the toolbar title.
        MainActivityVFD a = AppHost.start();
        a.OnLeftMenuItemSelected(MUSEUM, 2);
        idle();
        a.OnLeftMenuItemSelected(CATHEDRAL);
        idle();
        assertEquals("Cathedral", MainActivityVFD.toolbar.getTitle());
    }

    /**
     * Drains AppHost's work, moves the main looper 300 ms ahead so delayed posts run, then drains
     * again for whatever those posts queued.
     */
    private static void idle() throws Exception {
        AppHost.idle();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.idle();
    }

    /**
     * Returns the first child fragment of the container of the given type; if none, throws
     * AssertionError naming the class, so eventually would retry it like a failed check.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(LocationContainerMainFragment location, Class<T> type) {
        for (Fragment f : location.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static GoogleMap map(Fragment host) throws Exception {
        // Uses the host itself if it is a map fragment, otherwise its child map fragment with the
        // experience map id.
        SupportMapFragment f = host instanceof SupportMapFragment ? (SupportMapFragment) host
                : (SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.location_subsection_experience_map_fragment);
        // One-element array so the anonymous callback can hand the map back.
        final GoogleMap[] map = new GoogleMap[1];
        f.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idle lets the ready callback run; if it has not run by then the result is null.
        idle();
        return map[0];
    }

    /**
     * Only shown markers count, so markers that are present but hidden do not add to the pins.
     */
    private static List<Marker> visible(GoogleMap map) {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.isVisible()) out.add(m);
        return out;
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> out = new ArrayList<>();
        for (Marker m : markers) out.add(m.getPosition());
        return out;
    }

    private static String toolbarTitle(Fragment page) {
        // The title view of the experience toolbar, which holds the visited / total count.
        return ((TextView) page.getView().findViewById(R.id.location_experience_toolbar_title)).getText().toString();
    }

    /** A finger on the info window the map draws over the marker (centred above it, 32 dp up). */
    private static void tap(MapWrapperLayout wrapper, GoogleMap map, Marker marker, View row) {
        // Aims at the centre of the row: the window is centred above the marker and raised by 32
        // dp. With the marker at (500, 800), a 400x200 window, a full-width 100 px row at top 100
        // and 32 dp as 64 px, the touch lands at (500, 686).
        View window = map.getInfoWindow();
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        float x = p.x - window.getWidth() / 2f + row.getLeft() + row.getWidth() / 2f;
        float y = p.y - window.getHeight() - Utils.getPixelsFromDp(wrapper.getContext(), 32) + row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down then up at one point and one time, a tap; each event is recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            wrapper.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static View expand(ExpandableListView list, int group) throws Exception {
        // Clicking the group's flat position toggles it open, as a user's tap would.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        idle();
        // A fixed 1080 x 4000 layout makes the list create views for the open group's child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // getChildAt counts only laid-out views, so the flat position is shifted by the first
        // visible position.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static void collapse(ExpandableListView list, int group) throws Exception {
        // Collapses directly, without a click, then lets the list settle.
        list.collapseGroup(group);
        idle();
    }

    private static Intent nextStarted() {
        // Takes the next started intent off the shadow application's queue; null if none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog the page service's answer opens (the request runs on its own thread). */
    private static Dialog dialog(Fragment host, String tag) throws Exception {
        // Polls up to 100 idles; a dialog counts only when its fragment exists and the dialog is
        // showing.
        for (int i = 0; i < 100; i++) {
            idle();
            DialogFragment f = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
            if (f != null && f.getDialog() != null && f.getDialog().isShowing()) return f.getDialog();
        }
        throw new AssertionError("no dialog " + tag);
    }

    private static List<String> lines(List<String> texts) {
        // Splits each text on line breaks, trims and drops blanks, e.g. "No food\n\n No flash"
        // gives "No food" and "No flash".
        List<String> out = new ArrayList<>();
        for (String t : texts)
            for (String l : t.split("\n")) if (!l.trim().isEmpty()) out.add(l.trim());
        return out;
    }
}
