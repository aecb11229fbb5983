/*
 * Keeps a string-to-string map in memory and stores it as one JSON string under the key tableName
 * in the SharedPreferences file dbName. Callers fill it with load, read and change it with get and
 * put, and write it back with save. put changes only memory until save runs. clean empties both
 * the map and the whole preferences file.
 */
package com.dc.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class CommonKVCache {

    /**
     * Both defaults are replaced by the constructor, which newInstance always calls with the
     * caller's names.
     */
    private String dbName = "Common_DB_SP";
    private String tableName = "Common_Table_SP";

    public HashMap<String, String> cache;

    private CommonKVCache(String dbName, String tableName) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.cache = new HashMap<>();
    }

    public static CommonKVCache newInstance(String dbName, String tableName) {
        return new CommonKVCache(dbName, tableName);
    }


    @SuppressWarnings("ApplySharedPref")
    @SuppressLint("CommitPrefEdits")
    public void clean(Context context) {
        if (cache != null) {
            cache.clear();
        }
        // Clears every key in the file dbName, not only tableName, and commit writes synchronously
        // on the calling thread.
        SharedPreferences mCache = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mCache.edit();
        mEdit.clear().commit();
    }

    public String get(String key) {
        // Returns null for an absent key; before load the map holds only values put in this
        // session.
        return cache.get(key);
    }

    public void load(Context context) {
        SharedPreferences mCache = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        String caches = mCache.getString(tableName, null);

        if (!TextUtils.isEmpty(caches)) {
            Gson json = new GsonBuilder().create();
            // A stored JSON string replaces the whole in-memory map, so entries put but not yet
            // saved are dropped. A missing or empty string leaves the map as it was.
            cache = json.fromJson(caches, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }

        // Gson yields null for the JSON text "null", and this keeps get and put from failing on a
        // null map.
        if (cache == null) {
            cache = new HashMap<>();
        }
    }

    public CommonKVCache put(String key, String val) {
        cache.put(key, val);
        return this;
    }


    @SuppressWarnings("ApplySharedPref")
    @SuppressLint("CommitPrefEdits")
    public void save(Context context) {
        SharedPreferences mCache = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mCache.edit();
        Gson json = new GsonBuilder().create();
        String jsonstring = json.toJson(cache);

        // The whole map is rewritten on every save, and commit blocks until the write is done.
        mEdit.putString(tableName, jsonstring).commit();
    }
}
