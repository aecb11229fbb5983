/*
 * Sets up the plugin and tears down its broadcast hookup. init stores the context; initializes
 * media configuration, media data access and sign-in; registers a local broadcast receiver; and
 * only then initializes DeviceKit and hands DrHelper a new DrCallbackImpl. The receiver
 * disconnects the device on both the disconnect and switch-device actions, and the latter also
 * raises switchDevice. release undoes only the receiver registration.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.medialist.config.devices.MediaConfigImpl;
import com.dc.lib.dr.res.SignInManager;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    public static final String ACTION_SWITCH_DEVICE = "com.dc.forward.eyes.PluginActivity.ACTION_SWITCH_DEVICE";
    /**
     * Raised when a switch-device broadcast arrives; this class only ever sets it to true.
     */
    public static boolean switchDevice;

    public static void init(final Context context) {
        // The context is stored first because registerBroadcast and release read it.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji");
        registerBroadcast();

        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    private static void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(pluginBroadcastReceiver, filter);
    }

    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(pluginBroadcastReceiver);
    }

    private static Context appContext;

    /**
     * The disconnect is skipped unless a connection exists or is being made.
     */
    private static void disConnect() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    private static BroadcastReceiver pluginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disConnect();
                    break;

                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    PluginHelper.switchDevice = true;
                    disConnect();
                    break;
            }
        }
    };

    public static void release() {
        // Without a prior init there is no context and nothing registered, so release does
        // nothing.
        if (appContext == null) return;
        unRegisterBroadcast();
    }
}
