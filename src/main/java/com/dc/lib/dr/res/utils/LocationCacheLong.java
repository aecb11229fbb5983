/*
 * Keeps a single lazily created instance that maps a latitude and longitude pair to a cached
 * string. It is backed by a CommonKVCache in the "location_db_sp" file. Entries persist only after
 * save and are visible after load.
 */
package com.dc.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 地理位置缓存 纬度&经度 地理位置
 */

public class LocationCacheLong {
    private static LocationCacheLong instance;
    private static final String dbName = "location_db_sp";
    private static final String tableName = "location_cache";
    private CommonKVCache cache;
    private LocationCacheLong() {
        cache = CommonKVCache.newInstance(dbName,tableName);
    }

    public static LocationCacheLong getInstance() {
        if (instance == null) {
            instance = new LocationCacheLong();
        }
        return instance;
    }

    @SuppressWarnings("ApplySharedPref")
    @SuppressLint("CommitPrefEdits")
    public void clean(Context context) {
        cache.clean(context);
    }

    public String get(double latitude, double longitude) {
        // The key joins the two decimal strings with nothing between them, so 31.2 and 121.5 give
        // "31.2121.5".
        String key = String.valueOf(latitude) + String.valueOf(longitude);
        return cache.get(key);
    }

    public String get(String latitude, String longitude) {
        // Text must match what String.valueOf produces to reach the same entry; "31.20" does not
        // match 31.2.
        String key = latitude + longitude;
        return cache.get(key);
    }

    public void load(Context context) {
        cache.load(context);
    }

    /**
     * Returns this for chaining; the change stays in memory until save.
     */
    public LocationCacheLong put(double latitude, double longitude, String val) {
        String key = String.valueOf(latitude) + String.valueOf(longitude);
        cache.put(key,val);
        return this;
    }

    public LocationCacheLong put(String latitude, String longitude, String val) {
        String key = latitude + longitude;
        cache.put(key,val);
        return this;
    }


    @SuppressWarnings("ApplySharedPref")
    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        cache.save(context);
    }

}
