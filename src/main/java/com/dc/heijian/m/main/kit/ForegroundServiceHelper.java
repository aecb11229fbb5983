/*
 * Coordinates service start and stop through two class-name sets guarded by the class lock.
 * startService clears any pending stop and, on Android 8 and later, marks the service as starting.
 * stopService defers the stop while that mark is set. checkStopService, called by the service
 * after startForeground, clears the mark and carries out any deferred stop. Services are keyed by
 * the intent component's class name, which must match the service's runtime class for
 * checkStopService to find it.
 */
package com.dc.heijian.m.main.kit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts services as foreground services (Android 8+) and stops them safely. A service started
 * this way must call startForeground and then checkStopService(this). A stop requested before
 * that point is held back, because stopping such a service before startForeground crashes the
 * app; checkStopService then stops it.
 */
public class ForegroundServiceHelper {

    private static final String TAG = "ForegroundServiceHelper";

    /**
     * Class names of services started but not yet through checkStopService.
     */
    private static final Set<String> starting = new HashSet<>();
    /**
     * Class names whose stop arrived while they were still in starting. checkStopService stops
     * them.
     */
    private static final Set<String> stopRequested = new HashSet<>();

    private static String keyOf(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent has no component and gets a null key. It is never tracked, so its
        // stop runs at once.
        return component == null ? null : component.getClassName();
    }

    public static void startService(Context context, Intent intent) {
        String key = keyOf(intent);
        synchronized (ForegroundServiceHelper.class) {
            if (key != null) {
                // A fresh start cancels a stop still pending from an earlier start.
                stopRequested.remove(key);
            }
            // Before Android 8 the plain start is used and nothing is tracked, so stops there
            // always go through at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (key != null) {
                    starting.add(key);
                }
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static void stopService(Context context, Intent intent) {
        String key = keyOf(intent);
        synchronized (ForegroundServiceHelper.class) {
            if (key != null && starting.contains(key)) {
                Log.d(TAG, "stop deferred until " + key + " is in foreground");
                stopRequested.add(key);
                return;
            }
        }
        // Runs outside the lock, so the lock is not held during the system call.
        context.stopService(intent);
    }

    /**
     * Call right after startForeground. Stops the service if a stop came in while it was starting.
     */
    public static void checkStopService(Service service) {
        String key = service.getClass().getName();
        boolean stop;
        synchronized (ForegroundServiceHelper.class) {
            starting.remove(key);
            // Set.remove returns whether the key was present, so the stop flag is read and cleared
            // in one step.
            stop = stopRequested.remove(key);
        }
        if (stop) {
            Log.d(TAG, "deferred stop of " + key);
            // By now the service has called startForeground, so stopping it no longer meets the
            // crash case.
            service.stopSelf();
        }
    }
}
