/*
 * Checks the rules the ad library rests on, without the host screen. A notification ad with
 * frequency 1 shows once per slot. The ratio task shows the ad view by chance or for a valid ad. A
 * failed request returns the cached notification ad with its creatives filtered by expiry, cache
 * age and installed package. Only the last test needs CloudServer, started on a path that gives no
 * ad and stopped in finally.
 */
package com.xyz.newad.hudong;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dc.heijian.m.main.R;
import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.config.AdRequester;
import com.xyz.newad.hudong.constant.AdConstants;
import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.util.AdCacheStore;
import com.xyz.newad.hudong.widgets.FakeListener;
import com.xyz.newad.hudong.widgets.faking.FakeAD;
import com.xyz.newad.hudong.widgets.faking.FakeAdContainer;
import com.xyz.newad.hudong.widgets.faking.FakeAdController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ad.fake.FakeAdRatioCheckTask;
import standin.cloud.CloudServer;

import static android.os.Looper.getMainLooper;
import static com.xyz.newad.hudong.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the ad jobs rest on: frequency cap, ratio check, the cache's filters and the fallback to it. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void frequencyCapStopsShowsPastTheAdsFrequency() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Frequency 1 allows a single show for this slot.
        AdBean bean = AdBean.parse("{\"title\":\"t\",\"frequency\":1,\"creatives\":[{\"imageUrl\":\"file:///nonexistent/a.png\"}]}");
        final List<String> events = new ArrayList<>();
        FakeListener listener = new FakeListener() {
            public void onShow() { events.add("show"); }
            public void onClick() { }
            public void onClose() { events.add("close"); }
            public void onDismiss() { }
        };
        FakeAD ad = new FakeAD();
        // The first show and close record "show" and "close". The second show on the same slot is
        // refused, so no event is added and no close button is in the layout.
        FakeAD.show(ad, activity, "cap-slot", bean, listener);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ad_close).performClick();
        shadowOf(getMainLooper()).idle();

        FakeAD.show(ad, activity, "cap-slot", bean, listener);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("show", "close"), events);
        assertEquals(null, activity.findViewById(R.id.ad_close));
    }

    @Test
    public void ratioCheckSlidesInByChanceOrByAValidAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ratios = {0, 100, AdConstants.RATIO_NOT_SET};
        // Ratio 0 never shows and 100 always shows. With no ratio set, the view shows only for a
        // valid ad, which a new controller lacks.
        int[] shown = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE}; // the last has no valid ad
        for (int i = 0; i < ratios.length; i++) {
            FakeAdController controller = new FakeAdController(activity);
            FakeAdContainer container = new FakeAdContainer(activity, controller, ratios[i]);
            container.setView(controller.getView());
            // Starting invisible means any visible result comes from the task's run.
            container.adView.setVisibility(View.INVISIBLE);
            // The task is run directly on this thread, so its visibility is checked right after.
            new FakeAdRatioCheckTask(container, 100f, container.adView, container.adView).run();
            assertEquals(shown[i], container.adView.getVisibility());
        }
    }

    @Test
    public void failedRequestFallsBackToTheCachedAdsLiveCreatives() throws Exception {
        CloudServer server = AdTestSupport.startServer("/no-such-ad-server");
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.installed";
            shadowOf(app.getPackageManager()).installPackage(installed);
            // Each creative gets a load time and an expiry span. fresh was loaded now for a day,
            // and expired was loaded 2 s ago with a 1 s span. past-cache-duration is inside its
            // 10-day span but was loaded 2 days ago. The last two differ only in whether their
            // package is installed.
            long now = System.currentTimeMillis(), day = 86400000L;
            String creatives = creative("fresh", null, now, day) + "," + creative("expired", null, now - 2000, 1000)
                    + "," + creative("past-cache-duration", null, now - 2 * day, 10 * day)
                    + "," + creative("not-installed", "com.example.missing", now, day)
                    + "," + creative("installed", "com.example.installed", now, day);
            final List<Object> results = new ArrayList<>();
            AdRequestCallback callback = new AdRequestCallback() {
                public void onLoaded(AdBean adBean) { results.add(adBean); }
                public void onError() { results.add("error"); }
            };

            // With nothing cached yet, the failed request reports an error.
            AdRequester.getInstance(app).requestNativeNotification("cache-slot", callback);
            waitFor(() -> results.size() == 1);
            assertEquals("error", results.get(0));

            // The cache stores the JSON in the form AdBean.encrypt gives it, as the request reads
            // it back.
            AdCacheStore.getInstance(app).saveNotificationAd(AdBean.encrypt("{\"title\":\"cached\",\"creatives\":[" + creatives + "]}"));
            AdRequester.getInstance(app).requestNativeNotification("cache-slot", callback);
            waitFor(() -> results.size() == 2);
            List<String> kept = new ArrayList<>();
            for (com.xyz.newad.hudong.bean.AdCreative c : ((AdBean) results.get(1)).getCreatives()) {
                kept.add(c.getImageUrl());
            }
            // Only fresh and installed survive, in their cached order.
            assertEquals(Arrays.asList("fresh", "installed"), kept);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds one creative's JSON, using the image URL as its label; packageName is left out when
     * pkg is null.
     */
    private static String creative(String image, String pkg, long loadTime, long expireDuration) {
        return "{\"imageUrl\":\"" + image + "\",\"clickUrl\":\"app://open\"," + (pkg == null ? "" : "\"packageName\":\"" + pkg + "\",")
                + "\"loadTime\":" + loadTime + ",\"expireDuration\":" + expireDuration + "}";
    }
}
