package eu.jalvirix.hiengage.vfd.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.vfd.AppHost;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.fragment.menu.LeftDrawerMenuItems;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The terraces' skyline button, the AR camera screen with its pins and the panorama screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ArSkylineTest.DeviceCamera.class)
public class ArSkylineTest {

    @Rule
    public final TestRule process = AppHost.process();

    /** The device's camera reports its field of view, as real camera drivers do (Robolectric's doesn't). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            p.set("horizontal-view-angle", "60");
            p.set("vertical-view-angle", "45");
            return p;
        }
    }

    /** The synced AR POIs ar1..ar3. */
    private static final String[] TITLES = {"North tower", "Bell tower", "Royal palace"};
    private static final String[] DESCRIPTIONS = {"North tower.", "Bell tower.", "Royal palace."};
    private static final double[][] POSITIONS = {{45.465, 9.191}, {45.4638, 9.1895}, {45.4633, 9.1925}};

    /** Bearing of ar1..ar3 from the screens' fixed origin (flat-earth approximation, good to 0.1 degree here). */
    private static float bearing(int i) {
        double lat0 = 45.46422235, lon0 = 9.19101298;
        double dx = (POSITIONS[i][1] - lon0) * Math.cos(Math.toRadians(lat0)), dy = POSITIONS[i][0] - lat0;
        return (float) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
    }

