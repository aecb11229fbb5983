/*
 * Sets up this device plugin and listens for app-wide disconnect requests. init stores the
 * context, installs the default media configuration, data access and sign-in, registers a local
 * broadcast receiver, initializes DeviceKit, and hands a DrCallbackImpl to DrHelper. The receiver
 * disconnects the device on either action, and a switch-device action also raises the public
 * switchDevice flag. release, reached through DrCallbackImpl.release, unregisters the receiver.
 */
package com.dc.app.dr.novatek_bszy_dcdz.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.dr.novatek_bszy_dcdz.BuildConfig;
import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices.MediaConfigImpl;
import com.dc.lib.dr.res.SignInManager;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String TAG = "PluginHelper";

    private static Context appContext;
    private static BroadcastReceiver deviceStateReceiver;

    public static boolean switchDevice;

    /**
     * Held statically so that release can unregister the same instance that registerBroadcast
     * registered.
     */
    private static BroadcastReceiver pluginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE":
                    switchDevice = true;
                    disConnect();
                    break;
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT":
                    disConnect();
                    break;
            }
        }
    };

    private static void disConnect() {
        // Disconnects only while connected or connecting, so repeated broadcasts do not re-trigger
        // a disconnect.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    public static void init(final Context context) {
        // appContext must be set before registerBroadcast, which uses it to get the
        // LocalBroadcastManager.
        appContext = context;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(context);
        SignInManager.init(context.getApplicationContext(), BuildConfig.ENABLE_4G, "com.dc.app.dr.novatek_bszy_dcdz");
        registerBroadcast();
        DeviceKit.init();
        // Installed last, after DeviceKit.init, so DrHelper receives a callback whose device layer
        // is already initialized.
        DrHelper.init(new DrCallbackImpl());
    }

    private static void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        filter.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(pluginBroadcastReceiver, filter);
    }

    public static void release() {
        // Skips unregistering when init never ran, because appContext would still be null.
        if (appContext != null) {
            unRegisterBroadcast();
        }
    }

    private static void unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(pluginBroadcastReceiver);
    }
}
