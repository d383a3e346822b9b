/*
 * Drives the travel notes from the right drawer, taking photos, videos and audio through their
 * screens and checking the files, the stored paths, the menu badges and the gallery panels. Before
 * each test, one back-facing camera, its high-quality camcorder profile and a fake media store are
 * registered. The DeviceCamera shadow hands out parameter copies and delivers the JPEG 300 ms
 * after the shutter, so the tests advance the main looper to receive it. The launch and back
 * helpers stand in for the activity switches that Robolectric does not perform: they build each
 * screen from the intent the main activity started, and afterwards resume the main screen so its
 * badges update.
 */
package eu.jalvirix.hiengage.vfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import eu.jalvirix.hiengage.vfd.activities.CameraActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.camera.VideoActivity5;
import eu.jalvirix.hiengage.vfd.sandbox.audio.AudioRecordTest;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Travel notes from the right drawer: photo, video, audio and the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TravelNotesTest.DeviceCamera.class)
public class TravelNotesTest {

    /**
     * As a device's camera, it hands out a copy of its parameters (a change counts once handed back)
     * and delivers the JPEG some hundred ms after the shutter.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            // An empty Parameters is created reflectively, then filled from the shadow's flattened
            // string, so changes made to the copy reach the shadow only through setParameters.
            Camera.Parameters copy = ReflectionHelpers.callStaticMethod(Camera.class, "getEmptyParameters");
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // The shutter callback runs at once, while the JPEG callback alone is posted to the
            // main looper 300 ms later, with null shutter and raw callbacks; a test must advance
            // the looper at least that far.
            shutter.onShutter();
            new Handler(Looper.getMainLooper()).postDelayed(() -> super.takePicture(null, null, jpeg), 300);
        }
    }

    @Rule
    public final TestRule process = AppHost.process();

    /**
     * One instance per test; the video test reads its rows to check the stored file path.
     */
    private final LegacyMediaStore mediaStore = new LegacyMediaStore();

