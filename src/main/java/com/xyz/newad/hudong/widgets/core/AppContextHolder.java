/*
 * Keeps one application context in a volatile field, so every thread sees the latest one set.
 */
package com.xyz.newad.hudong.widgets.core;

import android.content.Context;

/**
 * The application context of the library, set when an ad is first loaded.
 */
public final class AppContextHolder {
    private static volatile Context context;

    private AppContextHolder() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        // The application context is stored instead of the given one, so an activity passed in is
        // not kept alive here.
        context = c.getApplicationContext();
    }
}
