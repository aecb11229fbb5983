/*
 * Thin wrapper around blankj's SPUtils. Each instance holds the blankj object for one preferences
 * file and forwards every read and write to it.
 */
package com.dc.heijian.m.main.kit;

/**
 * SharedPreferences by file name, handed on to blankj's SPUtils. getInstance() uses blankj's
 * default file. Missing keys read as "" (getString), -1 (getInt) or false (getBoolean) unless a
 * default is given.
 */
public class SPUtils {

    private final com.blankj.utilcode.util.SPUtils sp;

    private SPUtils(com.blankj.utilcode.util.SPUtils sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return getInstance("");
    }

    /**
     * An empty name stands for blankj's default file. blankj keeps one instance per name.
     */
    public static SPUtils getInstance(String spName) {
        // Each call makes a new wrapper, but each wraps the instance blankj keeps for that name,
        // so all wrappers for a name see the same data.
        return new SPUtils(com.blankj.utilcode.util.SPUtils.getInstance(spName));
    }

    public String getString(String key) {
        return sp.getString(key);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key) {
        return sp.getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * There is no one-argument getBoolean here, so callers always give the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        sp.put(key, value);
    }

    public void put(String key, int value) {
        sp.put(key, value);
    }

    public void put(String key, boolean value) {
        sp.put(key, value);
    }
}
