package com.dc.heijian.m.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dc.app.common.dr.medialist.fragments.MediaListLocalFragment;
import com.dc.app.main.dc.TabDc02Fragment;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.heijian.m.main.app.main.function.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesMainWithPagesAndHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = StartApp.startFromLauncher();
        assertTrue(main instanceof MainActivity);

        List<Fragment> pages = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        assertTrue(pages.get(0) instanceof HomeFragment && pages.get(0).isVisible());
        assertTrue(pages.get(1) instanceof MediaListLocalFragment && pages.get(1).isHidden());
        assertTrue(pages.get(2) instanceof TabDc02Fragment && pages.get(2).isHidden());

        // MainHelper.init: both transfer receivers, the transfer library's, and the main plugin code
        assertEquals(3, shadowOf(app).getReceiversForIntent(
                new Intent("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION")).size());
        assertTrue(app.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE).contains("main_code"));
        // The guide was passed and the launch recorded.
        assertFalse(app.getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).getBoolean("key_show", true));
        assertTrue(app.getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE).contains("boot_time"));
    }

    @Test
    public void laterLaunchSkipsGuideAndMarksAnUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).edit().putBoolean("key_show", false).commit();
        SharedPreferences fix = app.getSharedPreferences("TIMA_SMALL_FIX", Context.MODE_PRIVATE);
        fix.edit().putInt("launched_version", 1).commit();

        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, fix.getInt("version_code", -1));
        assertEquals(20241118, fix.getInt("launched_version", -1));
    }
}
