/*
 * Sets up the plugin and routes local broadcasts to device disconnects. init must run first: it
 * stores the context that registration needs, initialises the media, data and sign-in components,
 * registers the receiver, initialises DeviceKit and installs DrCallbackImpl into DrHelper. release
 * undoes only the receiver registration.
 */
package com.dc.app.dr.hisilicon.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.dr.hisilicon.BuildConfig;
import com.dc.app.dr.hisilicon.device.DeviceKit;
import com.dc.app.dr.hisilicon.eyes.medialist.config.devices.MediaConfigImpl;
import com.dc.lib.dr.res.SignInManager;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.utils.DrHelper;

public class PluginHelper {
    private static final String logTag = "PluginHelper";
    private static Context appContext;
    private static BroadcastReceiver pendingReceiver;

    /**
     * Set to true when a switch-device broadcast arrives. Nothing in this class ever clears it.
     */
    public static boolean switchDevice;

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.dc.heijian.m.main.activity_bg": {
                    // A background broadcast goes through DrHelper's disConnect. The other two
                    // actions go through disconnectDevice, which acts only while connected or
                    // connecting.
                    DrHelper.get().disConnect();
                }
                break;
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT": {
                    disconnectDevice();
                }
                break;
                case "com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE": {
                    switchDevice = true;
                    disconnectDevice();
                }
                break;
                default:
                    break;
            }
        }
    };

    public static void disconnectDevice() {
        disconnectIfConnected();
    }

    private static void disconnectIfConnected() {
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            DeviceKit.disConnect();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app reach the receiver.
     * appContext must already be set.
     */
    private static void registerReceiver2() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT");
        f.addAction("com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE");
        f.addAction("com.dc.heijian.m.main.activity_bg");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, f);
    }

    private static void unregisterReceiver2() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }

    public static void init(final Context appContext) {
        // Stored before registerReceiver2 runs, because registration reads this field.
        PluginHelper.appContext = appContext;
        MediaConfig.init(new MediaConfigImpl());
        MediaDataAccess.init(appContext);
        SignInManager.init(appContext.getApplicationContext(), BuildConfig.ENABLE_4G, "com.dc.app.dr.hisilicon");
        registerReceiver2();
        DeviceKit.init();
        DrHelper.init(new DrCallbackImpl());
    }

    public static void release() {
        // A null appContext means init never ran and nothing was registered, so there is nothing
        // to unregister.
        if (appContext != null){
            unregisterReceiver2();
        }
    }
}
