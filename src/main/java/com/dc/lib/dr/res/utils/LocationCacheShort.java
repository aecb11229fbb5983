/*
 * Same lazily created latitude and longitude string cache as LocationCacheLong, backed by its own
 * CommonKVCache file "location_short_db_sp". Both classes use the same table key but separate
 * files, so their entries never mix. Values persist only after save and are seen after load.
 */
package com.dc.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 地理位置缓存 纬度&经度 地理位置
 */

public class LocationCacheShort {
    private static LocationCacheShort instance;
    private static final String dbName = "location_short_db_sp";
    private static final String tableName = "location_cache";
    private CommonKVCache cache;
    private LocationCacheShort() {
        cache = CommonKVCache.newInstance(dbName,tableName);
    }

    public static LocationCacheShort getInstance() {
        if (instance == null) {
            instance = new LocationCacheShort();
        }
        return instance;
    }

    @SuppressWarnings("ApplySharedPref")
    @SuppressLint("CommitPrefEdits")
    public void clean(Context context) {
        cache.clean(context);
    }

    public String get(double latitude, double longitude) {
        // String.valueOf always writes a decimal point, so 1.0 and 2.0 give "1.02.0".
        String key = String.valueOf(latitude) + String.valueOf(longitude);
        return cache.get(key);
    }

    public String get(String latitude, String longitude) {
        // The text is joined as given, so "1" and "2" give "12", which never equals the "1.02.0"
        // key from the double overload.
        String key = latitude + longitude;
        return cache.get(key);
    }

    public void load(Context context) {
        cache.load(context);
    }

    /**
     * Returns this for chaining; nothing is written until save runs.
     */
    public LocationCacheShort put(double latitude, double longitude, String val) {
        String key = String.valueOf(latitude) + String.valueOf(longitude);
        cache.put(key,val);
        return this;
    }

    public LocationCacheShort put(String latitude, String longitude, String val) {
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
