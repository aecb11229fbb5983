/*
 * Thin wrappers over one private SharedPreferences file. Writes use apply, so they are queued
 * rather than written at once. Reads return an empty string or false when the key is absent.
 */
package com.dc.lib.statistics;

import android.content.Context;

public class StatisticsSPUtils {

    /**
     * All four methods share this one file, so their keys share one namespace; the location and
     * user keys written by DrActionKit land here too.
     */
    private static final String SP_NAME = "sp_statistics";

    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }


    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }



}
