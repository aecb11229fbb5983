/*
 * Logs the caller's class, method and line number under the tag "AdSdk", at the priority of the
 * level method that was called.
 */
package com.xyz.newad.hudong.util;

import android.util.Log;

/**
 * The library's trace points: each call logs where it was made from, at its level.
 */
public final class DebugLog {
    private static final String TAG = "AdSdk";

    private DebugLog() {
    }

    private static void log(int priority) {
        // Frame 0 is log, frame 1 the public level method and frame 2 its caller, so log must only
        // ever be called directly from those level methods.
        StackTraceElement at = new Throwable().getStackTrace()[2];
        Log.println(priority, TAG, at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber());
    }

    public static void trace() {
        log(Log.VERBOSE);
    }

    public static void debug() {
        log(Log.DEBUG);
    }

    public static void info() {
        log(Log.INFO);
    }

    public static void warn() {
        log(Log.WARN);
    }
}
