/*
 * Drives the proximity engine through the real app start under Robolectric. Without a licence, the
 * audio service must show the expired-licence toast, and the BLE service must neither bind nor
 * register LE scans. A found code sent through the app's MESSENGER must come out as exactly one
 * EventCodeSeen. Region matching, nearest-beacon lookup and a truncated HTTP download are
 * exercised directly.
 */
package eu.jalvirix.hiengage.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageRegionListManager;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HttpsConnector;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.ConstantsUI;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageIntentService;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageIntentServiceLegacy;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeacon;
import eu.jalvirix.hiengage.proximity.ibeacon.IBeaconManager;
import eu.jalvirix.hiengage.proximity.ibeacon.Region;
import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.eventbusevents.EventCodeSeen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The detection engine start-up behind the licence gate and the route of a code to the app. */
@RunWith(RobolectricTestRunner.class)
public class ProximityTest {

    /**
     * after() runs even when a test fails, so a failure cannot leave Picasso's singleton behind
     * for the next test.
     */
    @Rule
    public final TestRule process = AppHost.process();

    /**
     * EventBus subscriber in the onEvent naming style; it collects every EventCodeSeen posted
     * while registered.
     */
    public static class Seen {
        public final List<EventCodeSeen> codes = new ArrayList<>();
        public void onEvent(EventCodeSeen e) { codes.add(e); }
    }

    /** The intent with which the app started the audio detection service. */
    private static Intent audioService() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns, so the intents passed over in this
        // loop are gone for later calls.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (HiEngageIntentServiceLegacy.class.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("the audio detection service was not started");
    }

    @Test
    public void withoutLicenceNoScanStartsAndTheAudioDecoderReportsErrorTwo() throws Exception {
        AppHost.start();
        Intent audio = audioService();
        // handleIntent runs the service's work on this thread; idling the main looper afterwards
        // lets a toast posted to it show.
        Robolectric.buildIntentService(HiEngageIntentServiceLegacy.class, audio).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.license_expired_error), ShadowToast.getTextOfLatestToast());

        // the BLE service, started as the app starts it, binds nothing and scans nothing
        final Intent bleIntent = new Intent(audio).setClass(RuntimeEnvironment.getApplication(), HiEngageIntentService.class);
        final HiEngageIntentService ble = Robolectric.buildIntentService(HiEngageIntentService.class, bleIntent).create().get();
        // onHandleIntent is protected, so it is reached through reflection on a daemon worker
        // thread; the daemon flag keeps a blocked worker from holding the JVM open.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Method m = HiEngageIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    m.setAccessible(true);
                    m.invoke(ble, bleIntent);
                } catch (Exception ignored) {
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
        // One second of real time lets the worker run before the checks, which assert only that
        // nothing was bound and no LE scan callback was registered.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(IBeaconManager.getInstanceForApplication(ble).isBound(ble));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aCodeFromTheDetectionServiceReachesTheAppAsEventCodeSeen() throws Exception {
        AppHost.start();
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        HiEngageEvent found = new HiEngageEvent();
        found.code = "m200b1";
        found.proximity = 1;
        AppHost.report(ConstantsUI.FOUND_CODE, found);
        // the final stop message repeats the event: not dispatched again
        AppHost.report(ConstantsUI.STOPPED, found);
        EventBus.getDefault().unregister(seen);
        // Exactly one, so the STOPPED report carrying the same event added none.
        assertEquals(1, seen.codes.size());
        assertEquals("m200b1", seen.codes.get(0).code);
        assertEquals(1, seen.codes.get(0).proximity);
    }

    @Test
    public void aRegionWithAMajorAbove127MatchesItsBeaconList() {
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        // Major 300 is beyond a signed byte's range; ranging must still be marked on the listed
        // region when the seen region has that major and no minor.
        HiEngageRegionListManager regions = new HiEngageRegionListManager(RuntimeEnvironment.getApplication(), new Region("r", uuid, 300, 5));
        regions.setStartedRanging(new Region("seen", uuid, 300, null), true);
        assertTrue(regions.hERLM.get(0).isStartedRanging());
    }

    @Test
    public void aRegionWithoutMajorReportsItsNearestBeacon() {
        String uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
        HiEngageRegionListManager regions = new HiEngageRegionListManager(RuntimeEnvironment.getApplication(), new Region("r", uuid, null, null));
        List<IBeacon> seen = new ArrayList<>();
        // One beacon only, so the nearest reported must be this one, whose minor is 3.
        seen.add(new IBeacon(uuid, 7, 3, -59, -65));
        assertEquals(3, regions.findNearestInBackGround(seen, new Region("seen", uuid, null, null)).getMinor());
    }

    @Test
    public void aConfigurationDownloadCutShortKeepsThePreviousCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the target file with a complete earlier copy that the failed download must not
        // replace.
        java.io.OutputStream old = app.openFileOutput("new_netconf.ini", 0);
        old.write("whole".getBytes());
        old.close();
        // a server that answers 200 and drops the connection inside its first chunk
        final java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try (java.net.Socket s = server.accept()) {
                    java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    // Reads request headers up to the blank line that ends them.
                    while (!r.readLine().isEmpty()) { }
                    // The chunk size 64 is hexadecimal for 100 bytes, but only three follow before
                    // the socket closes, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\ncut".getBytes());
                } catch (Exception ignored) {
                }
            }
        }).start();
        try {
            // The download must throw IOException; returning normally fails the test.
            HttpsConnector.downloadFileFromS3(app, "http://127.0.0.1:" + server.getLocalPort() + "/netconf.ini", "new_netconf.ini");
            throw new AssertionError("a download cut short was reported as done");
        } catch (java.io.IOException expected) {
        } finally {
            server.close();
        }
        java.util.Scanner in = new java.util.Scanner(app.openFileInput("new_netconf.ini"));
        assertEquals("whole", in.next());
        in.close();
    }
}
