/*
 * Keeps string flags by key in one process-wide instance that passes every call to a CommonKVCache
 * built from PREF_NAME and TABLE_NAME. put returns the instance so calls can be chained, and load,
 * save and clean take the Context the store works with.
 */
package com.dc.lib.dr.res.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class ReadFlagCache {

    // 定义自己的数据库表名
    private static final String TABLE_NAME = "Flag_Table";
    private static final String PREF_NAME = "New_Flag_DB_sp";
    private static ReadFlagCache instance = null;
    private CommonKVCache store =CommonKVCache.newInstance(PREF_NAME,TABLE_NAME);

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ReadFlagCache getInstance() {
        if (instance == null) {
            instance = new ReadFlagCache();
        }
        return instance;
    }

    private ReadFlagCache() {

    }

    public ReadFlagCache put(String key, String flag) {
        store.put(key,flag);
        return this;
    }

    public String get(String key) {
       return store.get(key);
    }

    public void load(Context c) {
        store.load(c);
    }


    @SuppressLint("CommitPrefEdits")
    public void clean(Context c) {
        store.clean(c);
    }


    @SuppressLint("CommitPrefEdits")
    public void save(Context c) {
        store.save(c);
    }


}
