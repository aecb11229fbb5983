/*
 * Follows the app's start-up paths under Robolectric: the full launcher path to MainActivity via
 * StartApp, a later launch that skips the guide, a tap on a start-page ad, and the notice screen.
 * Each test puts its preconditions into SharedPreferences, the ad store or NoticeKit before
 * building the activity. The screens the app opens are read from the Robolectric application's
 * started-activity queue.
 */
package com.dc.heijian.m.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dc.app.common.dr.medialist.fragments.MediaListLocalFragment;
import com.dc.app.main.dc.TabDc02Fragment;
import com.dc.heijian.m.main.app.main.H5Activity;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.heijian.m.main.app.main.NoticeActivity;
import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;
import com.dc.heijian.m.main.app.main.utils.NoticeKit;
import com.dc.heijian.m.main.app.main.function.home.HomeFragment;
import com.dc.heijian.m.main.push.ad.AdDaoImp;
import com.dc.heijian.m.main.push.ad.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesMainWithPagesAndHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startFromLauncher taps through the guide and returns once MainActivity is open.
        Activity main = StartApp.startFromLauncher();
        assertTrue(main instanceof MainActivity);

        List<Fragment> pages = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
        // All three tab fragments exist at once; only home is visible, and the other two are added
        // and hidden rather than missing.
        assertEquals(3, pages.size());
        assertTrue(pages.get(0) instanceof HomeFragment && pages.get(0).isVisible());
        assertTrue(pages.get(1) instanceof MediaListLocalFragment && pages.get(1).isHidden());
        assertTrue(pages.get(2) instanceof TabDc02Fragment && pages.get(2).isHidden());

        // MainHelper.init: both transfer receivers, the transfer library's, and the main plugin code
        assertEquals(3, shadowOf(app).getReceiversForIntent(
                new Intent("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION")).size());
        // The main plugin code has been stored by start-up.
        assertTrue(app.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE).contains("main_code"));
        // The guide was passed and the launch recorded.
        assertFalse(app.getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).getBoolean("key_show", true));
        // The launch was recorded in the boot_time preference.
        assertTrue(app.getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE).contains("boot_time"));
    }

    @Test
    public void laterLaunchSkipsGuideAndMarksAnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        // key_show false means the guide was already seen, so the launcher goes straight to the
        // main screen.
        app.getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).edit().putBoolean("key_show", false).commit();
        SharedPreferences fix = app.getSharedPreferences("TIMA_SMALL_FIX", Context.MODE_PRIVATE);
        // A stored launched_version of 1 makes this launch look like a later one from an earlier
        // version.
        fix.edit().putInt("launched_version", 1).commit();

        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The earlier launched_version 1 is moved into version_code, and launched_version is
        // overwritten with the value this build writes, which is how the upgrade is marked.
        assertEquals(1, fix.getInt("version_code", -1));
        assertEquals(20241118, fix.getInt("launched_version", -1));
    }

    @Test
    public void tappingTheStartAdOpensItsPageThenMainOnce() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).edit().putBoolean("key_show", false).commit();
        AdInfo ad = new AdInfo();
        ad.id = "1";
        // An active START_PAGE ad whose time window encloses the present, so the launcher shows
        // it; its page URL points at the local server on port 18080.
        ad.location = "START_PAGE";
        ad.status = "ACTIVE";
        ad.startTime = "2000-01-01 00:00:00";
        ad.endTime = "2099-12-31 23:59:59";
        ad.downloadUrl = "http://127.0.0.1:18080/pages/start.html?from=ad";
        // The ad goes into the app's own store before the launcher reads it.
        new AdDaoImp(app).addAdInfo(ad);

        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ((ViewGroup) launch.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Tapping the ad's view, the first child of the content frame, opens H5Activity with the
        // ad URL in the "url" extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(ad.downloadUrl, page.getStringExtra("url"));
        // Three seconds of main-looper time pass with the ad page open, and the launcher still
        // starts nothing on its own.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Coming back to the launcher through restart and resume starts MainActivity, and the
        // second null check shows it is started exactly once.
        launch.pause().stop().restart().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticeWhosePictureFailedShowsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pic = new File(app.getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // An 8 by 8 PNG written to the cache serves as the first notice's picture; the second
            // notice has no picCache, like one whose picture failed to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NoticeResponse.NoticeDto fetched = new NoticeResponse.NoticeDto(), failed = new NoticeResponse.NoticeDto();
        fetched.picCache = pic.getPath();
        NoticeKit.set(Arrays.asList(fetched, failed));
        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ImageView picture = notice.findViewById(R.id.notice_picture);
        // The first notice shows its picture.
        assertNotNull(picture.getDrawable());
        notice.findViewById(R.id.notice_close).performClick();
        // Closing moves on to the notice without a picture, and the ImageView is cleared instead
        // of keeping the previous picture.
        assertNull(picture.getDrawable());
    }
}
