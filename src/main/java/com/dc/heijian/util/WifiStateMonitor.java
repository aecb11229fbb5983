/*
 * Polls the Wi-Fi connection on a background thread and listens for Wi-Fi on/off broadcasts,
 * forwarding both kinds of change to registered listeners. start() records the current connection
 * flag and network id as a baseline. It then launches a thread that wakes every CHECK_TIME ms and
 * reports a change in either value, and registers a receiver that reports every switch change.
 * stop() unregisters the receiver and ends the thread by clearing the field the loop checks, then
 * joins it. start() calls stop() first, so repeated starts never leave two threads or two
 * registrations.
 */
package com.dc.heijian.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dc.heijian.m.main.kit.ContextForever;

import java.util.ArrayList;
import java.util.List;

public class WifiStateMonitor {

	private static final String TAG = "WiFiStateMonitor";
	/**
	 * Polling interval in milliseconds: 500 + 300 = 800 ms between reads.
	 */
	private static long CHECK_TIME = 500 + 300;


	private List<Listener> listeners = new ArrayList<WifiStateMonitor.Listener>();
	private Thread wifiStateThread;
	private boolean lastConnect;
	private int lastNetworkId;

	private WifiStateMonitor() {
	}

	public static WifiStateMonitor create() {
		WifiStateMonitor monitor = new WifiStateMonitor();
		return monitor;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void start() {
		stop();
		// The baseline is read before the thread starts, so the first loop pass only reports a
		// real change and not the initial state.
		lastConnect = WiFiUtils.getInstance().isWifiConnected();
		lastNetworkId = WiFiUtils.getInstance().getNetworkId();
		wifiStateThread = new Thread() {
			public void run() {
				// The loop re-reads the field on every pass; stop() sets it to null, so the thread
				// finishes after its current pass.
				while (wifiStateThread != null) {
					TimaUtils.sleep(CHECK_TIME);
					boolean newConnect = WiFiUtils.getInstance().isWifiConnected();
					int newNetworkId = WiFiUtils.getInstance().getNetworkId();
					// 失去连接 或 wifi的NetworkId变化，都需要传递状态
					if (lastConnect != newConnect || lastNetworkId != newNetworkId) {
						lastConnect = newConnect;
						lastNetworkId = newNetworkId;
						Log.d(TAG, "newConnect:" + newConnect + ", newNetworkID:" + newNetworkId);
						for (Listener listener : listeners) {
							// A network id change while still connected is also reported as
							// onWiFiConnected, so listeners see a switch between networks as a
							// fresh connection.
							if (newConnect) {
								listener.onWiFiConnected();
							} else {
								listener.onWiFiDisconnected();
							}
						}
					}
				}
			};
		};
		wifiStateThread.start();

		// 监听 WiFi 开关状态
		IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		ContextForever.get().registerReceiver(wifiStateReceiver, wifiFilter);
	}

	/**
	 * 停止监听
	 */
	public void stop() {

		// unregisterReceiver throws when the receiver is not registered; the exception is
		// swallowed so stop() can run before any start() and can run twice.
		try {
			ContextForever.get().unregisterReceiver(wifiStateReceiver);
		} catch (Exception e) {

		}

		Thread thread = wifiStateThread;
		if (thread != null) {
			// The field is cleared before the interrupt so the loop condition fails once the
			// thread wakes; join() then waits for the thread to end.
			wifiStateThread = null;
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public interface Listener {

		void onWiFiEnable();

		void onWiFiDisable();

		void onWiFiConnected();

		void onWiFiDisconnected();
	}


	// 监听 WiFi 开关状态的广播接收器
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's extras are not read; the current enabled state decides which
			// callback every listener receives.
			boolean isEnable = WiFiUtils.getInstance().isWifiEnabled();
			if (isEnable) {
				for (Listener listener : listeners) {
					listener.onWiFiEnable();
				}
			} else {
				for (Listener listener : listeners) {
					listener.onWiFiDisable();
				}
			}
		}
	};
	
}
