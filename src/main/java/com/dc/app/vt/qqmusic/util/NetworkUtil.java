/*
 * Sorts the active connection reported by ConnectivityManager into a NetworkEnum value.
 */
package com.dc.app.vt.qqmusic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dc.app.vt.qqmusic.enums.NetworkEnum;

public class NetworkUtil {

    /**
     * The kind of the connected network: mobile data makes the charts and radio ask before
     * playing.
     */
    public static NetworkEnum getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service, no active network, and a network that exists but is not connected all count
        // as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkEnum.NO_NETWORK;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkEnum.WIFI;
        }
        // Any other transport, such as Ethernet or Bluetooth, falls to OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkEnum.MOBILE : NetworkEnum.OTHER;
    }
}
