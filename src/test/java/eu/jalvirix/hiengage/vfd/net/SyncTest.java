/*
 * Runs the content sync that the splash activity starts against StubServer's content. It then
 * checks what lands in the message database, the event store, the app's private assets folder and
 * the application's beacon lists. Each test first calls AppHost.fresh; syncFromSplash then builds
 * the splash, waits for its sync thread to end and returns the application. Tests that vary the
 * content copy the data folder with AppHost.contentCopy, edit the copy and point
 * StubServer.dataDir at it. They restore the original folder in a finally block so that later
 * tests see unchanged content.
 */
package eu.jalvirix.hiengage.vfd.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.VFDApplication;
import eu.jalvirix.hiengage.vfd.activities.SplashScreenActivity;
import eu.jalvirix.hiengage.vfd.db.EventHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The content sync the splash starts, against the stub object store. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public final TestRule process = AppHost.process();

    /**
     * A minute-precision pattern, used to build the query days and the expected event times.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Test
    public void syncFillsMessagesAssetsEventsAndUnlockLists() throws Exception {
        AppHost.fresh();
        VFDApplication app = syncFromSplash();
        DbMesgHandler db = DbMesgHandler.getInstance(app);

        // Each language gets 27 cluster messages. The category, info and beacon-code lookups
        // return ids ending in the language code; code m200b1 leads to the first museum point.
        assertEquals(27, db.getMsgsIdByCluster("c0", "en").size());
        assertEquals(27, db.getMsgsIdByCluster("c0", "it").size());
        assertEquals(Collections.singletonList("loc_museum_it"), db.getMessagesIDByCathegoryAndInfo("locations", "museum", "it"));
        // The order of getMessagesIDByCathegory is not what is tested, so the result is sorted
        // first.
        assertEquals(Arrays.asList("poi_museum1_en", "poi_museum2_en"), sorted(db.getMessagesIDByCathegory("museumPOI", "en")));
        assertEquals(Collections.singletonList("poi_museum1_en"), db.getIdMsgByCode("m200b1", "en"));

        HiEngageMessage m = db.getMessageByID("poi_museum1_en");
        assertEquals("Old tapestry", m.getTitle());
        // Downloads go flat into the private "assets" directory: every image and audio path must
        // sit directly in it and be non-empty, and this message has two images.
        File assets = app.getDir("assets", Context.MODE_PRIVATE);
        assertEquals(2, m.getFile_image().size());
        for (String f : concat(m.getFile_image(), m.getFile_audio())) {
            assertEquals(assets, new File(f).getParentFile());
            assertTrue(f, new File(f).length() > 0);
        }
        assertTrue(m.getFile_audio().get(0).endsWith("1_guide_museum1.wav"));

        EventHandler events = EventHandler.getInstance(app);
        // The filter passes an empty first array and the categories music and bells. On the first
        // queried day this gives the organ event, then the bells event; on the second day it gives
        // only bells.
        EventHandler.Filter musicOrBells = new EventHandler.Filter(new String[0], new String[]{"music", "bells"});
        Date saturday = DAY.parse("2026-03-14 00:00"), monday = DAY.parse("2026-03-16 00:00");
        assertEquals(Arrays.asList("ev_organ_en", "ev_bells_en"), events.getMsgId(musicOrBells, saturday, saturday, 0));
        assertEquals(Collections.singletonList("ev_bells_en"), events.getMsgId(musicOrBells, monday, monday, 0));
        // A "cathedral" filter with language "it" returns only the Italian organ event.
        assertEquals(Collections.singletonList("ev_organ_it"), events.getMsgId(new EventHandler.Filter("cathedral"), saturday, saturday, 0, "it"));
        // Asked from a morning three days before, the next occurrence of the organ event is its
        // 17:00 start on the first queried day.
        assertEquals(DAY.parse("2026-03-14 17:00"), events.getNextEventOccurence("ev_organ_en", DAY.parse("2026-03-11 10:00")));

        // The sync also fills two beacon lists on the application, holding m201b1 and m200b2.
        assertEquals(Collections.singletonList("m201b1"), app.terrazzeBeacons);
        assertEquals(Collections.singletonList("m200b2"), app.experienceUnlock);
    }

    @Test
    public void aWrongSecretStoresNothing() throws Exception {
        AppHost.fresh();
        // Swaps the stub server's secret for that access key so that it no longer accepts the
        // app's requests. put returns the old secret, which the finally block restores for the
        // other tests.
        String secret = StubServer.S3_USERS.put("YOUR_S3_ACCESS_KEY", "another secret");
        try {
            VFDApplication app = syncFromSplash();
            // Nothing is stored: no messages for any language (null), no available_lang setting,
            // an empty assets folder, no events with every filter argument null, and no beacon
            // entries.
            assertTrue(DbMesgHandler.getInstance(app).getMsgsIdByCluster("c0", null).isEmpty());
            assertNull(DbMesgHandler.getInstance(app).getSettings("available_lang"));
            assertEquals(0, app.getDir("assets", Context.MODE_PRIVATE).list().length);
            assertTrue(EventHandler.getInstance(app).getMsgId(null, null, null, 0, null).isEmpty());
            assertTrue(app.terrazzeBeacons.isEmpty());
        } finally {
            StubServer.S3_USERS.put("YOUR_S3_ACCESS_KEY", secret);
        }
    }

    @Test
    public void aMessageWithAHigherVersionIsUpdatedOnTheNextSync() throws Exception {
        AppHost.fresh();
        VFDApplication app = syncFromSplash();
        // The first sync runs on the original content. The copy then raises the museum point and
        // the organ event from version 1 to 2, both in the cluster index and in their own files,
        // with a new title and a start moved from 17:00 to 20:00.
        File original = StubServer.dataDir;
        Path copy = AppHost.contentCopy();
        Path client = copy.resolve("data/client");
        AppHost.edit(client.resolve("c0_en.json"), "{\"id\":\"poi_museum1_en\",\"ver\":1}", "{\"id\":\"poi_museum1_en\",\"ver\":2}");
        AppHost.edit(client.resolve("c0_en.json"), "{\"id\":\"ev_organ_en\",\"ver\":1}", "{\"id\":\"ev_organ_en\",\"ver\":2}");
        AppHost.edit(client.resolve("poi_museum1_en.json"), "\"ver\":1", "\"ver\":2");
        AppHost.edit(client.resolve("poi_museum1_en.json"), "Old tapestry", "Restored tapestry");
        AppHost.edit(client.resolve("ev_organ_en.json"), "\"ver\":1", "\"ver\":2");
        // The start time sits inside a JSON string within the JSON file, so its quotes are escaped
        // again in the search text.
        AppHost.edit(client.resolve("ev_organ_en.json"), "\\\"start_time\\\": \\\"17:00\\\"", "\\\"start_time\\\": \\\"20:00\\\"");
        StubServer.dataDir = copy.toFile();
        try {
            syncFromSplash();
        } finally {
            StubServer.dataDir = original;
        }

        // The higher versions replaced the title and the event time; the Italian message, left at
        // version 1, keeps version 1.
        DbMesgHandler db = DbMesgHandler.getInstance(app);
        assertEquals("Restored tapestry", db.getMessageByID("poi_museum1_en").getTitle());
        assertEquals(2, db.getMessageByID("poi_museum1_en").getVersion());
        assertEquals(1, db.getMessageByID("poi_museum1_it").getVersion());
        assertEquals(DAY.parse("2026-03-14 20:00"), EventHandler.getInstance(app).getNextEventOccurence("ev_organ_en", DAY.parse("2026-03-11 10:00")));
    }

    @Test
    public void settingsWithoutAvailableLanguagesStillSyncTheDefaultLanguage() throws Exception {
        AppHost.fresh();
        File original = StubServer.dataDir;
        Path copy = AppHost.contentCopy();
        // Removes the available_lang entry and its trailing comma; the sync must still fill the 27
        // English cluster messages.
        AppHost.edit(copy.resolve("data/client/settings.json"), "\"available_lang\":\"it,en\",", "");
        StubServer.dataDir = copy.toFile();
        try {
            VFDApplication app = syncFromSplash();
            assertEquals(27, DbMesgHandler.getInstance(app).getMsgsIdByCluster("c0", "en").size());
        } finally {
            StubServer.dataDir = original;
        }
    }

    @Test
    public void anAssetTheServerLacksIsDownloadedOnTheNextSync() throws Exception {
        AppHost.fresh();
        File original = StubServer.dataDir;
        Path copy = AppHost.contentCopy();
        // One upload is deleted before the first sync and written back before the second. Every
        // image of the first museum point must then be non-empty, so a file missing at the first
        // sync is fetched later.
        Path image = copy.resolve("data/client/uploads/poi_b.png");
        byte[] png = Files.readAllBytes(image);
        Files.delete(image);
        StubServer.dataDir = copy.toFile();
        try {
            VFDApplication app = syncFromSplash();
            Files.write(image, png);
            syncFromSplash();
            for (String f : DbMesgHandler.getInstance(app).getMessageByID("poi_museum1_en").getFile_image()) {
                assertTrue(f, new File(f).length() > 0);
            }
        } finally {
            StubServer.dataDir = original;
        }
    }

    /** Launches the splash (the launcher activity) and waits until the sync thread it starts has ended. */
    private static VFDApplication syncFromSplash() throws Exception {
        // setup() takes the splash through create, start and resume, which starts the sync.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // the splash starts the sync thread, then sets its handler: a handler and no thread is a sync already ended
        Field handler = SplashScreenActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Polls up to 400 rounds, 25 ms apart, idling the main looper so the splash's posted work
        // runs. Any thread named "syncWithServer apphelp" is joined for up to 30 s; one more idle
        // then delivers what it posted before the application is returned.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean started = handler.get(splash) != null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("syncWithServer apphelp")) {
                    t.join(30000);
                    started = true;
                }
            }
            if (started) {
                shadowOf(Looper.getMainLooper()).idle();
                return (VFDApplication) RuntimeEnvironment.getApplication();
            }
            Thread.sleep(25);
        }
        // Reached only when neither the handler nor a sync thread appeared in all 400 rounds.
        throw new AssertionError("the splash did not start the sync");
    }

    private static List<String> sorted(List<String> l) {
        // Sorts in place and returns the same list.
        Collections.sort(l);
        return l;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        // Copies into a new list so that the message's own lists stay unchanged.
        List<String> r = new ArrayList<>(a);
        r.addAll(b);
        return r;
    }
}
