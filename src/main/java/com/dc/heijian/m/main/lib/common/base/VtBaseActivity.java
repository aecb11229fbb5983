/*
 * Shared orientation handling for head-unit screens. Each instance applies the static
 * isOrientationLand in onCreate and listens for a local broadcast. That broadcast updates the
 * static flag and applies it again on every open screen. The receiver is registered per instance
 * in onCreate and unregistered in onDestroy, so subclasses must call both super methods.
 */
package com.dc.heijian.m.main.lib.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the head-unit (VT) screens opened while the phone mirrors to the car. They follow the
 * mirror's orientation: isOrientationLand is set before the first of them opens (MainHelper), and
 * "action_local_orientation_change" with a boolean "isLandscape" turns the open ones.
 * isLaunched is kept by the VT launcher (MainVTActivity) while it is open.
 */
public class VtBaseActivity extends AppCompatActivity {

    public static final String ACTION_ORIENTATION_CHANGE = "action_local_orientation_change";

    /**
     * Static and written from outside. This class only declares it.
     */
    public static boolean isLaunched;
    public static boolean isOrientationLand;

    private final BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra keeps the current value and applies it again.
            isOrientationLand = intent.getBooleanExtra("isLandscape", isOrientationLand);
            // Because the flag is static, screens opened later also start in the new orientation.
            applyOrientation();
        }
    };

    private void applyOrientation() {
        // Always a fixed landscape or portrait, so the device sensor never decides.
        setRequestedOrientation(isOrientationLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();
        LocalBroadcastManager.getInstance(this).registerReceiver(orientationReceiver,
                new IntentFilter(ACTION_ORIENTATION_CHANGE));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later broadcasts from reaching, and rotating, a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(orientationReceiver);
        super.onDestroy();
    }
}
