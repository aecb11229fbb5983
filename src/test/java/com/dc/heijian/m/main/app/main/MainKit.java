/*
 * Shared helpers for the MainHelper tests. start builds MainActivity and waits for its link; stop
 * tears it down and closes the transfer client. They must be called in that pairing, with main
 * holding the single running controller in between. until and next wait by idling the main looper
 * while real time passes, since the app's work runs on background threads. broadcasts, consent and
 * post build the inputs the tests feed in.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.provider.Settings;

import com.dc.lib.transfer.Client;
import com.dc.lib.transfer.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Servers;
import standin.wam.Wam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app starts it, against the cloud stand-in, up to MainHelper's deferred
 * part (screen-cast link started, car-unit ad fetched, transfer server started); each run is a
 * phone of its own (ANDROID_ID, the partner's IMEI).
 */
final class MainKit {
    /**
     * Holds the controller that start built, or null between stop and the next start. Tests use it
     * to pause and resume the screen.
     */
    static ActivityController<MainActivity> main;

    private MainKit() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Closes the Server and Client singletons an earlier test may have left open, and writes a
     * fresh ANDROID_ID from nanoTime so each start looks like a new phone. Wam.last is recorded
     * before the activity is built, so the wait accepts only a link created by this start that is
     * already started.
     */
    static MainActivity start() throws IOException {
        Servers.cloud();
        // What an earlier test of this sandbox left open.
        Server.getInstance().close();
        Client.getInstance().close();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone" + System.nanoTime());
        final long before = Wam.last();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> Wam.last() != before && Wam.started(Wam.last()));
        return main.get();
    }

    /**
     * Runs the lifecycle in order: pause, then stop, then destroy. The Client is closed even when
     * no activity was started.
     */
    static void stop() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        Client.getInstance().close();
    }

    /** Runs the main looper until done, at most 15 s. */
    static void until(BooleanSupplier done) {
        // The deadline is 15000 ms of wall-clock time. Each round idles 20 ms of main-looper time
        // and then sleeps 20 ms of real time, so background threads can make progress between
        // checks; fail throws an AssertionError once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns the interruption into an unchecked exception, so callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next activity of the class (null: one without a class) the app starts, waited for. */
    static Intent next(final Class<?> cls) {
        // A one-element array lets the lambda keep its result. Each poll takes one started intent
        // off the queue and drops it if it does not match, so intents started before the wanted
        // one are lost to later calls. For example, next(null) discards a MainActivity intent and
        // returns the first one that has no component.
        final Intent[] next = new Intent[1];
        until(() -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            if (i != null && (cls == null ? i.getComponent() == null
                    : i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Global broadcasts of the action, as they arrive. */
    static List<Intent> broadcasts(String action) {
        // A CopyOnWriteArrayList is used because the receiver appends on the main thread while the
        // test reads the list. The receiver is never unregistered and lasts as long as the test's
        // application.
        final List<Intent> got = new CopyOnWriteArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return got;
    }

    /** The screen-capture consent as the system's consent screen hands it back. */
    static Intent consent() {
        // The binder's queryLocalInterface returns the default projection object, so the app side
        // gets it directly without IPC. It is stored under the extra name the platform reads when
        // turning a consent result into a MediaProjection.
        final IMediaProjection projection = new IMediaProjection.Default();
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(extras);
    }

    static void post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
