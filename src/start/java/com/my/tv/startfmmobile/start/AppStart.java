/*
 * Runs as a single Robolectric test with native graphics on a 360x640 dp xhdpi screen. start opens
 * a FakeServer and loads its routes, then drives SplashActivity. It hands the splash's next
 * Intent, with an optional req_frag extra, to a new MainActivity. settle then alternates
 * main-looper passes with checks of the server's request count until the app goes quiet. Next,
 * printTexts walks the visible view tree, and finally the decor view is drawn into a bitmap and
 * saved.
 */
package com.my.tv.startfmmobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.activities.SplashActivity;
import com.my.tv.testserver.FakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the host would: SplashActivity, its 3 s delay, then MainActivity, with the
 * stand-in server answering from stubs/data. Prints the texts the screen shows and writes a PNG
 * of the window to target/. -Dreq_frag=N opens screen N instead of the app's default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even when a later step throws.
        try (FakeServer server = new FakeServer()) {
            server.loadRoutes(new File("stubs/data"));

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Moves the paused main looper's clock forward three seconds, so anything the splash
            // posted with a delay up to that length runs before the next Intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // With the empty default no extra is added and MainActivity keeps its usual screen. A
            // non-numeric value makes parseInt throw, which fails the run.
            String screen = System.getProperty("req_frag", "");
            if (!screen.isEmpty()) {
                next.putExtra("req_frag", Integer.parseInt(screen));
            }
            // Built from the splash's own Intent, so any extras the splash set are kept alongside
            // req_frag.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle(server);

            System.out.println("== Screen texts ==");
            printTexts(main.getWindow().getDecorView());

            View root = main.getWindow().getDecorView();
            // Sized from the decor view after setup has laid it out. At 360x640 dp and xhdpi's
            // factor of 2 that is about 720x1280 px, at 4 bytes per pixel in ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Quality 100 has no effect here, because PNG is lossless and ignores it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Window written to " + png.getAbsolutePath());
        }
    }

    /**
     * Runs the main looper until the server has had no new request for a second (20 s at most).
     */
    private static void settle(FakeServer server) throws InterruptedException {
        // A hard limit of 20 s, so a screen that keeps making requests cannot hang the run.
        long end = System.currentTimeMillis() + 20000;
        // -1 never equals a real count, so the first pass always records the count and starts the
        // quiet timer.
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks that are due, so replies that have arrived get handled
            // and follow-up requests can start.
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            // A short pause between passes lets work on other threads move forward before the
            // count is checked again.
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so each hidden branch is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are skipped, and the texts that are printed are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