    /** The device: one back camera with its high-quality camcorder profile, and its media store. */
    @Before
    public void device() throws Exception {
        // Camera 0 faces back and is mounted at 90°, the angle that the rotation assertions in the
        // photo test build on.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // High-quality profile for camera 0: MPEG-4 and H.264 at 2,000,000 bit/s, 30 fps and
        // 1280×720, with AAC audio at 128,000 bit/s, 44,100 Hz and 2 channels.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        // Registering under MediaStore's authority sends the app's media inserts to
        // LegacyMediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    @Test
    public void photoTakenAppearsInGalleryPhotoPanelAndOpensAsImage() throws Exception {
        MainActivityVFD main = AppHost.start();
        openDrawer(main);
        assertEquals("0", text(main, R.id.menu_notes_badge_x1));

        ActivityController<CameraActivity> cam = launch(main, R.id.menu_notes_foto, CameraActivity.class);
        // The activity's private camera field is read by reflection so its preview state,
        // parameters and release can be checked.
        Camera camera = (Camera) field(cam.get(), "camera");
        // The preview starts only after the surface callbacks fire, which Robolectric does not do
        // by itself.
        surfaceCreated((ViewGroup) cam.get().findViewById(R.id.media_camera_placehoder));
        assertTrue(shadowOf(camera).isPreviewing());
        View shutter = cam.get().findViewById(R.id.media_camera_shutter_button);
        View save = cam.get().findViewById(R.id.media_camera_btn_ok);
        File duomo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Duomo");
        View trash = cam.get().findViewById(R.id.media_camera_btn_trash);
        String stored = "eu.jalvirix.engage.hiengage.vfd.utils.MultimediaFilesHelper.IMAGE";
        // the back camera is mounted at 90°: turned right, the shot is rotated by 180; Delete removes its file and its stored path
        ((OrientationEventListener) field(cam.get(), "orient")).onOrientationChanged(90);
        shutter.performClick();
        // The expected rotation is the 90° mount plus the turn rounded to a right angle: 90 + 90 =
        // 180 here, and 90 + 0 = 90 for the 10° turn below.
        assertEquals(180, camera.getParameters().getInt("rotation"));
        // One second covers the 300 ms JPEG delay, so the file exists in DCIM/Duomo by the time
        // the count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, duomo.listFiles().length);
        trash.performClick();
        assertEquals(0, duomo.listFiles().length);
        assertTrue(new PrefsWrapper(main).loadSet(stored, Collections.<String>emptySet()).isEmpty());

        ((OrientationEventListener) field(cam.get(), "orient")).onOrientationChanged(10);
        shutter.performClick();
        assertEquals(90, camera.getParameters().getInt("rotation"));
        // While a shot waits for OK, the shutter is disabled and OK is enabled; saving swaps them
        // back.
        assertTrue(save.isEnabled());
        assertFalse(shutter.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File[] shots = duomo.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().startsWith("IMG_"));
        save.performClick();
        assertFalse(save.isEnabled());
        assertTrue(shutter.isEnabled());
        // Delete tapped before the next JPEG arrives keeps the saved photo and drops the new one
        shutter.performClick();
        trash.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The photo folder still holds exactly the saved shot, and the stored set still holds one
        // path.
        assertEquals(Arrays.asList(shots), Arrays.asList(duomo.listFiles()));
        assertEquals(1, new PrefsWrapper(main).loadSet(stored, Collections.<String>emptySet()).size());
        back(main, cam);
        // Going back destroys the camera screen, which must release the camera; the badge then
        // counts one note.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("1", text(main, R.id.menu_notes_badge_x1));

        openGallery(main);
        ViewGroup panels = (ViewGroup) main.findViewById(R.id.travel_note_media_gallery_sliding_container);
        // In the gallery, the first panel counts the one photo and the second counts none.
        assertEquals("1", badge(panels, 0));
        assertEquals("0", badge(panels, 1));
        assertEquals("1", text(main, R.id.menu_notes_badge));

        panels.getChildAt(0).findViewById(R.id.media_gallery_expanding_media_panel_header).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView grid = (RecyclerView) panels.getChildAt(0).findViewById(R.id.media_gallery_recycler_view);
        // A positive height shows that the header click expanded the panel's grid after one second
        // of looper time.
        assertTrue(grid.getHeight() > 0);
        grid.getChildAt(0).findViewById(R.id.media_gallery_cell_img).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + shots[0].getAbsolutePath(), view.getDataString());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void videoAndAudioRecordingsLandInTheirPanels() throws Exception {
        MainActivityVFD main = AppHost.start();
        openDrawer(main);

        ActivityController<VideoActivity5> video = launch(main, R.id.menu_notes_video, VideoActivity5.class);
        // The toggle is pressed twice, to start and then stop recording, after which the video
        // screen finishes by itself.
        video.get().findViewById(R.id.recordtogglebutton).performClick();
        video.get().findViewById(R.id.recordtogglebutton).performClick();
        assertTrue(video.get().isFinishing());
        back(main, video);
        File[] videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Duomo").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith("VID_") && videos[0].getName().endsWith(".mp4"));
        // The one media-store row holds the video's absolute path in its DATA column.
        assertEquals(videos[0].getAbsolutePath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));

        ActivityController<AudioRecordTest> audio = launch(main, R.id.menu_notes_audio, AudioRecordTest.class);
        audio.get().findViewById(R.id.audio_record_toggle).performClick();
        audio.get().findViewById(R.id.audio_record_toggle).performClick();
        assertTrue(audio.get().isFinishing());
        back(main, audio);
        File[] audios = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), "Duomo").listFiles();
        assertEquals(1, audios.length);
        // Audio goes to PODCASTS/Duomo, not DCIM, and its name starts with AUD_; the badge then
        // counts two notes.
        assertTrue(audios[0].getName().startsWith("AUD_"));
        assertEquals("2", text(main, R.id.menu_notes_badge_x1));

        openGallery(main);
        ViewGroup panels = (ViewGroup) main.findViewById(R.id.travel_note_media_gallery_sliding_container);
        // The three panel badges read 0, 1 and 1, and the gallery's own badge counts both
        // recordings.
        assertEquals("0", badge(panels, 0));
        assertEquals("1", badge(panels, 1));
        assertEquals("1", badge(panels, 2));
        assertEquals("2", text(main, R.id.menu_notes_badge));
    }

    /** The device's media store as a target-22 (legacy storage) app sees it: rows with their file path. */
    private static class LegacyMediaStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Each insert appends its values and returns the table URI with the new row count as
            // its id, so the first row gets id 1.
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Queries return null, and delete and update change nothing; the app's calls go through
         * insert.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads a private field of CameraActivity by name, lifting Java access checks with
     * setAccessible.
     */
    private static Object field(CameraActivity a, String name) throws Exception {
        Field f = CameraActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    /** The window system creates the preview's surface. */
    private static void surfaceCreated(ViewGroup container) {
        // The preview SurfaceView is the container's first child; each callback registered on its
        // fake holder receives surfaceCreated with that holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(container.getChildAt(0))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
    }

    private static void openDrawer(MainActivityVFD main) throws Exception {
        // The toolbar star opens the right drawer; one second of looper time and an idle let it
        // settle before its badges are read.
        main.findViewById(R.id.main_toolbar_star).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.idle();
    }

    private static void openGallery(MainActivityVFD main) throws Exception {
        main.findViewById(R.id.menu_notes_gallery).performClick();
        AppHost.idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppHost.idle();
    }

    /** A drawer button starts its screen over the main one. */
    private static <T extends Activity> ActivityController<T> launch(MainActivityVFD main, int button, Class<T> type) throws Exception {
        // The click only records the started intent, so the main screen is paused by hand and the
        // intent checked against the expected screen class.
        main.findViewById(button).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // The screen is built from the recorded intent, so it sees the same extras, and taken
        // through setup to resumed.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        AppHost.idle();
        return c;
    }

    /** The screen is gone: the main one comes back. */
    private static void back(MainActivityVFD main, ActivityController<?> screen) throws Exception {
        // The screen is destroyed before the main one resumes, so the main screen's onResume sees
        // the files and prefs it left behind.
        screen.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
    }

    private static String badge(ViewGroup panels, int panel) {
        // Reads the header badge of the panel at the given index in the gallery container.
        return ((TextView) panels.getChildAt(panel).findViewById(R.id.travel_note_media_gallery_header_badge)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
