/*
 * Drives TutkVideoView against devices registered with IOTCAPIs and checks the callbacks its
 * listener receives. show builds the view inside an activity, hooks a listener that turns each
 * callback into a string on a queue, and starts it. next pumps the main looper until a string
 * comes in. Each test registers the UID before showing it, and @After releases the last view
 * shown.
 */
package com.dc.heijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dc.heijian.p2p.p.IP2PPresenter;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TutkVideoViewTest {
    /**
     * Callbacks land here in arrival order; the blocking poll in next waits a little between
     * looper turns.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private TutkVideoView view;

    /**
     * The example: a TutkVideoView on a screen, showing the stand-in P2P device with this UID
     * (software decoder, no RDT).
     */
    private void show(String uid, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TutkVideoView(activity);
        activity.setContentView(view);
        view.setTvvListener(new TutkVideoView.TVVListener() {
            @Override
            public void onError(int errCode) {
                events.add("error " + errCode);
            }

            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }
        });
        // init must succeed before start; a false result fails the test before any callback is
        // awaited.
        assertTrue(view.init(uid, "admin", password, false, false, false));
        view.start();
    }

    /**
     * Waits up to 500 rounds of one looper idle plus a 10 ms poll, roughly 5 s, and returns
     * "nothing" so a missing event fails the assertEquals instead of hanging.
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return "nothing";
    }

    @After
    public void release() {
        // Releases only the view held in the field, which is the last one shown.
        view.release();
    }

    @Test
    public void liveVideoFromStandInDevice() throws Exception {
        IOTCAPIs.registerDevice("STANDIN-UID-0001", "admin", "888888");
        show("STANDIN-UID-0001", "888888");
        assertEquals("started", next());
        // Takes a snapshot through the view's private presenter field; a non-empty file shows that
        // a picture was produced from the live stream.
        String picture = ((IP2PPresenter) ReflectionHelpers.getField(view, "presenter")).snapshot();
        assertTrue(new File(picture).length() > 0);
        view.stop();
        assertEquals("stopped", next());
        assertFalse(view.isSTARTED());
    }

    @Test
    public void connectFailureIsAnError() throws Exception {
        IOTCAPIs.registerDevice("STANDIN-UID-0002", "admin", "888888");
        show("STANDIN-UID-0002", "wrong");
        // A password other than the registered one is reported as -4, and the view does not count
        // as started.
        assertEquals("error -4", next());
        assertFalse(view.isSTARTED());
        // The first view is released here, because the next show replaces the field that @After
        // releases.
        view.release();
        show("STANDIN-UID-UNKNOWN", "888888");
        // A UID that was never registered gives -5.
        assertEquals("error -5", next());
    }

    @Test
    public void remoteCloseIsAnErrorAndStartRuns() throws Exception {
        IOTCAPIs.registerDevice("STANDIN-UID-0003", "admin", "888888");
        show("STANDIN-UID-0003", "888888");
        assertEquals("started", next());
        // Unregistering the device while video runs is reported as -1 and stops the view; after
        // re-registering, start on the same view brings the started callback again.
        IOTCAPIs.unregisterDevice("STANDIN-UID-0003");
        assertEquals("error -1", next());
        assertFalse(view.isSTARTED());
        IOTCAPIs.registerDevice("STANDIN-UID-0003", "admin", "888888");
        view.start();
        assertEquals("started", next());
    }
}
