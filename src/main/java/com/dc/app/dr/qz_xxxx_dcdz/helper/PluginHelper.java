/*
 * Wires the plugin's device layer into the host app: init stores the context, installs the
 * callback, media config and media data access, registers a local broadcast receiver, records a
 * launch action and then initialises DeviceKit. The receiver turns three local broadcast actions
 * into device disconnects, and release unregisters it. All state is static, and the receiver is
 * registered and removed through the stored context, so init has to run before release does
 * anything.
 */
package com.dc.app.dr.qz_xxxx_dcdz.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceKit;
import com.dc.app.dr.qz_xxxx_dcdz.eyes.medialist.config.devices.MediaConfigImpl;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.statistics.ActionEvent;
import com.dc.lib.statistics.kit.DrActionKit;

public class PluginHelper {
    private static final String TAG = "PluginHelper";
    private static Context appContext;
    private static BroadcastReceiver deviceStateReceiver;
    /**
     * Only the switch-device broadcast sets this, and it sets it to true to mark a disconnect the
     * user asked for; nothing in this class resets it.
     */
    public static boolean switchDevice = false;
    private static BroadcastReceiver pluginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;//主动断开
                    disConnect();
                    break;
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disConnect();
                    break;
                // This action goes through DrHelper instead of the local disConnect, so it skips
                // the connected-or-connecting check.
                case "com.dc.heijian.m.main.activity_bg":
                    DrHelper.get().disConnect();
                    break;
                default:
                    break;
            }
        }
    };

    private static void disConnect() {
        // Only an active or in-progress connection is torn down, so when the device is idle the
        // call does nothing.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }
    public static void init(final Context context) {
        // Stored before registerBroadcast runs, because that method gets the LocalBroadcastManager
        // from this context.
        appContext = context;
        DrHelper.init(new DrCallbackImpl());
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        registerBroadcast();
        DrActionKit.record(ActionEvent.LUNCH_PLUGIN);
        //步骤一：初始化SDK
        DeviceKit.init();
    }
    private static void registerBroadcast() {
        //防止未释放
        unRegisterBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        filter.addAction("com.dc.heijian.m.main.activity_bg");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(pluginBroadcastReceiver, filter);
    }
    public static void release() {
        // A null context means init never ran, so there is no receiver to remove.
        if (appContext != null) {
            unRegisterBroadcast();
        }
    }
    private static void unRegisterBroadcast() {
        try {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(pluginBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
