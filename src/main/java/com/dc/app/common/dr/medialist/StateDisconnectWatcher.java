/*
 * Runs a callback whenever DrHelper's state-changed local broadcast arrives while DrHelper reports
 * disconnecting or disconnected. The constructor starts listening. deviceStateOff unregisters and
 * deviceStateOn registers again; the null check on the receiver field makes repeated calls of
 * either harmless.
 */
package com.dc.app.common.dr.medialist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.lib.dr.res.utils.DrHelper;

/**
 * 状态断开观察者
 */
public class StateDisconnectWatcher {
    private Context context;
    private BroadcastReceiver receiver;
    private Runnable disconnectCallback;

    public StateDisconnectWatcher(Context context, Runnable disconnectCallback) {
        this.context = context;
        this.disconnectCallback = disconnectCallback;
        deviceStateOn();
    }

    public void deviceStateOff() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns early when a receiver already exists, so calling this twice never registers two
     * receivers.
     */
    public void deviceStateOn() {
        if (receiver != null)
            return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read from DrHelper at receipt time, not from the intent, so the
                // callback can run once per broadcast, for example once while disconnecting and
                // again when disconnected.
                if (DrHelper.get().isDisconnecting()
                        || DrHelper.get().isDisconnected()) {
                    disconnectCallback.run();
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.dc.lib.dr.res.utils.DrHelper.STATE_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
}
