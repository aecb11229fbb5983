/*
 * Manages system bar visibility for one activity and answers landscape or portrait questions. The
 * static check measures the default display once and caches the result for the whole process until
 * it is reset. The instance methods apply the hide or show flags to the activity's decor view and
 * read the activity's current orientation.
 */
package com.dc.lib.dr.res.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dc.heijian.m.main.kit.ContextForever;

public class VisibilityKit {
    /**
     * Immersive sticky full-screen with the navigation bar hidden. The LAYOUT_* flags keep content
     * laid out as if the bars were hidden, so it does not jump when they appear.
     */
    public static final int DEF_HIDE_VIS = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    public static final int DEF_SHOW_VIS = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * Null means not measured yet. Once set, the value is reused until resetLandScreen is called.
     */
    private static Boolean landScreenCache = null;

    private int hideVisibility;
    private int showVisibility;

    private Activity activity;

    private VisibilityKit(Activity a, int hideV, int showV) {
        activity = a;
        hideVisibility = hideV;
        showVisibility = showV;
    }

    public static VisibilityKit newInstance(Activity a) {
        return new VisibilityKit(a, DEF_HIDE_VIS, DEF_SHOW_VIS);
    }

    public static VisibilityKit newInstance(Activity a, int hideV, int showV) {
        return new VisibilityKit(a, hideV, showV);
    }

    public static synchronized boolean isLandScreen() {
        if (landScreenCache == null) {
            try {
                WindowManager wm = (WindowManager) ContextForever.get().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                // A square display counts as landscape because the test is width >= height.
                landScreenCache = (outMetrics.widthPixels >= outMetrics.heightPixels);
            } catch (Exception e) {

                // If measuring fails, it falls back to the application's configured orientation.
                landScreenCache = (ContextForever.get().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE);
            }
        }
        return landScreenCache;
    }

    public static synchronized boolean isPortraitScreen() {
        return !isLandScreen();
    }

    /**
     * Measures again right away, so the next read gets the fresh value.
     */
    public static synchronized void resetLandScreen() {
        landScreenCache = null;
        isLandScreen();
    }

    public void hideSystemBar() {
        activity.getWindow().getDecorView().setSystemUiVisibility(hideVisibility);
    }

    public void showSystemBar() {
        activity.getWindow().getDecorView().setSystemUiVisibility(showVisibility);
    }

    /**
     * Reads the activity's configuration on each call and ignores the static cache.
     */
    public boolean isLand() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hides the bars in landscape and shows them in any other orientation.
     */
    public void autoStatusBar() {
        if (this.isLand()) {
            hideSystemBar();
        } else {
            showSystemBar();
        }
    }


}
