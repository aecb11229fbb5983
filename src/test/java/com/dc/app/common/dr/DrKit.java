/*
 * Test helpers that set the phone's network state, start the recorder server on a random loopback
 * host, and walk the app from the main screen through a variant's plugin to a connected recorder.
 * open() records every screen it opens in OPEN so closeAll() can take it down. await is what lets
 * background threads and the main looper make progress under Robolectric. A test calls wifi(),
 * then start(), then connect() or live(), and answers dialogs with confirm(), chooseNext() and
 * typeWifi().
 */
package com.dc.app.common.dr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dc.app.common.dr.connect.EventVideoDialog;
import com.dc.app.common.dr.play.PlayActivity;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.heijian.util.WiFiUtils;
import com.dc.lib.dr.res.utils.DrHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.dashcam.DashcamServer;
import java.util.function.BooleanSupplier;

/** The phone on the recorder's Wi-Fi (its gateway, the recorder, is a loopback address of its own) and the app's way from the main screen to a connected recorder. */
public final class DrKit {
    /**
     * Indexed by variant like DEVICES: the code that boot stores for each.
     */
    public static final String[] CODES = {"hisilicon", "novatek_bszy_dcdz", "1305", "4104"};
    public static final String[] DEVICES = {"hisilicon", "novatek", "mstar", "qz"};
    /** A loopback address of its own, so runs side by side don't meet on port 80. */
    private static final int[] IP = {127, 0, 1 + new java.util.Random().nextInt(250), 2 + new java.util.Random().nextInt(250)};
    /**
     * Controllers of the screens opened by open(), so closeAll can take each through pause, stop
     * and destroy.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    public static final String HOST = IP[0] + "." + IP[1] + "." + IP[2] + "." + IP[3];

    private DrKit() {
    }

    public static void wifi() {
        OPEN.clear(); // the screens of an earlier test went with its application
        DrHelper.get().disConnect(); // and its recorder link
        ReflectionHelpers.setStaticField(WiFiUtils.class, "wifiUtils", null); // a new process: a new application's Wi-Fi
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = IP[0] | IP[1] << 8 | IP[2] << 16 | IP[3] << 24;
        dhcp.ipAddress = 0x0100007F;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID and network id the app sees as the current Wi-Fi.
        shadowOf(info).setSSID("DVR_CAM");
        shadowOf(info).setNetworkId(7);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static DashcamServer start(int variant) {
        return DashcamServer.start(DEVICES[variant], HOST);
    }

    /** Runs the main looper while other threads work, until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier done, long millis) {
        // The condition is checked before any idling, so one already true returns at once. Each
        // round idles the looper for 50 ms and sleeps 20 ms, so an 8000 ms wait runs about 114
        // rounds at most.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // The timeout is checked only between tests of the condition, so the condition is
            // always tested at least once.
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

    /** From the main screen's device entry: picks the variant, runs its plugin set-up and hands its result back, which starts the connect. */
    public static void boot(int variant) {
        closeAll();
        MainActivity main = open(MainActivity.class, null);
        // Opens each plugin the main screen started for result at launch and hands its result
        // back, until no such start remains.
        for (ShadowActivity.IntentForResult start; (start = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            Activity plugin = open(classOf(start.intent), start.intent);
            shadowOf(main).receiveResult(start.intent, shadowOf(plugin).getResultCode(), null); // the last plugin, set up at start
        }
        main.findViewById(R.id.home_device).performClick();
        // The device entry shows a list chooser; the item clicked is the variant index.
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(variant);
        Intent boot = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity plugin = open(classOf(boot), boot);
        // Clears the started intents, so the next one seen is the connect's and not the boot's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(main).receiveResult(boot, shadowOf(plugin).getResultCode(), null);
    }

    /** The event video chooser shown after a connect, or null. */
    public static EventVideoDialog eventDialog() {
        Dialog d = dialog();
        return d instanceof EventVideoDialog && d.isShowing() ? (EventVideoDialog) d : null;
    }

    /** Boots and connects, skips new event videos, and returns the live screen's intent that follows. */
    public static Intent connect(int variant) {
        boot(variant);
        // Being connected is not enough: the app must also have started a screen or shown the
        // event dialog. On timeout, the connect log goes into the failure message.
        if (!await(() -> DrHelper.isDVRConnected() && (started() || eventDialog() != null), 20000)) {
            throw new AssertionError("not connected:\n" + DrHelper.getConnectLog());
        }
        if (eventDialog() != null) {
            eventDialog().findViewById(R.id.event_skip).performClick();
            await(DrKit::started, 8000);
        }
        // Takes the next started intent off the queue, so a later peek does not see it again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** A tap, after the screen's quick-click guard has passed. */
    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        // Idles the looper for a second, then lets 550 ms of real time pass, so a tap right after
        // another is not dropped by the guard.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        root.findViewById(id).performClick();
    }

    /** The connected recorder's live screen, as the connect opens it. */
    public static PlayActivity live(int variant) {
        return open(PlayActivity.class, connect(variant));
    }

    /** The screen an activity started last, opened. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(classOf(intent), intent);
    }

    /** Opens a screen; closeAll closes it again, as leaving it would. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        OPEN.add(screen);
        return screen.get();
    }

    /** Leaves the screens opened before, and lets their last commands finish, so the next recorder meets none. */
    public static void closeAll() {
        for (ActivityController<?> screen : OPEN) {
            // Takes each screen through the same order Android uses when leaving it.
            screen.pause().stop().destroy();
        }
        OPEN.clear();
        // A condition that is never true waits the full second, running the main looper so queued
        // work can finish.
        await(() -> false, 1000);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** OK on the latest message dialog, or the first entry of a chooser. */
    public static void confirm() {
        // Accepts a platform AlertDialog or a dialog with a tvConfirm button; otherwise fails,
        // with the latest toast text in the message.
        if (!await(() -> dialog() != null && dialog().isShowing()
                && (dialog() instanceof AlertDialog || dialog().findViewById(R.id.tvConfirm) != null), 8000)) {
            throw new AssertionError("no dialog to confirm; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = dialog();
        if (d instanceof AlertDialog) {
            // Clicks item 0 on an AlertDialog, which for a list chooser is its first entry.
            shadowOf((AlertDialog) d).clickOnItem(0);
        } else {
            d.findViewById(R.id.tvConfirm).performClick();
        }
    }

    /** Picks the option after the checked one (or the first) in the latest radio dialog; returns its index. */
    public static int chooseNext() {
        RadioGroup group = dialog().findViewById(R.id.radioGroup);
        // The checked button's id is used as an index. With 3 buttons and id 1 checked, the pick
        // is 2; id 2 wraps to 0. With none checked, the id is -1, so the pick is 0.
        int pick = (group.getCheckedRadioButtonId() + 1) % group.getChildCount();
        group.getChildAt(pick).performClick();
        return pick;
    }

    /** Types into the latest Wi-Fi dialog and confirms. */
    public static void typeWifi(String name) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.etName)).setText(name);
        d.findViewById(R.id.btnPositive).performClick();
    }

    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the intent's component to a class so Robolectric can build it; an unknown
            // class fails the test.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
