/*
 * Static helpers for screen tests: waitFor drives the main looper until a condition holds, started
 * waits for the next started intent and removes it from the queue, and next builds the activity
 * that intent names. Since started consumes the intent, each opened screen can be taken only once.
 */
package com.dc.heijian.m.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Steps the screen tests of several parts share: the app, waits on the main looper, the screen the app opened next. */
public final class Screens {

    /**
     * Only static helpers, so no instances.
     */
    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due work until done holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        // The 15 s limit is measured in wall-clock time, since background threads may have to
        // finish work before the condition turns true.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Due main-looper work runs before each check, so results posted back from other
            // threads are seen; the 10 ms sleep then gives those threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The next intent the app started, waiting for it. */
    public static Intent started() {
        // peek leaves the intent queued while waiting, and getNextStartedActivity then removes it.
        waitFor("a started screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates the screen the app opened next, which must be a cls. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = started();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The started intent is passed along, so the new screen gets its extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
