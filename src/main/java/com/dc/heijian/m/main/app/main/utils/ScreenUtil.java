/*
 * Caches the display's shorter side in a static field when init runs. getScreenWidth returns that
 * value, or 0 before init.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width in pixels, read once at app start (SmallApp).
 */
public class ScreenUtil {

    private static int screenWidth;

    /**
     * Later rotations or display changes do not update the cached value.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side counts as the width, so a start in landscape gives the portrait width.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
