/*
 * Drives the phone-to-dashcam connection through shared static state. connect() marks CONNECTING
 * and starts a Wi-Fi monitor. It then either goes straight to the device or re-enables the stored
 * dashcam network under a 20-second timeout. Monitor events feed onWifiConnectivityChanged, which
 * decides whether to proceed, wait ten seconds for a reconnect, or tear down through disConnect.
 * Reaching the device pins the Wi-Fi network, and a background thread then runs synchronous API
 * calls that fill settings, camId and camLine before the state becomes CONNECTED and the heartbeat
 * and UDP listener start. init() must run first, because both timeout tasks are posted to its
 * Handler.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.NewAllSettingsMenuResponse;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.util.WiFiUtils;
import com.dc.heijian.util.WifiStateMonitor;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.UdpServerListener;
import com.dc.lib.dr.res.devices.mstar.device.beans.CamIdResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.NetWiFiResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.RtspAVResponse;
import com.dc.lib.dr.res.utils.DrHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {

    private static final String TAG = "DeviceKit";
    private static final String RTSP_STREAM_KEY = "is_rtsp_stream";
    /**
     * Grace period after Wi-Fi drops while CONNECTED before the delayed disconnect fires;
     * reconnecting to the same network id within it cancels the teardown.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    /**
     * How long a saved-network reconnect may take before ConnectTimeoutTask gives up and
     * disconnects.
     */
    private static final long SAVED_WIFI_TIMEOUT = 20 * 1000;
    private static WifiStateMonitor wifiMonitor;
    private static Runnable delayDisconnectTask;
    private static Handler handler;
    /**
     * Non-null while a device check runs; startDeviceCheck returns early on it, and the check
     * thread clears it through setConnectThread(null) when it finishes.
     */
    private static Thread connectThread; //标记对象，用于指示是连接对象
    /**
     * The pending saved-network timeout; its presence is also what isConnectFromUser reports, so
     * clearing it changes how later Wi-Fi events are treated.
     */
    private static Runnable connectTimeoutTask;
    private static UdpServerListener udpListener;
    private static int retryCount = 0;
    private static String[] indexStrings = {"0", "1", "2", "3", "4", "5"};

    /**
     * Replaced by the Wi-Fi gateway in connectToDevice; the HTTP and RTSP prefixes are built from
     * it.
     */
    public static String deviceIP = "192.72.1.1";
    public static String rtspLive;

    public static AllSettingsResponse settings;
    public static NewAllSettingsMenuResponse newSettings;
    /**
     * Stays at the in-progress value until a successful device check has fetched the settings.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Network id of the dashcam Wi-Fi, compared with the current network on each connectivity
     * change; -1 means none is known.
     */
    private static int savedNetworkId = -1;
    private static StringBuilder logBuilder;
    public static boolean recordStatus;
    public static boolean rtspTCP;
    public static boolean sdcardFormatted;

    public static String camId;
    public static int camLine;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    public static void onWifiLocked() {
        startDeviceCheck();
    }

    public static void onApiSucceeded() {
        DeviceKit.onCheckApiSucceeded();
    }

    public static void onApiFailed() {
        DeviceKit.onCheckApiFailed();
    }

    public static boolean supportTakePhoto() {
        return true;
    }

    /**
     * The state is posted before any Wi-Fi work, and the monitor is started before the check so
     * that later connectivity changes reach onWifiConnectivityChanged.
     */
    public static void connect() {

        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiConnection();
    }


    public static Thread setConnectThread(Thread thread) {
        connectThread = thread;
        return thread;
    }

    /**
     * Tears down whatever a connection set up: the network lock, heartbeat, UDP listener, monitor,
     * both pending handler tasks and, in advance-connect mode, the saved network; the local
     * helpers skip parts that are already null.
     */
    public static void disConnect() {

        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopUdpListener();
        try {
            // Thrown and caught at once only to log the caller's stack trace; it never leaves this
            // method.
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopWifiMonitor();
        cancelConnectTimeout();
        stopDelayDisConnect();
        disableSavedWifi();
        // Only an active or pending connection moves to DISCONNECTED, so repeated calls from other
        // states post no extra status.
        if (DeviceKit.isConnected() || DeviceKit.isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
    }

    public static void onWifiStateChanged() {
        DeviceKit.onWifiConnectivityChanged();
    }

    /**
     * Synchronized together with the null check, so two lock callbacks cannot start two check
     * threads.
     */
    private static synchronized void startDeviceCheck() {

        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");

        connectThread = new Thread() {
            public void run() {

                // Every call on this thread is synchronous and runs in order; the record-status
                // query serves as the reachability test, and only its success runs the rest.
                RecordResponse resp = DeviceApi.getRecordStatus(ApiCallback.sync(RecordResponse.class));

                DrHelper.addConnectLog("检查指令执行状态：" + resp.status);
                if (resp.isOK()) {
                    DeviceKit.recordStatus = resp.recording;
                    DrHelper.addConnectLog("检查指令执行成功");
                    DrHelper.addConnectLog("同步时间执行完成：" + DeviceApi.setDeviceTime(ApiCallback.sync()).isOK());
                    // settings is replaced here, before the Wi-Fi credential query writes ssid and
                    // password into it.
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));

                    DrHelper.addConnectLog("获取设备设置完成：" + settings.isOK());
                    LogUtils.d("获取设置项当前设置值:", GsonUtils.toJson(settings));
                    NetWiFiResponse res =
                    DeviceApi.getProperties("Net.WIFI_AP.CryptoKey", ApiCallback.sync(NetWiFiResponse.class));
                    settings.ssid = res.ssid;
                    settings.password = res.password;

                    DrHelper.addConnectLog("获取NetWiFi完成：" + res.isOK());
                    // Falls back to the phone's current SSID when the device reports none.
                    if (TextUtils.isEmpty(settings.ssid)) {
                        settings.ssid = WiFiUtils.getInstance().getSSID();
                    }

                    CamIdResponse camIdResp = DeviceApi.getCamID(ApiCallback.sync(CamIdResponse.class));
                    if (camIdResp.isOK()) {
                        camId = camIdResp.camId;
                    }

                    // camId keeps a value from an earlier check if this query fails; it becomes
                    // "front" only when it is still empty.
                    if (TextUtils.isEmpty(camId)) {
                        camId = "front"; // 未获取到时默认为前摄像头
                    }

                    RtspAVResponse rtspAVResponse = DeviceApi.getProperties("Camera.Preview.RTSP.av", ApiCallback.sync(RtspAVResponse.class));
                    if (!TextUtils.isEmpty(rtspAVResponse.line)) {
                        // camLine picks the stream path in getLiveStreamURL; an empty line leaves
                        // the previous value in place.
                        camLine = Integer.parseInt(rtspAVResponse.line);
                    }
                    DrHelper.addConnectLog("获取RTSPAV完成：" + rtspAVResponse.isOK());
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    onApiSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据" + "（" + resp.status + "）");
                    onApiFailed();
                }
                // Cleared last, so a new check can start only after this one has reported success
                // or failure.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    /**
     * Starts a fresh connection log, then contacts the device directly if any Wi-Fi is up, or else
     * tries the stored dashcam network.
     */
    private static void checkWifiConnection() {

        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");

        if (WiFiUtils.getInstance().isWifiConnected()) {

            DrHelper.addConnectLog("WiFi已连接");
            connectToDevice();

        } else {

            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static String getLiveStreamURL() {
        String prefix = getRTSPPrefix();
        String suffix = "/liveRTSP/av4";
        switch (camLine) {
            case 1:
                suffix = "/liveRTSP/av1";
                break;
            case 2:
                suffix = "/liveRTSP/v1";
                break;
            case 3:
                suffix = "/liveRTSP/av2";
                break;
            case 5:
                suffix = "/liveRTSP/v3";
                break;
            case 6:
                suffix = "/liveRTSP/v2";
                break;
            case 7:
                if (!camId.equals("front")) {
                    suffix = "/liveRTSP/av5";
                }
                break;
        }
        return rtspLive = prefix + suffix;
    }

    public static String getRTSPPrefix() {
        return "rtsp://" + deviceIP;
    }

    public synchronized static DrHelper.State getState() {
        return state;
    }

    private static void connectSavedWifi() {

        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        Log.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        // Ids of 0 or below count as no saved network and end in disConnect.
        savedNetworkId = loadNetworkId();

        if (savedNetworkId > 0) {

            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(savedNetworkId));
            // Drops the current network and pauses 100 ms before enabling the saved one.
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is armed before enabling, so isConnectFromUser is already true when the
            // resulting connectivity event arrives.
            scheduleConnectTimeout();
            if (WiFiUtils.getInstance().enableWifi(savedNetworkId)) {
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            } else {
                DrHelper.addConnectLog("尝试连接已保存的记录仪WiFi失败");
                disConnect();
            }
        } else {

            DrHelper.addConnectLog("未找到已连接过的记录仪WiFi");
            DrHelper.addResultLog("请先连接记录仪WiFi");
            disConnect();
        }
    }

    /**
     * Acts only in advance-connect mode; if the stored network cannot be disabled, a local
     * broadcast reports the failure.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            Log.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }
        int disableNetworkId = loadNetworkId();
        if (disableNetworkId > 0) {
            WiFiUtils.getInstance().disconnect();
            if (WiFiUtils.getInstance().disableWifi(disableNetworkId) == false) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.dc.heijian.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    public static void init() {
        handler = new Handler();
    }

    public static boolean isConnected() {
        return state == DrHelper.State.CONNECTED;
    }

    public static boolean isConnecting() {
        return state == DrHelper.State.CONNECTING;
    }

    public static boolean isDisconnected() {
        return state == DrHelper.State.DISCONNECTED;
    }

    public static boolean isDisconnecting() {
        return state == DrHelper.State.DISCONNECTING;
    }

    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
    }

    public static boolean isRecording() {
        return recordStatus;
    }

    public static void switchDevice() {
    }

    private static String getTimestamp() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String getDateString() {

        Date date = new Date(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return "" + dateFormat.format(date) + "\n";
    }

    /**
     * True only while a saved-network attempt is still waiting on its timeout.
     */
    private synchronized static boolean isConnectFromUser() {
        return connectTimeoutTask != null;
    }

    /**
     * Reads the stored id; if WiFiUtils no longer knows that network, it erases the stored value
     * and returns -1.
     */
    public static int loadNetworkId() {
        SharedPreferences sh = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        int id = sh.getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(id) == false) {
            saveNetworkId(-1);
            return -1;
        } else {
            return id;
        }
    }

    /**
     * Takes the phone's Wi-Fi address up to its last dot and checks whether the fixed device
     * address starts with that prefix; an empty address or one with no dot gives false.
     */
    private static boolean isDeviceOnSameSubnet() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        Log.d(TAG, "Device IP:192.72.1.1, My IP:" + myIP);
        if (TextUtils.isEmpty(myIP)) {
            return false;
        }
        int index = myIP.lastIndexOf(".");
        if (index == -1) {
            return false;
        }
        String ipSubnet = myIP.substring(0, index);
        return "192.72.1.1".startsWith(ipSubnet);
    }

    /**
     * When the gateway differs from the fixed default address, it posts a status that sends the
     * user to Wi-Fi settings before tearing down.
     */
    private static void onCheckApiFailed() {

        DrHelper.addConnectLog("连接设备失败");

        Log.d(TAG, "onCheckAPIFailed");
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.postStatus(DrHelper.State.WIFI_FAIL_JUMP_TO_WIFI_SETTINGS);
        }

        disConnect();
    }

    /**
     * Stores the current network id so that later connectivity changes recognise the dashcam
     * network, then posts CONNECTED and begins listening for device notifications.
     */
    private static void onCheckApiSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        Log.d(TAG, "onCheckAPISucceeded");
        DrHelper.get().startHeartBeat();
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        startUdpListener();
    }

    /**
     * When already CONNECTED, a different network id disconnects and the same id cancels any
     * pending delayed disconnect. Otherwise the device is contacted only if the id matches the
     * saved one and a saved-network attempt is pending; any other network is ignored and the
     * timeout keeps running.
     */
    private static void onWifiConnectivityChanged() {

        if (WiFiUtils.getInstance().isWifiConnected()) {

            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");

            boolean isSameNetworkId = false;
            if (savedNetworkId == WiFiUtils.getInstance().getNetworkId()) {
                isSameNetworkId = true;
            }
            if (DeviceKit.isConnected()) {
                if (!isSameNetworkId) {
                    Log.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    Log.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisConnect();
                }
                return;
            }
            Log.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isConnectFromUser();

            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isSameNetworkId + " isConnectFromUser:" + isConnectFromUser);

            if (isSameNetworkId && isConnectFromUser) {

                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");

                Log.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                cancelConnectTimeout();

                Log.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                connectToDevice();
            }

        } else {

            // A drop is ignored during a saved-network attempt, since connectSavedWifi drops Wi-Fi
            // itself; otherwise a CONNECTED link gets RECONNECT_WIFI_TIMEOUT to come back, and any
            // other state disconnects at once.
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");

            Log.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            if (!DeviceKit.isConnectFromUser()) {
                Log.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (DeviceKit.isConnected()) {
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Uses the Wi-Fi gateway as the device address, falling back to the fixed default when it is
     * null, then pins the network and continues in onWifiLocked once it is locked.
     */
    private static void connectToDevice() {

        DrHelper.addPrepareLog("192.72.1.1");

        String ip = WiFiUtils.getInstance().getGateway();
        if (ip == null) {
            ip = "192.72.1.1";
        }

        deviceIP = ip;

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.72.1.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                DeviceKit.onWifiLocked();
            }
        });
    }

    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    private static void saveNetworkId(int networkId) {
        SharedPreferences sh = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE);
        sh.edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Does nothing until a device check has filled settings.
     */
    public static void saveSsidAndPwdToSync() {
        if (settings != null) {
            DrHelper.saveDVRWifiInfo(DRApplication.code(), settings.ssid, settings.password);
        }
    }

    /**
     * Takes an enum constant name; an unknown name makes valueOf throw IllegalArgumentException.
     */
    public synchronized static void setState(String state) {
        setState(DrHelper.State.valueOf(state));
    }

    /**
     * Replaces any pending timeout, so at most one is queued at a time.
     */
    private synchronized static void scheduleConnectTimeout() {
        cancelConnectTimeout();
        connectTimeoutTask = new ConnectTimeoutTask();
        handler.postDelayed(connectTimeoutTask, SAVED_WIFI_TIMEOUT);
    }

    /**
     * Replaces any pending delayed disconnect, so a second drop restarts the grace period.
     */
    private synchronized static void startDelayDisconnect(long timeout) {
        stopDelayDisConnect();
        Log.d(TAG, "startDelayDisConnect");
        delayDisconnectTask = new DelayDisconnectTask();
        handler.postDelayed(delayDisconnectTask, timeout);
    }

    /**
     * Creates the listener only once; each UDP notification is handed to OliErrorKit.parse.
     */
    private static void startUdpListener() {

        if (udpListener == null) {
            udpListener = new UdpServerListener(new UdpServerListener.Callback() {
                @Override
                public void onNotify(String notifyString) {
                    OliErrorKit.parse(notifyString);
                }
            });
            udpListener.startListener();
        }
    }

    /**
     * Enable events are only logged, disabling Wi-Fi tears down at once, and connect and
     * disconnect events both go through onWifiConnectivityChanged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                Log.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                Log.d(TAG, "onWifiEnable");

            }

            @Override
            public void onWiFiDisable() {
                Log.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                Log.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiStateChanged();
            }
        });
        wifiMonitor.start();
    }

    private synchronized static void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    private synchronized static void stopDelayDisConnect() {
        if (delayDisconnectTask != null) {
            Log.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisconnectTask);
            delayDisconnectTask = null;
        }
    }

    private static class DelayDisconnectTask implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "startDelayDisConnect timeout, Now disconnect");
            disConnect();
        }
    }

    private static void stopUdpListener() {
        if (udpListener != null) {
            udpListener.stopListener();
            udpListener = null;
        }
    }

    /**
     * Overload that sets recordStatus, which the device check first fills from the record-status
     * query.
     */
    public static void isRecording(boolean recording) {
        recordStatus = recording;
    }

    /**
     * Fires when the saved-network attempt has not reached the device within SAVED_WIFI_TIMEOUT.
     */
    private static class ConnectTimeoutTask implements Runnable {
        @Override
        public void run() {

            DrHelper.addConnectLog("自动连接记录仪WiFi超时");
            DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
            disConnect();
        }
    }

    /**
     * Each state change is posted through DrHelper so observers see it; synchronized with
     * getState.
     */
    public synchronized static void setState(DrHelper.State state) {
        Log.d(TAG, "setState:"+state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }
}
