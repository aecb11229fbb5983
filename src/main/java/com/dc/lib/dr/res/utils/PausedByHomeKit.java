/*
 * Ties an activity's pause to a local "paused by home" broadcast and may then close the activity.
 * The host calls onPause from its own onPause, and setNextHomeEvent(false) turns both steps off.
 */
package com.dc.lib.dr.res.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PausedByHomeKit {
    public static final String ACTION_PAUSE_BY_HOME = "com.dc.lib.dr.res.utils.ACTION_PAUSE_BY_HOME";
    private Activity activity;

    private PausedByHomeKit(Activity activity) {
        this.activity = activity;
    }

    public static PausedByHomeKit create(Activity a) {
        return new PausedByHomeKit(a);
    }

    /**
     * Defaults to true, so each pause counts as a home event until a caller clears it.
     */
    public boolean nextHomeEvent = true;

    public void onPause() {
        if (nextHomeEvent) {
            // sendBroadcastSync runs every registered receiver before returning, so they all see
            // the event before finish is called below.
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(ACTION_PAUSE_BY_HOME));
            if (DrHelper.get().pauseToPlayActivity() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void setNextHomeEvent(boolean nextHomeEvent) {
        this.nextHomeEvent = nextHomeEvent;
    }


}
