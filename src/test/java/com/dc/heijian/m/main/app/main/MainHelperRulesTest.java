/*
 * Checks two rules of MainHelper. The first is that the record-score dialog stops once the daily
 * count is used up, driven through MainKit like the jobs tests. The second is how adSuffix picks
 * an ad file's extension from its URL, called directly without a screen.
 */
package com.dc.heijian.m.main.app.main;

import com.dc.heijian.qiangyou.QyManager;
import com.dc.lib.dr.res.utils.DrHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.dc.heijian.m.main.app.main.MainKit.app;
import static com.dc.heijian.m.main.app.main.MainKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainHelperRulesTest {

    @After
    public void tearDown() {
        MainKit.stop();
    }

    @Test
    public void recordScoreStopsAtTheDailyLimit() throws Exception {
        MainKit.start();
        // The partner's rules allow 3 record scores a day.
        for (int i = 0; i < 3; i++) {
            // Each of the three CONNECTED posts must start exactly one dialog. Consuming each one
            // with next leaves the started queue empty for the final null check.
            DrHelper.postStatus(DrHelper.State.CONNECTED);
            next(QyRecordScoreDialogActivity.class);
        }
        assertTrue(QyManager.isRecordTimesOver(app()));
        // A fourth post past the limit must start nothing within one second of looper time.
        DrHelper.postStatus(DrHelper.State.CONNECTED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void adFileTypeFromItsUrl() {
        assertEquals(".png", MainHelper.adSuffix("http://127.0.0.1:18080/img/1280x720/E53935.png"));
        // The query string is ignored: the dot inside "a.b" does not count, and the path's ".mp4"
        // is taken.
        assertEquals(".mp4", MainHelper.adSuffix("http://127.0.0.1:18080/ad/clip.mp4?sign=a.b"));
        // A path with no extension, or a null URL, both give the empty string.
        assertEquals("", MainHelper.adSuffix("http://127.0.0.1:18080/ad/clip"));
        assertEquals("", MainHelper.adSuffix(null));
    }
}
