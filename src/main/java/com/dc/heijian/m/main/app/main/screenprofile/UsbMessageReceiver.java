/*
 * Receives broadcasts with the transfer RECEIVE_MESSAGE_ACTION action. When the "key" extra is
 * "usb_screen", it passes the "message" extra to ScreenProfileUtil.handleProfileFormVt. Other
 * actions and other keys are ignored.
 */
package com.dc.heijian.m.main.app.main.screenprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 广播
 */

public class UsbMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "UsbMessageReceiver";

    private static final String USB_SCREEN_KEY = "usb_screen";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION")) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString("key");
            Log.d(TAG, " key: " + bundle.getString("key") + " message: " + bundle.getString("message"));
            // Messages with a null key or a null message are dropped without further handling.
            if (key != null && key.equals(USB_SCREEN_KEY)) {
                String message = bundle.getString("message");
                if (message != null) {
                    ScreenProfileUtil.handleProfileFormVt(context, message);
                }
            }
        }
    }

}
