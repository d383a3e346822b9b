/*
 * Exercises the VFD app under Robolectric from a started MainActivityVFD: codes and region entries
 * are passed in, the main looper is drained with AppHost.idle, and the resulting popups, toasts,
 * fragments, notifications, alarms and log-collector events are checked. Each test calls start()
 * first, because that fills the main and app fields that the later steps and helpers read. Results
 * that arrive asynchronously are awaited by polling up to 400 times with 50 ms sleeps, about 20 s
 * at most. startedServices() drains the shadow application's queue of started-service intents into
 * one list that grows for the whole test. After each test, the static BLE flag is set back to
 * false.
 */
package eu.jalvirix.hiengage.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.BeaconSeenDispatcher;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiengageBeaconAliveLog;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.LogBuilder;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.ConstantsUI;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.EngageBroadCasterReceiver;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.activities.SplashScreenActivity;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;
import eu.jalvirix.hiengage.vfd.globals.PreferenceTags;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Codes and region events as the detection services send them (their MESSENGER, a
 * HiEngageMessageHandler), the background service and receiver, and the log uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CodesBackgroundTest {

    /**
     * The process rule comes from AppHost and is shared by every test class here.
     */
    @Rule
    public final TestRule process = AppHost.process();

    /**
     * Both fields are empty until start() runs; the tests and the storeLogin and startedServices
     * helpers rely on that call coming first.
     */
    private VFDApplication app;
    /**
     * The controller is kept, not only its activity, so a test can drive the main screen through
     * pause, stop and destroy itself.
     */
    private ActivityController<MainActivityVFD> main;

    /**
     * The flag is static, and the alarm test sets it to true, so it is reset after every test
     * rather than left for whichever test comes next.
     */
    @After
    public void deviceWithoutBle() {
        HiEngageApplication.setBle_available(false);
    }

    @Test
    public void poiCodeShowsItsPopupOnceUnlocksItAndPointsHomesMapThere() throws Exception {
        MainActivityVFD a = start();
        // An empty unlocked list at the start shows that the later "poi_museum1_en" entry was
        // written by this code and not by an earlier run.
        assertTrue(DbMesgHandler.getInstance(app).getAllUnlockedIdMsg().isEmpty());

        AppHost.code("m200b1");

        AppHost.idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains("You are near Old tapestry – Museum"));
        assertTrue(DbMesgHandler.getInstance(app).getAllUnlockedIdMsg().contains("poi_museum1_en"));

        // Sending the same code again after dismissing leaves the popup hidden, which is the
        // "once" in the test's name.
        popup.dismiss();
        AppHost.code("m200b1");
        AppHost.idle();
        assertFalse(popup.isShowing());

        // the terraces' AR unlocker: its toast, and home's map button then goes to the terraces
        AppHost.code("m201b1");
        AppHost.idle();
        // The terraces code sets a static flag on VFDApplication, and a toast confirms the same
        // unlock.
        assertTrue(VFDApplication.unlockedTerrazes);
        assertEquals(app.getString(R.string.terrazza_disponibile), ShadowToast.getTextOfLatestToast());
        popup.dismiss();
        // After that unlock, the home map button opens the location fragment with the terraces
        // subsection as its "location_section_id" argument.
        a.findViewById(R.id.home_map_btn).performClick();
        AppHost.idle();
        Fragment location = a.getSupportFragmentManager().findFragmentByTag("locationFrag");
        assertEquals(LeftDrawerMenuItems.SUBSECTION_LOCATION_TERRAZZA, location.getArguments().getInt("location_section_id"));

        // there the next terraces code pulses on the map
        AppHost.code("m201b2");
        AppHost.idle();
        popup.dismiss();
        // The callback must add to a final list because an anonymous class cannot assign a local
        // variable; getMapAsync hands the map over only once the looper is idled.
        final List<GoogleMap> map = new ArrayList<>();
        find(a.getSupportFragmentManager(), SupportMapFragment.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map.add(m);
            }
        });
        AppHost.idle();
        // The first circle on the map is the one expected to be visible after "m201b2".
        assertTrue(map.get(0).getCircles().get(0).isVisible());

        // a code outside the location POIs (a store) names no location
        AppHost.code("m210b1");
        AppHost.idle();
        // The same popup reference shows again here, so the app reuses one dialog instance across
        // codes, as this assertion depends on.
        assertTrue(popup.isShowing());
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains("You are near Bookshop"));
    }

    @Test
    public void exploreOpensThePoiDetailAndTheRefreshmentCodeItsStoreDetail() throws Exception {
        MainActivityVFD a = start();

        AppHost.code("m200b2");

        AppHost.idle();
        // The flag is read straight after the looper drains, before any button is pressed, so the
        // code alone sets it.
        assertTrue(VFDApplication.unlockedExperience);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.beacons_deteted_btn_explore).performClick();
        AppHost.idle();
        // The Explore button in the popup opens a detail fragment tagged "multibeacon" that lists
        // the POI's text.
        Fragment detail = a.getSupportFragmentManager().findFragmentByTag("multibeacon");
        assertTrue(AppHost.texts(detail.getView()).contains("Statue of the saint"));

        AppHost.code("m220b1");

        AppHost.idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains("Bar and cafe"));
        popup.findViewById(R.id.beacons_deteted_btn_explore).performClick();
        AppHost.idle();
        // The refreshment code's Explore opens a fragment tagged with its message id, and the
        // toolbar or menu then shows the refreshment section's string.
        Fragment store = a.getSupportFragmentManager().findFragmentByTag("Poirefreshment_en");
        assertTrue(AppHost.texts(store.getView()).contains("Refreshment point"));
        assertTrue(AppHost.texts(a).contains(app.getString(R.string.vfd_menu_section_ristoro)));
    }

    @Test
    public void regionEntryNotifiesOnceADayOnlyWithAStoredLogin() throws Exception {
        start();
        // A fresh service handling an empty intent with no login stored stops itself; this is the
        // negative half of the test's name.
        VFDBackGroundIntentService noLogin = Robolectric.buildService(VFDBackGroundIntentService.class).create().get();
        noLogin.onHandleIntent(new Intent());
        assertTrue(shadowOf(noLogin).isStoppedBySelf());

        storeLogin();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default zone is changed below, so the original is saved here and restored in the
        // finally block, even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone where it is now 13:30, while the terraces are open (09:00 - 18:10)
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Minutes since UTC midnight; the zone offset below is chosen so that local time
            // becomes exactly 13:30.
            int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
            // Offset = 810 − UTC minutes. For example, at 10:00 UTC (600) the offset is +210 min,
            // or UTC+3:30, and local time is 13:30; at 20:00 UTC (1200) it is −390 min, or
            // UTC−6:30, still 13:30.
            TimeZone.setDefault(new SimpleTimeZone((int) TimeUnit.MINUTES.toMillis(13 * 60 + 30 - minutes), "near"));

            VFDBackGroundIntentService service = Robolectric.buildService(VFDBackGroundIntentService.class).create().get();
            service.onHandleIntent(new Intent());
            // With a login stored, the service stays running after handling the intent, so it can
            // still receive the region entry.
            assertFalse(shadowOf(service).isStoppedBySelf());
            service.onEnteringEngageRegion("m200");
            // The notification is posted asynchronously, so this polls for it for up to about 20
            // s.
            for (int i = 0; i < 400 && shadowOf(nm).size() == 0; i++) Thread.sleep(50);
            assertEquals(1, shadowOf(nm).size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            // The notification text is the terraces-open message, and tapping it leads to the
            // splash screen rather than straight to the main activity.
            assertEquals("Fine weather: the terraces are open.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(SplashScreenActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

            // the same day, in a service started again
            ServiceController<VFDBackGroundIntentService> again = Robolectric.buildService(VFDBackGroundIntentService.class).create().startCommand(0, 1);
            for (int i = 0; i < 400 && !shadowOf(again.get()).isStoppedBySelf(); i++) Thread.sleep(50);
            again.get().onEnteringEngageRegion("m200");
            // A fixed half-second wait gives a wrongful second notification time to appear before
            // the count is checked again.
            Thread.sleep(500);
            assertEquals(1, shadowOf(nm).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmSetInBackgroundStartsTheServiceAndIsCancelledBack() throws Exception {
        MainActivityVFD a = start();
        storeLogin();
        // BLE is reported as available and the adapter is enabled so that leaving the app
        // schedules the background alarm.
        HiEngageApplication.setBle_available(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // The main screen is finished and destroyed, and STOPPED is reported to AppHost, before
        // the next scheduled alarm is read.
        a.finish();
        main.pause().stop().destroy();
        AppHost.report(ConstantsUI.STOPPED, null);
        AppHost.idle();
        // The alarm's PendingIntent wraps an intent carrying the receiver's ALARM_ACTION.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent wakeUp = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(EngageBroadCasterReceiver.ALARM_ACTION, wakeUp.getAction());

        // Intents already queued are drained here so that the next getNextStartedService call
        // returns only the service the alarm starts.
        startedServices();
        // Firing the PendingIntent makes the receiver start VFDBackGroundIntentService with the
        // same action copied into its "ACTION" extra.
        alarm.operation.send();
        AppHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(VFDBackGroundIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(EngageBroadCasterReceiver.ALARM_ACTION, started.getStringExtra("ACTION"));

        // Opening a new main activity cancels the alarm, so no scheduled alarm is left.
        Robolectric.buildActivity(MainActivityVFD.class).setup();
        AppHost.idle();
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void sessionMessageAndSeenBeaconEventsReachTheLogCollector() throws Exception {
        MainActivityVFD a = start();
        // The stub server's event list is cleared so that only this session's events are counted.
        StubServer.logEvents.clear();
        AppHost.code("m200b1");
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.beacons_deteted_btn_explore).performClick();
        AppHost.idle();
        // what the ranging records of the beacons it sees
        HiengageBeaconAliveLog.addBeacons(Collections.singletonList(new IBeacon("uuid", 200, 1)));

        a.finish();
        main.pause().stop().destroy();
        // Advancing the main looper by 6 s lets delayed work due in that window run once the
        // screen is destroyed.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // BeaconSeenDispatcher intents are only queued by Robolectric, so each one is started by
        // hand with its own intent to make the beacon log go out.
        for (Intent i : startedServices())
            if (i.getComponent().getClassName().equals(BeaconSeenDispatcher.class.getName()))
                Robolectric.buildService(BeaconSeenDispatcher.class, i).create().startCommand(0, 1);
        // Each entry is the event type and then either its code (type "a") or its action and msg;
        // for example, type "m", action "seen", msg "poi_museum1_en" gives "m seen
        // poi_museum1_en".
        List<String> expected = Arrays.asList(
                "s started null", "m seen poi_museum1_en", "m opened poi_museum1_en", "s ended null", "a m200b1,");
        List<String> events = new ArrayList<>();
        // Each pass rebuilds the event strings from scratch while holding the list's lock, since
        // the stub server may be adding to it at the same moment.
        for (int i = 0; i < 400 && !events.containsAll(expected); i++) {
            Thread.sleep(50);
            events.clear();
            synchronized (StubServer.logEvents) {
                for (Map<String, Object> e : StubServer.logEvents)
                    events.add(e.get("type") + " " + (e.get("type").equals("a") ? e.get("code") : e.get("action") + " " + e.get("msg")));
            }
        }
        assertTrue(events.toString(), events.containsAll(expected));
    }

    @Test
    public void anEventWrittenWhileAnUploadIsUnderwayIsSentByTheNextOne() throws Exception {
        start();
        HiTracker tracker = HiTracker.getInstance(app);
        // holding the collector's list keeps the first upload waiting for its answer
        synchronized (StubServer.logEvents) {
            tracker.send(new LogBuilder.GeneralEventBuilder("before").build());
            // The second event is written and dispatched while the first upload is still blocked
            // on the lock, so it can only leave in a later upload.
            tracker.forceDispatch();
            tracker.send(new LogBuilder.GeneralEventBuilder("during").build());
            tracker.forceDispatch();
        }
        List<Object> infos = new ArrayList<>();
        // Each pass forces another dispatch and re-reads the "info" values, until "during" has
        // arrived or about 20 s have passed.
        for (int i = 0; i < 400 && !infos.contains("during"); i++) {
            Thread.sleep(50);
            tracker.forceDispatch();
            synchronized (StubServer.logEvents) {
                infos.clear();
                for (Map<String, Object> e : StubServer.logEvents) infos.add(e.get("info"));
            }
        }
        assertTrue(infos.toString(), infos.contains("before") && infos.contains("during"));
    }

    /**
     * Starts the main screen through AppHost, keeps its controller, and casts the application to
     * VFDApplication; every test calls this first.
     */
    private MainActivityVFD start() throws Exception {
        main = AppHost.startController();
        app = (VFDApplication) RuntimeEnvironment.getApplication();
        return main.get();
    }

    /**
     * Every intent drained so far is kept here, so a later call still returns the ones from
     * earlier calls.
     */
    private final List<Intent> services = new ArrayList<>();

    /**
     * Moves each intent still queued on the shadow application into services and returns the whole
     * list.
     */
    private List<Intent> startedServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) services.add(i);
        return services;
    }

    /**
     * Depth-first search: each fragment is checked and then its child fragments, and the first
     * match of the type is returned; null fragment lists and null entries are skipped, and null
     * comes back when nothing matches.
     */
    private static <T> T find(android.support.v4.app.FragmentManager fm, Class<T> type) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** What a login stores. */
    private void storeLogin() {
        // The login flag is written under FLAG_LOGGED_IN with the value "MAIL_LOGIN", and the
        // wrapper is released after the save.
        PrefsWrapper pw = new PrefsWrapper(app);
        pw.save(PreferenceTags.FLAG_LOGGED_IN, "MAIL_LOGIN");
        pw.release();
    }
}
