/*
 * Tracks whether the whole app has gone to the background or come back, using the resume and pause
 * callbacks of every activity. handlePause and handleResume keep a count of resumed activities.
 * When the count reaches zero, a task posted 5000 ms later broadcasts ACTION_BACKGROUND through
 * LocalBroadcastManager and sets the static flag; a resume before then cancels it. A resume after
 * the flag is set broadcasts ACTION_FOREGROUND. Create with load, then call start.
 */
package com.dc.heijian.m.main.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WatchDog {

    /**
     * Grace period that lets one activity pause and the next resume without reporting a background
     * switch.
     */
    private static final long BACKGROUND_DELAY_MS = 5000;

    public static final String ACTION_BACKGROUND = "com.dc.heijian.m.main.activity_bg";
    public static final String ACTION_FOREGROUND = "com.dc.heijian.m.main.activity_fg";

    /**
     * Static, so all instances and every caller of isAppInBackground share one state; set only
     * after the delay has passed.
     */
    private static boolean appInBackground;
    /**
     * Set as soon as the count drops to zero, without waiting for the delay, and cleared on the
     * next resume.
     */
    private static boolean appInRealtimeBackground;
    private Application application;
    private int activityCount;
    /**
     * Created with the instance, so it binds to the constructing thread's Looper; load must run on
     * a thread that has one, and backgroundTask runs there.
     */
    private Handler handler = new Handler();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            Log.d("WatchDog", "Timing background executed");
            dispatchAction(WatchDog.this, ACTION_BACKGROUND);
            setAppInBackground(true);
        }
    };

    private WatchDog(Application application) {
        this.application = application;
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResumed(WatchDog.this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onPaused(WatchDog.this);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    public synchronized WatchDog start() {
        // Unregisters first, so repeated start calls never register the callbacks twice and
        // double-count each event.
        stop();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        return this;
    }

    public synchronized void stop() {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private synchronized void broadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private synchronized void handlePause() {
        activityCount--;
        // Switching from activity A to B pauses A before B resumes. The count goes from 1 to 0 and
        // the task is posted; B's resume then cancels it and brings the count back to 1, so
        // nothing is broadcast.
        if (activityCount <= 0) {
            appInRealtimeBackground = true;
            // No new task is posted when the app is already marked as background.
            if (!appInBackground) {
                Log.d("WatchDog", "App run into background");
                handler.postDelayed(backgroundTask, BACKGROUND_DELAY_MS);
            }
        }
    }

    private synchronized void handleResume() {
        appInRealtimeBackground = false;
        handler.removeCallbacks(backgroundTask);
        // Passes only when the delayed task has already run; a resume within the grace period was
        // absorbed by removeCallbacks above.
        if (activityCount == 0 && appInBackground) {
            setAppInBackground(false);
            Log.d("WatchDog", "App run into foreground");
            broadcastAction(ACTION_FOREGROUND);
        }
        activityCount++;
    }

    public static WatchDog load(Application application) {
        return new WatchDog(application);
    }

    public static void onResumed(WatchDog watchDog) {
        watchDog.handleResume();
    }

    public static void onPaused(WatchDog watchDog) {
        watchDog.handlePause();
    }

    public static boolean isAppInBackground() {
        return appInBackground;
    }

    public static boolean isAppInRealtimeBackground() {
        return appInRealtimeBackground;
    }

    /**
     * Returns the value just assigned; because it is public, other code can change the shared flag
     * without any broadcast.
     */
    public static boolean setAppInBackground(boolean background) {
        return appInBackground = background;
    }

    public static void dispatchAction(WatchDog watchDog, String action) {
        watchDog.broadcastAction(action);
    }

}
