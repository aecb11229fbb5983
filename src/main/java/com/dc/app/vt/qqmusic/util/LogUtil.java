/*
 * Writes debug-level lines to the platform log under the given tag.
 */
package com.dc.app.vt.qqmusic.util;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
