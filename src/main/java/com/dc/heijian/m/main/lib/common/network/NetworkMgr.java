/*
 * Tracks whether the device's active network is Wi-Fi, mobile or absent, and pushes changes to
 * registered observers. One shared instance, created by init or check, registers a receiver for
 * connectivity broadcasts. Each broadcast recomputes the status with updateStatus, and observers
 * are notified only when it differs from the stored value. getInstance returns null until init or
 * check has run. stop clears the observers and unregisters the receiver.
 */
package com.dc.heijian.m.main.lib.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetworkMgr {
    public static final int NETWORK_3G_4G = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_NONE = -1;
    private static NetworkMgr instance;
    /**
     * Holds one of the NETWORK_* codes and is first set in the constructor, before the receiver
     * exists.
     */
    private int status = -1;
    private BroadcastReceiver receiver;
    private ConnectivityManager connectivityManager;
    private Context context;

    public interface INetworkObserver {
        void update(int networkStatus);
    }

    private List<INetworkObserver> observers;

    private NetworkMgr(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        status = updateStatus();
        this.context = context;
        observers = new ArrayList<>();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    int nowStatus = updateStatus();
                    if (status != nowStatus) {
                        status = nowStatus;
                        notifyObservers(status);
                    }
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NetworkMgr getInstance() {
        return instance;
    }

    /**
     * Creates the instance only when none exists, whereas init always replaces it.
     */
    public static void check(Context context) {
        if (instance == null) {
            init(context);
        }
    }

    public static void init(Context context) {
        instance = new NetworkMgr(context);
    }

    public synchronized void addObserver(INetworkObserver observer) {
        // Null and duplicate observers are ignored. A new observer gets the current status at
        // once, so it need not wait for a change.
        if ((!observers.contains(observer)) && (observer != null)) {
            observers.add(observer);
            observer.update(status);
        }
    }

    public synchronized void deleteObserver(INetworkObserver observer) {
        observers.remove(observer);
    }

    public int getNetworkStatus() {
        return status;
    }

    private synchronized void notifyObservers(int status) {
        List<INetworkObserver> notified = new ArrayList<>();
        for (int i = 0; i < observers.size(); i++) {
            INetworkObserver observer = observers.get(i);
            // After each new call, the scan restarts near the head of the list. The notified list
            // keeps any observer from being called twice, so observers added on this thread during
            // an update are still reached once.
            if (!notified.contains(observer)) {
                notified.add(observer);
                observer.update(status);
                i = 0;
            }
        }
    }

    public boolean isNetwork3G4GEnabled() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reads the mobile-data switch through a reflective call on TelephonyManager. Any
            // failure, such as the method being absent, ends in false.
            Method method = tm.getClass().getDeclaredMethod("getDataEnabled");
            if (null != method) {
                boolean isEnabled = (Boolean) method.invoke(tm);
                return isEnabled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void stop() {
        observers.clear();
        // Clearing context makes a second stop call skip unregisterReceiver.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public int updateStatus() {
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetInfo) {
            NetworkInfo.State state = activeNetInfo.getState();
            // Only a CONNECTED network counts. For example, a Wi-Fi network that is still
            // connecting, or an Ethernet link, yields NETWORK_NONE.
            if ((state == NetworkInfo.State.CONNECTED) && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                return NETWORK_WIFI;
            } else if ((state == NetworkInfo.State.CONNECTED) && (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                return NETWORK_3G_4G;
            }
        }
        return NETWORK_NONE;
    }
}
