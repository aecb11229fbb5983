/*
 * Sends one in-process notification with a fixed action, carrying refresh, reload and
 * switch-camera flags plus an optional message under the NOTIFY_* extra keys. Every overload ends
 * in the four-argument sendDrNotify and passes false for any flag it does not take.
 */
package com.dc.lib.dr.res.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.kit.ContextForever;

public class NotifyKit {

    public static final String NOTIFY_SWITCH_CAMERA = "notify_switch_camera";
    public static final String NOTIFY_REFRESH = "notify_refresh";
    public static final String NOTIFY_MSG = "notify_msg";
    public static final String NOTIFY_RELOAD = "notify_reload";

    public static void refreshPlayActUI() {
        sendDrNotify(true,null);
    }

    /**
     * Sets refresh and reload together, leaves switch-camera false, and sends no message.
     */
    public static void reloadPlayActUI() {
        sendDrNotify(true, true, false, null);
    }

    public static void sendDrNotify(boolean isRefresh, String msg) {
        sendDrNotify(isRefresh, false, false, msg);
    }

    /**
     * The third argument goes to the switch-camera flag, not reload, so reload is always false
     * here.
     */
    public static void sendDrNotify(boolean isRefresh, boolean isSwitchCamera, String msg) {
        sendDrNotify(isRefresh, false, isSwitchCamera, msg);
    }

    public static void sendDrNotify(boolean isRefresh, boolean isReload, boolean isSwitchCamera, String msg) {
        Intent intent = new Intent("com.dc.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY");
        intent.putExtra(NOTIFY_REFRESH, isRefresh);
        intent.putExtra(NOTIFY_RELOAD, isReload);
        intent.putExtra(NOTIFY_SWITCH_CAMERA, isSwitchCamera);
        intent.putExtra(NOTIFY_MSG, msg);
        // LocalBroadcastManager only reaches receivers registered through it in this process, and
        // the broadcast is delivered asynchronously.
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(intent);
    }

}
