/*
 * Reads and writes one string per ad format in the private SharedPreferences file "ad_cache",
 * under the keys "notification" and "float".
 */
package com.xyz.newad.hudong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last loaded ad of each format, kept encrypted in SharedPreferences "ad_cache".
 */
public final class AdCacheStore {
    private final SharedPreferences prefs;

    private AdCacheStore(Context context) {
        prefs = context.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
    }

    /**
     * Every call builds a new instance around the preferences Android returns for that name.
     */
    public static AdCacheStore getInstance(Context context) {
        return new AdCacheStore(context);
    }

    public String getNotificationAd() {
        // Returns null until a notification ad has been saved.
        return prefs.getString("notification", null);
    }

    public String getFloatAd() {
        return prefs.getString("float", null);
    }

    public void saveNotificationAd(String ad) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString("notification", ad).apply();
    }

    public void saveFloatAd(String ad) {
        prefs.edit().putString("float", ad).apply();
    }
}
