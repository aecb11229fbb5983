/*
 * Shows a dialog asking the user to turn off a vendor Wi-Fi assistant feature when it is switched
 * on, with a button that opens the system Wi-Fi settings. showWlanNoteIfNeed checks MIUI first,
 * then EMUI. A dialog appears only when that system's status call returns 1; any other value, or
 * any other system, shows nothing. Both dialogs are non-cancelable, so the user has to pick one of
 * the two buttons.
 */
package com.dc.heijian.util.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dc.heijian.m.main.kit.ContextForever;

public class SmartWLanUtil {

    /**
     * The intent is started from the application-wide context and not from an activity, which is
     * why FLAG_ACTIVITY_NEW_TASK is set; without it, Android refuses to start an activity from a
     * non-activity context.
     */
    private static void openSystemWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextForever.get().startActivity(intent);
    }

    /**
     * act serves only as the owner of the dialog, so it must be a live, visible activity when the
     * dialog has to be shown.
     */
    public static void showWlanNoteIfNeed(Activity act) {
        if (MDevice.isMIUI()) {
            // 小米手机的 WLAN助理 功能
            if (MDevice.miuiWlanAssistantStatus() == 1) {
                new AlertDialog.Builder(act)
                        .setTitle("提示")
                        .setMessage("连接失败，请关闭 WLAN助理 功能后重新尝试连接！")
                        .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Settings are opened first and the dialog is dismissed
                                // afterwards; the user returns to the same activity to try the
                                // connection again.
                                openSystemWifiSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else if (MDevice.isEMUI()) {
            // 华为手机的 WLAN+ 功能
            if (MDevice.emuiWlanPlusStatus() == 1) {
                // Same dialog and buttons as the MIUI branch; only the message text differs.
                new AlertDialog.Builder(act)
                        .setTitle("提示")
                        .setMessage("连接失败，请关闭 WLAN+ 功能后重新尝试连接！")
                        .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSystemWifiSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
