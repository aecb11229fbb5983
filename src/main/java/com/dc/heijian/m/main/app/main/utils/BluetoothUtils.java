/*
 * Calls BluetoothDevice's createBond and setPin by reflection on the class the caller passes. Each
 * method is looked up by name at run time, invoked on the device, and its Boolean result unboxed.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth calls made through the device class's own methods.
 */
public class BluetoothUtils {

    /**
     * Starts pairing with the device; returns whether pairing started.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds public methods only, inherited ones included. A missing method throws to
        // the caller.
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(btDevice);
    }

    /**
     * Answers a pairing request with the PIN; returns whether it was accepted.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        Method setPin = btClass.getMethod("setPin", byte[].class);
        // The PIN's bytes, in the platform default charset, are passed as the method's single
        // byte[] argument.
        return (Boolean) setPin.invoke(btDevice, new Object[]{pin.getBytes()});
    }
}
