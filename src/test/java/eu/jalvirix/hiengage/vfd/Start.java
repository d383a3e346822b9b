/*
 * Starts the app from its launcher to the main screen through AppHost.start(), prints the
 * activity's simple name and each text on screen, then draws the window's decor view into an
 * ARGB_8888 bitmap and writes it as PNG to target/start.png, relative to the working directory.
 */
package eu.jalvirix.hiengage.vfd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import eu.jalvirix.hiengage.vfd.activities.MainActivityVFD;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: runs the app from its launcher to the main screen, prints it and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivityVFD a = AppHost.start();
        System.out.println("SCREEN " + a.getClass().getSimpleName());
        for (String t : AppHost.texts(a)) System.out.println("  " + t);
        View v = a.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size, so the view must already be laid out,
        // or the width and height would be zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
