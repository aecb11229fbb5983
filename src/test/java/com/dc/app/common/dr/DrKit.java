package com.dc.app.common.dr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.lib.dr.res.utils.DrHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.dashcam.DashcamServer;
import java.util.function.BooleanSupplier;

/** The phone on the recorder's Wi-Fi (its gateway, the recorder, is a loopback address of its own) and the app's way from the main screen to a connected recorder. */
public final class DrKit {
    public static final String[] CODES = {"hisilicon", "novatek_bszy_dcdz", "1305", "4104"};
    public static final String[] DEVICES = {"hisilicon", "novatek", "mstar", "qz"};
    public static final String HOST = "127.0.0.23";

    private DrKit() {
    }

    public static void wifi() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x1700007F;
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DVR_CAM");
        shadowOf(info).setNetworkId(7);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static DashcamServer start(int variant) {
        return DashcamServer.start(DEVICES[variant], HOST);
    }

    /** Runs the main looper while other threads work, until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /**
     * From the main screen's device entry: picks the variant, runs its plugin set-up, hands its
     * result back, waits for the connect and returns the live screen's intent that follows.
     */
    public static Intent connect(int variant) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_device).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(variant);
        Intent boot = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity plugin = Robolectric.buildActivity(classOf(boot), boot).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).receiveResult(boot, shadowOf(plugin).getResultCode(), null);
        if (!await(() -> DrHelper.isDVRConnected() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000)) {
            throw new AssertionError("not connected:\n" + DrHelper.getConnectLog());
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A tap, after the screen's quick-click guard has passed. */
    public static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        activity.findViewById(id).performClick();
    }

    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
