/*
 * Stores one device token under a fixed key in a private SharedPreferences file, reached through a
 * single eagerly built instance. Every call fetches the preferences again from ContextForever, so
 * that context must be available before the first save or read.
 */
package com.dc.heijian.m.main.lib.common.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.heijian.m.main.kit.ContextForever;

/**
 * The device token the server hands out at the phone's sign-in (MainHelper.signIn4Mobile) and the
 * account requests carry. Kept in SharedPreferences, so it survives a restart; "" before the first
 * sign-in.
 */
public class DevicetokenManage {

    private static final String SP_NAME = "device_token";
    private static final String KEY_TOKEN = "token";

    private static final DevicetokenManage instance = new DevicetokenManage();

    private DevicetokenManage() {
    }

    public static DevicetokenManage getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return ContextForever.get().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveDeviceToken(String token) {
        // apply returns at once and writes to disk in the background, but a read right after it in
        // the same process already sees the new token.
        sp().edit().putString(KEY_TOKEN, token).apply();
    }

    public String getDeviceToken() {
        // A missing key yields the empty string rather than null, so callers can test the result
        // with isEmpty.
        return sp().getString(KEY_TOKEN, "");
    }
}
