/*
 * Receives pairing broadcasts and keeps only those from the device given at construction. It
 * answers with the stored PIN through BluetoothUtils, then confirms the pairing and aborts the
 * broadcast. The outcome goes to the optional handler.
 */
package com.dc.heijian.m.main.app.main.function.mirror;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dc.heijian.m.main.app.main.utils.BluetoothUtils;

/**
 * Answers the pairing request of the head unit's Bluetooth with its PIN. Requests of other
 * devices are left alone. The handler gets what 2 with arg1 1 after answering, or 0 when the
 * answer failed.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothReceiver";
    private final String btName;
    private final String btAddress;
    private final String btPin;
    private final Handler handler;

    public BluetoothReceiver(String btName, String btAddress, String btPin, Handler handler) {
        this.btName = btName;
        this.btAddress = btAddress;
        this.btPin = btPin;
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        String name;
        try {
            // getName can throw SecurityException when the Bluetooth permission is missing; the
            // name is then treated as unknown, and only the address can match.
            name = device.getName();
        } catch (SecurityException e) {
            name = null;
        }
        // A matching address or a matching name is enough; null values never match.
        if (!(address != null && address.equals(btAddress)) && !(name != null && name.equals(btName))) {
            return;
        }
        // Stays 0 if the PIN is null, setPin returns false or any call throws; the handler still
        // gets a message then.
        int result = 0;
        try {
            if (btPin != null && BluetoothUtils.setPin(device.getClass(), device, btPin)) {
                device.setPairingConfirmation(true);
                // abortBroadcast keeps the request from lower-priority receivers, and it only has
                // an effect for an ordered broadcast.
                abortBroadcast();
                result = 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "pairing answer failed: " + e);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(2);
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }
}
