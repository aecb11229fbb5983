/*
 * Two static helpers send debug and error lines to logcat, all under the tag P2P so they can be
 * filtered together.
 */
package com.dc.heijian.p2p.util;

import android.util.Log;

/**
 * Logcat output of the P2P (live view) code under one tag.
 */
public class LogUtil {

    private static final String TAG = "P2P";

    public static void D(String msg) {
        Log.d(TAG, msg);
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }
}
