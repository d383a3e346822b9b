package eu.jalvirix.hiengage.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.os.Looper;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.lib.messages.ui.HiengageMessagesApplication;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsNetwork;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.ConstantsUI;
import eu.jalvirix.hiengage.vfd.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The message library's own Application (HiengageMessagesApplication), as an app built
 * on it runs: its start syncs the object store (rules included), and the codes and regions the
 * detection services report pass its rules engine (Rulers) before they reach the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryPathsTest.GuideApp.class)
public class LibraryPathsTest {

    /** An app built on the library: it keeps the ids of the messages the library hands over. */
    public static class GuideApp extends HiengageMessagesApplication {
        final List<String> received = new ArrayList<>();

        @Override
        public void onCreate() {
            try {
                // the host's part: the stub object store with the rule content below, and its keys
                // in the SDK's network settings (which the SDK reads from its ciphered netconf)
                AppHost.fresh();
                StubServer.dataDir = ruleContent();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ConstantsNetwork.CUSTOMER_ACCESS_KEY = "YOUR_S3_ACCESS_KEY";
            ConstantsNetwork.CUSTOMER_SECRET_ACCESS_KEY = "YOUR_S3_SECRET_KEY";
            ConstantsNetwork.CUSTOMER_BUCKET_NAME = StubServer.BUCKET;
            super.onCreate();
        }

        @Override
        public void onEngageMessagesReceived(ArrayList<HiEngageMessage> messages) {
            for (HiEngageMessage m : messages) received.add(m.getId());
        }

        @Override
        public Class<? extends BroadcastReceiver> getClassBroadcastReceiver() {
            return null;
        }

        @Override
        protected void setClassBackGroundService() {
        }

        @Override
        public void onErrorOccurred(byte code) {
        }
    }

    @Test
    public void rulesEnginePicksTheMessageOfACodeByTheBeaconsSeenInTheLastMinute() throws Exception {
        GuideApp app = synced();
        app.startHiEngageIntentService(null);

        // two messages share m200b1: "alone" when no other beacon was seen, "together" otherwise
        AppHost.code("m200b1");
        assertEquals(Collections.singletonList("poi_museum1_en"), app.received);
        AppHost.code("m201b1");
        AppHost.code("m200b1");
        assertEquals(Arrays.asList("poi_museum1_en", "poi_terraces1_en", "poi_museum2_en"), app.received);
        assertFalse(DbMesgHandler.getInstance(app).isMessageWithIdLocked("poi_museum2_en"));
    }

    @Test
    public void regionMessageComesAfterItsRuleDelayAndAnotherEntryStartsTheDelayAgain() throws Exception {
        GuideApp app = synced();
        app.startHiEngageIntentService(null);

        entering(200);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(app.received.isEmpty());
        entering(200);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("the first entry's message was dropped", app.received.isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("loc_museum_en"), app.received);
        assertFalse(HiengageMessagesApplication.isMessage_delayed());
    }

    /** The content set with three rules: poi_museum1 and poi_museum2 on code m200b1, loc_museum on region m200. */
    private static File ruleContent() throws Exception {
        Path copy = AppHost.contentCopy();
        Path client = copy.resolve("data/client");
        AppHost.edit(client.resolve("c0_en.json"), "\"r\":[]", "\"r\":[{\"id\":\"alone\",\"ver\":1},{\"id\":\"together\",\"ver\":1},{\"id\":\"entry\",\"ver\":1}]");
        write(client.resolve("alone.json"), "{\"label\":\"alone\",\"event\":\"onDecodeSignal\",\"nBeaconMin\":0,\"nBeaconMax\":0,\"timeSlot\":60,\"delay\":0}");
        write(client.resolve("together.json"), "{\"label\":\"together\",\"event\":\"onDecodeSignal\",\"nBeaconMin\":1,\"nBeaconMax\":50,\"timeSlot\":60,\"delay\":0}");
        write(client.resolve("entry.json"), "{\"label\":\"entry\",\"event\":\"onEnterRegion\",\"nBeaconMin\":0,\"nBeaconMax\":50,\"timeSlot\":60,\"delay\":5}");
        AppHost.edit(client.resolve("poi_museum1_en.json"), "\"code\":[\"m200b1\"]", "\"code\":[\"m200b1\"],\"rules\":\"alone\"");
        AppHost.edit(client.resolve("poi_museum2_en.json"), "\"code\":[\"m200b2\"]", "\"code\":[\"m200b1\"],\"rules\":\"together\"");
        AppHost.edit(client.resolve("loc_museum_en.json"), "\"code\":[]", "\"code\":[\"m200\"],\"rules\":\"entry\"");
        return copy.toFile();
    }

    /** The application's start has synced the object store: its sync thread has ended and its callback ran. */
    private static GuideApp synced() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("HiEngageMessageManager2")) t.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (GuideApp) RuntimeEnvironment.getApplication();
    }

    private static void entering(int major) throws Exception {
        HiEngageEvent event = new HiEngageEvent();
        event.code = HiEngageEvent.ENTERING_REGION;
        event.major = major;
        AppHost.report(ConstantsUI.SEARCHING, event);
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
