/*
 * Helps keep the app running in the background by sending the user to system settings.
 * checkBatteryOptmize shows a non-cancelable dialog when the app is not exempt from battery
 * optimization. Its confirm button starts the system exemption request with
 * startActivityForResult, and the host Activity must forward results to onActivityResult so the
 * listener learns the outcome. checkBackgroundRunning and checkPowerSave open a brand-specific
 * settings screen chosen from Build.BRAND. They fall back to a generic advice dialog when the
 * brand is unrecognized or the launch throws.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;

public class KeepAlive {

    /**
     * Receives the outcome of the battery check: onAllowed once exemption is confirmed, onRejected
     * with a reason otherwise.
     */
    public interface KeepAliveListener {

        void onAllowed();
        void onRejected(String reason);

    }

    private static final String TAG = "KeepAliveKit";
    private static final String PACKAGE_NAME = "com.dc.heijian.m.main";

    private Activity activity;
    /**
     * Holds the current battery dialog so hideCheckBatteryDialog can dismiss it; null when none is
     * shown.
     */
    private TimaMsgDialog batteryDialog;
    private static final int REQUEST_CODE = 987;
    private KeepAliveListener listener;

    public KeepAlive(Activity activity, KeepAliveListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * If the first settings screen cannot be started, a second screen in the same system app is
     * tried; an exception from that second try propagates to the caller's catch.
     */
    private void openHuaweiPowerManager() {
        try {
            startActivityByComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.power.ui.HwPowerManagerActivity");
        } catch (Exception e) {
            startActivityByComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    private void openHuaweiStartupManager() {
        try {
            startActivityByComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            startActivityByComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    private void openMeizuSafeCenter() {
        launchAppByPackage("com.meizu.safe");
    }

    /**
     * Tries four candidate packages in order, moving on when one throws; a failure on the last
     * reaches checkBackgroundRunning's fallback dialog.
     */
    private void openOppoSafeCenter() {
        try {
            launchAppByPackage("com.coloros.phonemanager");
        } catch (Exception e) {
            try {
                launchAppByPackage("com.oppo.safe");
            } catch (Exception ex) {
                try {
                    launchAppByPackage("com.coloros.oppoguardelf");
                } catch (Exception exx) {
                    launchAppByPackage("com.coloros.safecenter");
                }
            }
        }
    }

    private void openSamsungDeviceCare() {
        try {
            launchAppByPackage("com.samsung.android.sm_cn");
        } catch (Exception e) {
            launchAppByPackage("com.samsung.android.sm");
        }
    }

    private void openVivoSecureCenter() {
        launchAppByPackage("com.iqoo.secure");
    }

    private void openXiaomiAutoStart() {
        startActivityByComponent("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        boolean isIgnoring = false;
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(PACKAGE_NAME);
        }
        return isIgnoring;

    }

    private void launchAppByPackage(String packageName) {
        // getLaunchIntentForPackage returns null for a package without a launch entry; the callers
        // catch the exception that startActivity then throws.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(intent);
    }

    public static boolean isMeizu() {
        String manufacturer = Build.BRAND;
        return manufacturer != null && manufacturer.toLowerCase().equals("meizu");
    }

    public static boolean isOPPO() {
        String manufacturer = Build.BRAND;
        return manufacturer != null && manufacturer.toLowerCase().equals("oppo");
    }

    public static boolean isSamsung() {
        String manufacturer = Build.BRAND;
        return manufacturer != null && manufacturer.toLowerCase().equals("samsung");
    }

    public static boolean isVIVO() {
        String manufacturer = Build.BRAND;
        return manufacturer != null && manufacturer.toLowerCase().equals("vivo");
    }

    public static boolean isXiaomi() {
        String manufacturer = Build.BRAND;
        return manufacturer != null && manufacturer.toLowerCase().equals("xiaomi");
    }

    /**
     * Starts an explicit component in another app; a missing component makes startActivity throw
     * ActivityNotFoundException, which the callers catch.
     */
    private void startActivityByComponent(String packageName, String activityDir) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName, activityDir);
        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Brands are tested in a fixed order and the first match wins; an unknown brand throws a
     * RuntimeException so it lands in the same catch and gets the info dialog.
     */
    public void checkBackgroundRunning() {
        try {
            if (isHuawei()) openHuaweiStartupManager();
            else if (isXiaomi()) openXiaomiAutoStart();
            else if (isOPPO()) openOppoSafeCenter();
            else if (isVIVO()) openVivoSecureCenter();
            else if (isMeizu()) openMeizuSafeCenter();
            else if (isSamsung()) openSamsungDeviceCare();
            else throw new RuntimeException("Unknown Device, show Common info dialog");
        } catch (Exception e) {
            e.printStackTrace();
            new TimaMsgDialog.Builder(activity)
                    .setMsg("后台运行提示")
                    .setSubMsg("请确保黑剑可以“后台运行”以提升足迹功能的稳定性")
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    public boolean checkBatteryOptmize() {
        // Below API 23 there is no battery-optimization exemption to check; the listener gets
        // onRejected("Version < M") and the method still returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "SDK < Android M, skip batter opt checking");

            listener.onRejected("Version < M");
            return true;
        }

        //已在电池优化白名单中
        if (isIgnoringBatteryOptimizations()) {
            Log.d(TAG, "isIgnoringBatteryOptimizations TRUE");

            // An already exempt app returns true without calling the listener.
            return true;
        }

        // Any earlier dialog is dismissed first, so repeated calls do not stack two dialogs.
        hideCheckBatteryDialog();

        batteryDialog = new TimaMsgDialog.Builder(activity)
                .setMsg("允许黑剑后台运行")
                .setSubMsg("黑剑【足迹】功能需要后台运行权限以保证正常使用\n"
                        +
                        "1. 添加电池优化白名单\n" +
                        "2. 允许黑剑后台运行")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts before the dialog is dismissed; its answer arrives
                        // later through onActivityResult.
                        requestIgnoreBatteryOptimizations();
                        hideCheckBatteryDialog();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideCheckBatteryDialog();
                    }
                })
                .create();
        // Back press cannot close it, so the user must pick one of the two buttons.
        batteryDialog.setCancelable(false);
        batteryDialog.show();

        // False means a dialog is now showing; the listener is not called here, and choosing
        // cancel does not call it either.
        return false;
    }

    /**
     * Only the brands matched by isHuawei have a dedicated power-manager screen; every other
     * brand, or a failed launch, gets advice to turn off power saving.
     */
    public void checkPowerSave() {
        try {
            if(isHuawei()) openHuaweiPowerManager();
            else throw new RuntimeException("Unknown Device, show Common info dialog");
        } catch (Exception e) {
            e.printStackTrace();
            new TimaMsgDialog.Builder(activity)
                    .setMsg("省电模式")
                    .setSubMsg("省电模式会限制程序后台运行，使用足迹功能时，请先关闭省电模式。")
                    .setPositiveButton("知道了", null)
                    .show();
        }
    }

    public void hideCheckBatteryDialog() {
        if (batteryDialog != null && batteryDialog.isShowing()) {
            batteryDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next check always builds a fresh
        // dialog.
        batteryDialog = null;
    }

    public boolean isHuawei() {
        String brand = Build.BRAND;

        if (brand == null) return false;

        return brand.toLowerCase().equals("huawei") ||
                brand.toLowerCase().equals("honor");
    }

    /**
     * Other request codes are ignored, so the host can forward all results here; the exemption
     * state is read again instead of relying on resultCode.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (isIgnoringBatteryOptimizations()) {
                listener.onAllowed();
            } else {
                listener.onRejected("未允许");
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        try {
            // Asks the system to exempt this package; if the launch throws, its message is passed
            // to onRejected.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + PACKAGE_NAME));
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRejected(e.getMessage());
        }
    }
}
