/*
 * Logs the key, type and text carried by the broadcasts that ReceiveThread.sendBroadCast posts for
 * each received message or file.
 */
package com.dc.lib.transfer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dc.lib.transfer.constants.Constant;

public class MessageReceiver extends BroadcastReceiver {

    private final String TAG = "MessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Matches only RECEIVE_MESSAGE_ACTION and reads the extras with the same Constant keys
        // that sendBroadCast wrote. For files, message holds a fixed success text rather than the
        // path.
        if (action.equals(Constant.RECEIVE_MESSAGE_ACTION)) {
            Bundle bundle = intent.getExtras();
            String key = bundle.getString(Constant.KEY);
            int type = bundle.getInt(Constant.TYPE);
            String message = bundle.getString(Constant.MESSAGE);
            Log.d(TAG,"key:"+key + ",type:" + type + ",message:" + message);


        }
    }
}
