/*
 * Static helpers for device identity, interruptible sleep and quiet closing. getTimaIMEI tries the
 * telephony id first and falls back to ANDROID_ID, catching the exceptions newer systems throw.
 * Both series-number methods delegate to MobileInfoUtil.
 */
package com.dc.heijian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;

public class TimaUtils {

    /**
     * The phone's IMEI where the system still hands it out, else its ANDROID_ID ("" if neither).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getTimaIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // Android 10+ refuses it to ordinary apps.
        }
        // An empty id from the telephony service also triggers the fallback, not only null.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null, so callers can append the result to URLs and keys directly.
        return imei == null ? "" : imei;
    }

    /**
     * The phone's series number, the same as MobileInfoUtil.getDeviceSeriesNo.
     */
    public static String getDeviceSeriesNo(Context context) {
        return MobileInfoUtil.getDeviceSeriesNo(context);
    }

    /**
     * Same result as getDeviceSeriesNo.
     */
    public static String getMobileSeriesNo(Context context) {
        return MobileInfoUtil.getDeviceSeriesNo(context);
    }

    /**
     * Returns early, without an exception, when interrupted.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so a caller's loop can still
            // see it and stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * null entries are skipped; close errors are ignored.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // A failing close does not stop the remaining ones from being closed.
                    e.printStackTrace();
                }
            }
        }
    }
}
