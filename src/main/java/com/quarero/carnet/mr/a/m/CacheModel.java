/*
 * Lazily creates one process-wide instance whose values are read once, at creation: the display
 * size as it stood then and a path to a cache subfolder. Later rotations or display size changes
 * are not reflected.
 */
package com.quarero.carnet.mr.a.m;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Per-process values the mirror service hands to the native side: the phone's screen size in
 * pixels and the folder its files are copied to.
 */
public class CacheModel {
    private static CacheModel instance;

    public int mLocalWidth;
    public int mLocalHeight;
    private final String cachePath;

    private CacheModel(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the orientation at creation, so they come out
        // swapped if the first call happens in landscape.
        mLocalWidth = dm.widthPixels;
        mLocalHeight = dm.heightPixels;
        // The path is only built here; the folder itself is not created.
        cachePath = context.getApplicationContext().getCacheDir().getAbsolutePath()
                + File.separator + "mr" + File.separator;
    }

    public static synchronized CacheModel getInstance(Context context) {
        if (instance == null) {
            instance = new CacheModel(context);
        }
        return instance;
    }

    /**
     * Ends with a separator, so file names can be appended directly.
     */
    public String getCachePath() {
        return cachePath;
    }
}
