/*
 * Runs the ad library's jobs against a local CloudServer under Robolectric. The example host
 * screen shows a notification ad that is clicked and then dismissed. It also shows a floating ad
 * that is dragged, snaps to an edge and reports visibility. A direct AdRequester request is heard
 * by a registered listener and its result is cached. A fresh server is started before each test
 * and stopped after it, and waitFor polls until the asynchronous loads report.
 */
package com.xyz.newad.hudong;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.heijian.m.main.R;
import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.config.AdRequester;
import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.thread.ThreadPool;
import com.xyz.newad.hudong.util.AdCacheStore;
import com.xyz.newad.hudong.util.AdListener;
import com.xyz.newad.hudong.widgets.floating.EnFloatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.cloud.CloudServer;

import static android.os.Looper.getMainLooper;
import static com.xyz.newad.hudong.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad library's jobs against the cloud stand-in, as the example host screen runs them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = AdTestSupport.startServer("");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the first content child that is of the given type and contains a view with the id,
     * or null. A null result is how the tests see an ad removed.
     */
    private static View child(AdHostExampleActivity a, Class<?> type, int withId) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (type.isInstance(v) && v.findViewById(withId) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void notificationAdLoadsShowsAndDismisses() throws Exception {
        final AdHostExampleActivity a = Robolectric.buildActivity(AdHostExampleActivity.class).setup().get();
        // Loading is asynchronous, so the test waits for the show event before looking for the
        // banner.
        waitFor(() -> a.events.contains("notification show"));
        View banner = child(a, View.class, R.id.ad_image);
        assertEquals("行车提醒", ((TextView) banner.findViewById(R.id.ad_title)).getText().toString());
        // A translation of 0 means the banner sits at its resting position.
        assertEquals(0f, banner.getTranslationY(), 0f);

        // Clicking opens the page served for this ad, seen as the data of the started intent.
        banner.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertTrue(opened.getDataString().endsWith("/pages/ad-example-notification.html"));

        // Within six seconds of looper time the banner is dismissed on its own: the events end
        // with dismiss and its view is gone from the content.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("notification show", "notification click", "notification dismiss"),
                filter(a.events, "notification"));
        assertNull(child(a, View.class, R.id.ad_image));
    }

    @Test
    public void floatingAdShowsSnapsToTheEdgeAndReportsVisibility() throws Exception {
        final AdHostExampleActivity a = Robolectric.buildActivity(AdHostExampleActivity.class).setup().get();
        waitFor(() -> a.events.contains("float show"));
        EnFloatingView f = (EnFloatingView) child(a, EnFloatingView.class, R.id.ad_icon);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The float starts snapped to the right edge, so x equals the content width minus the
        // float's width, within 1 px.
        assertEquals(content.getWidth() - f.getWidth(), f.getX(), 1f);

        long t = SystemClock.uptimeMillis();
        // The touch starts near the float's bottom center. The move and the up go 60% of the
        // content width left and 40 px up, which puts the float's center in the left half, so it
        // should snap to x 0.
        float x = f.getWidth() / 2f, y = f.getHeight() - 4;
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - content.getWidth() * 0.6f, y - 40, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - content.getWidth() * 0.6f, y - 40, 0));
        // One second of looper time lets the snap finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, f.getX(), 0f);

        // Hiding and showing the content fires invisible then visible. The close tap then ends the
        // float, which leaves its parent.
        content.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);
        f.findViewById(R.id.ad_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("float show", "float invisible", "float visible", "float close"), filter(a.events, "float"));
        assertNull(f.getParent());
    }

    @Test
    public void registeredListenerHearsTheSlotAndTheAdIsCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        AdRequester requester = AdRequester.getInstance(app);
        requester.registerListener("job-slot", new AdListener() {
            public String getKey() { return "k"; }
            public void onEvent(String slotId, String event) { heard.add(slotId + " " + event); }
        });
        final AdBean[] loaded = new AdBean[1];
        // Waiting for the executor to be idle makes sure the registration has finished before the
        // request, so the first event is heard.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()); // the registration's thread
        requester.requestNativeFloat("job-slot", new AdRequestCallback() {
            public void onLoaded(AdBean adBean) { loaded[0] = adBean; }
            public void onError() { }
        });
        waitFor(() -> loaded[0] != null);
        assertEquals("车友福利", loaded[0].getTitle());
        // Exactly these two events are heard, in this order, each prefixed by the slot id.
        assertEquals(Arrays.asList("job-slot request_start", "job-slot request_success"), heard);

        // The cache holds the ad encrypted. Decrypting and parsing it back shows the stored
        // creative carries a positive load time.
        AdBean cached = AdBean.parse(AdBean.decrypt(AdCacheStore.getInstance(app).getFloatAd()));
        assertNotNull(cached);
        assertTrue(cached.getCreatives().get(0).getLoadTime() > 0);
    }

    /**
     * Keeps only the events with the prefix, in order, so one ad's events are checked apart from
     * the other's.
     */
    private static List<String> filter(List<String> events, String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith(prefix)) {
                out.add(e);
            }
        }
        return out;
    }
}
