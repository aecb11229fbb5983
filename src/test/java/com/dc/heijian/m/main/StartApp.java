/*
 * Runs the app's start-up either as a program or from tests. main starts CloudServer on port 18080
 * and runs the nested Run test through JUnitCore, printing failures and exiting with 0 or 1.
 * LaunchTest calls startFromLauncher directly. Run fixes the screen size and native graphics so
 * that screenshot draws real pixels of the main screen.
 */
package com.dc.heijian.m.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dc.heijian.m.main.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: starts the cloud stand-in, opens the launcher found through
 * the package manager, follows the activities it opens (tapping through the guide pages the way a
 * user does) up to the main screen, prints each one and writes a PNG of the main screen.
 * Run with: mvn -B test-compile exec:exec
 */
public class StartApp {

    public static void main(String[] args) {
        try {
            CloudServer.main(new String[] {"18080"}); // logs each request the app makes
        } catch (IOException e) {
            // If the server cannot start, the reason is printed and the run goes on without it.
            System.out.println("cloud stand-in not started (port 18080 busy?): " + e.getMessage());
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The exit status lets a build or script tell a pass from a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the launcher and follows the started activities until MainActivity; returns it.
     */
    static Activity startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the run starts at the activity the
        // manifest marks as the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        // At most 10 steps: each step either opens the activity that was started or taps tvEnter
        // on the current one. A screen that does neither ends the run with IllegalStateException.
        for (int i = 0; i < 10 && !(activity instanceof MainActivity); i++) {
            // Runs the due main-looper work, e.g. a splash screen's posted start of the next
            // activity, before the queue is checked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                activity = open(next);
            } else {
                // The guide pages are up: "enter" on their last page continues.
                View enter = activity.findViewById(R.id.tvEnter);
                if (enter == null) {
                    throw new IllegalStateException(activity + " opened nothing");
                }
                enter.performClick();
            }
        }
        // MainHelper starts its deferred part (record presenter, network checks) 500 ms after init.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The loop can also end after 10 steps on a screen other than MainActivity, which is then
        // returned.
        return activity;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("opened: " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out: Bitmap.createBitmap rejects a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory, e.g. target/screenshots, before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            Activity main = startFromLauncher();
            // The directory comes from the screenshot.dir system property and falls back to
            // target/screenshots.
            File png = screenshot(main, new File(System.getProperty("screenshot.dir", "target/screenshots"), "main.png"));
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