    @Test
    public void withoutUnlockTheSkylineButtonShowsTheToast() throws Exception {
        MainActivityVFD main = terracesEvents();
        main.findViewById(R.id.open_skyline).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.questo_solo_su_terrazza), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cameraScreenPlacesPinsByBearingMovesThemAndOpensTheDetail() throws Exception {
        addBackCamera();
        Intent i = unlockAndOpenSkyline();
        assertEquals(ArVisualProto.class.getName(), i.getComponent().getClassName());

        RuntimeEnvironment.setQualifiers("+land"); // the screens' sensor math is for a device held in landscape
        ActivityController<ArVisualProto> c = Robolectric.buildActivity(ArVisualProto.class, i).setup().visible();
        ArVisualProto ar = c.get();
        SurfaceView surface = (SurfaceView) ar.findViewById(R.id.surface_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        assertTrue(shadowOf(ar.mCamera).isPreviewing());

        int centerX = 1280 / 2, centerY = 720 / 2;
        float pxPerDeg = 1280 / 60f;
        ViewGroup pins = (ViewGroup) ar.findViewById(R.id.floating_stuff);
        View radarRaster = ((ViewGroup) ar.findViewById(R.id.radarPOIView)).getChildAt(1);
        for (int p = 0; p < 3; p++) {
            turnTo(bearing(p));
            assertEquals(-bearing(p), radarRaster.getRotation(), 0.5f);
            List<View> shown = visiblePins(pins);
            assertEquals("one pin in sight of " + TITLES[p], 1, shown.size());
            assertEquals(centerX, shown.get(0).getTranslationX(), pxPerDeg / 2);
            assertEquals(centerY, shown.get(0).getTranslationY(), pxPerDeg / 2);
            // a sensor change moves it: 5 degrees to the right puts it 5 degrees left of the centre
            turnTo(bearing(p) + 5);
            assertEquals(centerX - 5 * pxPerDeg, shown.get(0).getTranslationX(), pxPerDeg / 2);
            shown.get(0).performClick();
            assertTrue(AppHost.texts(ar).contains(TITLES[p]));
        }
        assertEquals("one pin per synced AR POI", 3, pinCount(pins));

        // the popup opens the detail with the title and the description
        View popup = null;
        for (int k = 0; k < pins.getChildCount(); k++)
            if (!(pins.getChildAt(k) instanceof ImageView)) popup = pins.getChildAt(k);
        // it keeps its 240 dp, its right edge at the pin: the title shows on the screen beside it
        AppHost.idle();
        turnTo(bearing(2) + 5);
        assertEquals(480, popup.getWidth());
        int[] title = new int[2];
        popup.findViewById(R.id.location_poi_map_pin_title).getLocationOnScreen(title);
        assertTrue("title at x=" + title[0], title[0] > 0 && title[0] < centerX);
        popup.performClick();
        AppHost.idle();
        assertEquals(TITLES[2], ((TextView) ar.findViewById(R.id.ar_poi_detail_text_title)).getText().toString());
        assertEquals(DESCRIPTIONS[2], ((TextView) ar.findViewById(R.id.ar_poi_detail_text_descrition)).getText().toString());

        // the surface goes away on pause and comes back on resume: the camera opens again
        c.pause();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceDestroyed(holder);
        c.resume();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        assertEquals(1, holder.getCallbacks().size());
        assertFalse(ar.isFinishing());
        assertTrue(shadowOf(ar.mCamera).isPreviewing());

        // the switch, with its word, goes to the panorama
        assertEquals(ar.getString(R.string.ar_switch_view), ((TextView) ar.findViewById(R.id.ar_switch_view)).getText().toString());
        ar.findViewById(R.id.ar_switch_view).performClick();
        assertEquals(ArImageScroll.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());

        // back closes the detail, back again returns to the terraces
        ar.onBackPressed();
        AppHost.idle();
        assertEquals(null, ar.findViewById(R.id.ar_poi_detail_text_title));
        ar.onBackPressed();
        Intent back = shadowOf(ar).getNextStartedActivity();
        assertTrue(back.getBooleanExtra(MainActivityVFD.ARG_GOTO_TERRACES, false));
        MainActivityVFD main = Robolectric.buildActivity(MainActivityVFD.class, back).setup().visible().get();
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_skyline).getVisibility());
    }

    @Test
    public void withoutBackCameraThePanoramaScrollsWithTheCompass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Intent i = unlockAndOpenSkyline();
        assertEquals(ArImageScroll.class.getName(), i.getComponent().getClassName());

        RuntimeEnvironment.setQualifiers("+land");
        ArImageScroll ar = Robolectric.buildActivity(ArImageScroll.class, i).setup().visible().get();
        AppHost.idle();
        assertEquals(View.GONE, ar.findViewById(R.id.ar_switch_view).getVisibility());
        RecyclerView tiles = (RecyclerView) ar.findViewById(R.id.ar_recycler);
        ViewGroup pins = (ViewGroup) ar.findViewById(R.id.floating_stuff);

        turnTo(bearing(1));
        AppHost.idle();
        int first = ((LinearLayoutManager) tiles.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals(1, visiblePins(pins).size());
        visiblePins(pins).get(0).performClick();
        assertTrue(AppHost.texts(ar).contains(TITLES[1]));

        // a quarter turn left scrolls the 16 tiles of the full circle by 4
        turnTo(bearing(1) - 90);
        AppHost.idle();
        int moved = ((LinearLayoutManager) tiles.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals(first - 4, moved, 1);
        for (int k = 0; k < tiles.getChildCount(); k++)
            assertNotNull("tile shown", ((ImageView) tiles.getChildAt(k)).getDrawable());
    }

    private static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static MainActivityVFD terracesEvents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MainActivityVFD main = AppHost.start();
        main.OnLeftMenuItemSelected(LeftDrawerMenuItems.SUBSECTION_LOCATION_TERRAZZA);
        AppHost.idle();
        return main;
    }

    /** The terraces' ARUnlocker code reaches the app as the detection services send it, then the skyline button. */
    private static Intent unlockAndOpenSkyline() throws Exception {
        MainActivityVFD main = terracesEvents();
        AppHost.code("m201b1");
        AppHost.idle();
        main.findViewById(R.id.open_skyline).performClick();
        assertTrue(main.isFinishing());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /**
     * The rotation-vector sensor reports the device held in landscape (its top to the left, the camera
     * level) and turned so that the screens' sight direction is this bearing. The screens take the yaw
     * plus 75 degrees (a quarter turn to the camera less their 15-degree alignment), so the device
     * turns by 90 - 15 - bearing about the vertical after -90 degrees about its own y axis.
     */
    private static void turnTo(float bearing) {
        double a = Math.toRadians(75 - bearing) / 2, b = Math.toRadians(-90) / 2;
        float w1 = (float) Math.cos(a), z1 = (float) Math.sin(a), w2 = (float) Math.cos(b), y2 = (float) Math.sin(b);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(new float[]{-z1 * y2, w1 * y2, z1 * w2, w1 * w2}).build());
    }

    private static List<View> visiblePins(ViewGroup pins) {
        List<View> out = new ArrayList<>();
        for (int k = 0; k < pins.getChildCount(); k++)
            if (pins.getChildAt(k) instanceof ImageView && pins.getChildAt(k).getVisibility() == View.VISIBLE) out.add(pins.getChildAt(k));
        return out;
    }

    private static int pinCount(ViewGroup pins) {
        int n = 0;
        for (int k = 0; k < pins.getChildCount(); k++) if (pins.getChildAt(k) instanceof ImageView) n++;
        return n;
    }
}
