package eu.jalvirix.hiengage.vfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.HiEngageEvent;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.ConstantsUI;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageApplication;
import eu.jalvirix.hiengage.vfd.activities.MLoginActivity;
import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;
import eu.jalvirix.hiengage.vfd.activities.SplashScreenActivity;
import eu.jalvirix.hiengage.vfd.utils.PrefsWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part for tests and the start: the stub server, a fresh process state for each test
 * (Robolectric keeps statics between tests of one JVM), and the launcher path to the main screen.
 */
public class AppHost {

    private static final String[] SINGLETONS = {
            "eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler",
            "eu.jalvirix.hiengage.lib.messages.db.SQLiteOpenHelperDB",
            "eu.jalvirix.hiengage.lib.messages.utils.sysprefholder.SqliteSysPrefHolder",
            "eu.jalvirix.hiengage.vfd.db.EventHandler",
            "eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton",
            "eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.HiTracker",
            "eu.jalvirix.hiengage.proximity.hiengageintegrated.ui.HiEngageSingleton",
            "eu.jalvirix.hiengage.proximity.hiengageintegrated.geo.location.Locator",
            "eu.jalvirix.hiengage.lib.messages.utils.AppStateDetector",
            "de.greenrobot.event.EventBus"};

    /** Starts the stub server once per JVM and forgets the singletons of an earlier test. */
    public static void fresh() throws Exception {
        StubServer.start();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        VFDApplication.unlockedTerrazes = false;
        VFDApplication.unlockedExperience = false;
        forget(HiEngageApplication.class, "progress", 0);
        forget(PrefsWrapper.class, "oneTimeTrueFlags", null);
    }

    /** After each test, as when its process ends: Picasso's singleton goes, so that the next test's Application sets its own. */
    public static TestRule process() {
        return new ExternalResource() {
            @Override
            protected void after() {
                ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            }
        };
    }

    private static void forget(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launcher -> splash (defaults, sync, 6 s) -> login (SKIP_LOGIN) -> main screen. */
    public static MainActivityVFD start() throws Exception {
        return startController().get();
    }

    /** As start(), with the main screen's controller for its later lifecycle. */
    public static ActivityController<MainActivityVFD> startController() throws Exception {
        fresh();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForSync();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // as on a device: the finishing splash pauses, the login finishes in onCreate, both go
        splash.pause();
        ActivityController<MLoginActivity> loginActivity = Robolectric.buildActivity(MLoginActivity.class, login).create();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivityVFD> a = Robolectric.buildActivity(MainActivityVFD.class, main).setup().visible();
        splash.stop().destroy();
        loginActivity.destroy();
        idle();
        return a;
    }

    /** Gives background work (AsyncTasks, loaders) 1 s and runs the main looper over 1 s of its clock (animations). */
    public static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Draws frames of the activity's window over 1 s of its clock, so that sliding panels settle as on a screen. */
    public static void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** The splash's background work and the sync run on their own threads: wait for the locations. */
    static void waitForSync() throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            VFDApplication app = (VFDApplication) RuntimeEnvironment.getApplication();
            if (app.terrazzeBeacons != null && !app.terrazzeBeacons.isEmpty()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("the sync did not finish");
    }

    /** The MESSENGER the app handed to the detection services it started: their route to the app. */
    public static Messenger detection() {
        Messenger m = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (i.hasExtra("MESSENGER")) m = i.getParcelableExtra("MESSENGER");
        if (m == null) throw new AssertionError("no detection service started");
        return m;
    }

    /** What a detection service reports (progress, and an event or none), as it sends it. */
    public static void report(int progress, HiEngageEvent event) throws Exception {
        Message m = Message.obtain();
        m.arg1 = progress;
        m.obj = event;
        detection().send(m);
        ShadowLooper.idleMainLooper();
    }

    /** A code found near the phone, as the detection services report it. */
    public static void code(String code) throws Exception {
        HiEngageEvent event = new HiEngageEvent();
        event.code = code;
        event.proximity = 1;
        report(ConstantsUI.SEARCHING, event);
    }

    /** The fragment shown in the main screen's content frame. */
    public static Fragment content(MainActivityVFD a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A copy of the stub server's content set (its root, to become StubServer.dataDir), for a test to change. */
    public static Path contentCopy() throws Exception {
        Path original = new File(System.getProperty("stubserver.dir"), "data").toPath();
        Path copy = Files.createTempDirectory("content");
        try (Stream<Path> s = Files.walk(original)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Files.copy(p, copy.resolve(original.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy;
    }

    /** Replaces a text that the file must hold. */
    public static void edit(Path file, String from, String to) throws Exception {
        String s = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (!s.contains(from)) throw new AssertionError(file + " has no " + from);
        Files.write(file, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts a person sees in a view (a screen, a dialog), in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
