/*
 * Drives the phone's connection to a recording device over the device's Wi-Fi network and keeps
 * what it learns about the device in static fields. connect() posts CONNECTING, starts a Wi-Fi
 * monitor, and then either prepares the device connection at once or re-enables the saved device
 * network under a 20 s timeout. Later Wi-Fi events go through handleWifiStateChanged, which
 * decides whether to go on, wait or disconnect. prepareDeviceConnection takes the Wi-Fi gateway as
 * the device address and starts a background thread that runs synchronous DeviceApi queries, then
 * ends in success or failure. On success the stream type is probed, the network id is saved,
 * CONNECTED is posted, and the heartbeat and socket listener start; disConnect tears all of this
 * down.
 */
package com.dc.app.dr.novatek_bszy_dcdz.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.dr.novatek_bszy_dcdz.device.beans.CmdQueryResponse;
import com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.util.WiFiUtils;
import com.dc.heijian.util.WifiStateMonitor;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.devices.novatek.device.ApiCallback;
import com.dc.lib.dr.res.devices.novatek.device.NovaErrorKit;
import com.dc.lib.dr.res.devices.novatek.device.SocketListener;
import com.dc.lib.dr.res.devices.novatek.device.beans.AllSettingsResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.FWVersionResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.MenuItemResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.SsidAndPwdResponse;
import com.dc.lib.dr.res.utils.DrHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceKit {
    public static final int MODE_PHOTO = 0;
    public static final int MODE_MOVIE = 1;
    public static final int MODE_PLAYBACK = 2;

    /**
     * Compared against MODE_PHOTO, MODE_MOVIE and MODE_PLAYBACK by the is...Mode checks; -1
     * matches none of them, so all three return false until a mode is assigned from outside these
     * methods.
     */
    public static int currentMode = -1;

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    //WiFi连接超时  单位：毫秒
    private static final long CONNECT_WIFI_TIMEOUT = 20 * 1000;
    /**
     * Grace period that handleWifiStateChanged gives a CONNECTED session after Wi-Fi drops; if the
     * same network comes back before it ends, the pending disconnect is cancelled.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;
    /**
     * Key in the preferences file named by DRApplication.code(); both readers default to true, so
     * a missing entry means RTSP.
     */
    private static final String KEY_IS_RTSP_STREAM = "is_rtsp_stream";

    /**
     * getNextCameraMode walks this array in a cycle, and cameraModeIndex always stays in
     * 0..length-1 after each call.
     */
    private static String[] cameraModes = {"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;

    /**
     * Filled by the connect thread from the all-settings query; loadSettingValues, getSetting and
     * setSetting read or change its curStatusMap and do nothing, or return null, while it is null.
     */
    public static AllSettingsResponse settings;
    /**
     * Set to ING just before the settings query, DONE after settings and menu items are fetched,
     * and ERROR when the settings response is not OK.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * These strings are copies of curStatusMap entries taken by loadSettingValues; setSetting
     * changes only the map, so they change only when refreshSettings runs again.
     */
    public static String autoEventVideo;
    public static String wDR;
    public static String videoRes;
    public static String imageRes;
    public static String loopingVideo;
    public static String recordMode;
    public static String watermark;
    public static String soundIndicator;
    public static String gSensor;
    public static String moveObserve;

    public static String parkGSensor;

    public static String parkingMode;
    public static String dectedBattery;
    public static String crossLines;
    public static String aDAS;

    public static String voice;

    public static int gsensorLevel;
    public static String switchStoarge;


    /**
     * Set from the record-status response on connect and to 1 after startRecordSafe succeeds; any
     * positive value counts as recording.
     */
    public static int recordStatus;
    public static int sdcardStatus;

    public static boolean isMultiCam;

    /**
     * Reset to false at each successful device check, then taken from the query response, so a
     * null response leaves it false.
     */
    public static boolean switchStorage = false;

    public static String wifiSSID;
    public static String wifiPWD;
    /**
     * Id of the device network in the system's saved Wi-Fi list; -1 means none.
     * handleWifiStateChanged compares it with the current network to detect a switch to another
     * network.
     */
    private static int networkId = -1;

    public static String fwVersion;
    public static boolean sdcardFormatted;

    private static SocketListener socketListener;
    private static WifiStateMonitor wifiStateMonitor;

    /**
     * Non-null while a connect attempt runs, which blocks a second one in startConnectThread.
     */
    private static Thread connectThread;
    /**
     * Besides being the timer, a non-null value is the flag that a saved-network connect is under
     * way (see isConnectTimeoutPending).
     */
    private static Runnable wifiConnectTimeoutTask;
    private static Runnable delayDisConnectTask;

    /**
     * Assigned only in setState, which also posts each change to DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    private static StringBuilder logBuilder;

    private static Handler handler;

    private static final String LOG_TAG = "DeviceKit";

    /**
     * Replaced by the Wi-Fi gateway in prepareDeviceConnection, falling back to this address;
     * every URL builder below uses it.
     */
    public static String deviceIP = "192.168.1.254";

    //Socket推送消息的广播
    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.dc.app.dr.novatek.bszy_ppg.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";
    public static boolean needToMix;

    public static boolean autoEventVideo(){
        return autoEventVideo != null && autoEventVideo.equals("1");
    }

    public static boolean crossLines() {
        return crossLines != null && crossLines.equals("1");
    }

    /**
     * Persists "0", so loadCrossLines returns it after the next settings load.
     */
    public static void hideCrossLines() {
        crossLines = "0";
        saveCrossLines(crossLines);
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

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Must run on a thread with a Looper before connect, because the no-argument Handler binds to
     * the calling thread's Looper and both timeout tasks are posted to it.
     */
    public static void init() {
        handler = new Handler();
    }

    /**
     * CONNECTING is posted before the Wi-Fi check, so handleWifiStateChanged treats early Wi-Fi
     * events as part of this attempt and not as drops from a live session.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Can be reached from the timeouts, a Wi-Fi disable, a failed check or the caller; the state
     * moves to DISCONNECTED only from CONNECTED or CONNECTING, so a call while IDLE or already
     * disconnected posts no new state.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();

        // Throwing and catching at once only prints the current call stack to the log; execution
        // continues normally.
        try {
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopWifiMonitor();
        cancelConnectTimeout();
        cancelDelayDisConnect();
        disableSavedWifi();

        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }

        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
    }

    public static void refreshSettings() {
        loadSettingValues();
    }

    public static boolean isPhotoMode() {
        return currentMode == MODE_PHOTO;
    }

    public static boolean isMovieMode() {
        return currentMode == MODE_MOVIE;
    }

    public static boolean isPlaybackMode() {
        return currentMode == MODE_PLAYBACK;
    }

    /**
     * Stores the given status first, so the result reflects the new value; for example, 0 gives
     * false.
     */
    public static boolean isRecording(int stat) {
        recordStatus = stat;

        return isRecording();
    }

    public static boolean isRecording() {
        return recordStatus > 0;
    }

    /**
     * Reads the value last stored by detectAndSaveStreamMode; before any probe it is true, so the
     * RTSP URL is used.
     */
    public static boolean isRTSPStream() {
        return getRTSPSharedPreferences().getBoolean(KEY_IS_RTSP_STREAM, true);
    }

    public static String getLiveStreamURL() {
        return isRTSPStream() ? getLiveRtspUrl() : getLiveHttpUrl();
    }

    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    public static String getLiveRtspUrl() {
        return "rtsp://" + DeviceKit.deviceIP + "/xxxx.mov";
    }

    /**
     * Any Wi-Fi connection is accepted here without checking which network it is; the device check
     * in the connect thread later tests whether it reached the device.
     */
    private static void checkWifiAndConnect() {
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");

        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            prepareDeviceConnection();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");

        DrHelper.isAdvanceConnect();

        Log.d(LOG_TAG, "connectSavedWifi");

        cancelConnectTimeout();
        networkId = loadNetworkId();

        // Only a positive id is used; loadNetworkId returns -1 for a missing or stale id, and 0
        // also falls into the not-found branch.
        if (networkId > 0) {
            DrHelper.addConnectLog("已保存的WiFi名称：" + WiFiUtils.getInstance().getSSID(networkId));

            // Drops the current network and pauses 100 ms before enabling the saved one; the sleep
            // blocks the calling thread.
            WiFiUtils.getInstance().disconnect();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The timeout is scheduled before enableWifi so that the connected event that follows
            // sees isConnectTimeoutPending as true and goes on to prepareDeviceConnection.
            scheduleConnectTimeout();

            if (WiFiUtils.getInstance().enableWifi(networkId)) {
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
     * Acts only in advance-connect mode; if the system refuses to disable the saved network, a
     * local broadcast reports the failure, and nothing else changes.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            Log.d(LOG_TAG, "disableSavedWifi: Not Advacne connect, stop now");
            return;
        }

        int networkId = loadNetworkId();

        if (networkId > 0) {
            WiFiUtils.getInstance().disconnect();

            if (!WiFiUtils.getInstance().disableWifi(networkId)) {
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.dc.heijian.ACTION_DR_DISABLE_SSID_FAILED"));
            }
        }
    }

    /**
     * A fresh monitor is created on each connect and released by stopWifiMonitor in disConnect.
     * Disabling Wi-Fi ends the session at once, while connect and disconnect events are judged by
     * handleWifiStateChanged.
     */
    private static void startWifiMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiEnable() {
                Log.d(LOG_TAG, "onWifiEnable");
            }

            @Override
            public void onWiFiDisable() {
                Log.d(LOG_TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiConnected() {
                Log.d(LOG_TAG, "onWiFiConnected");
                onWifiStateChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                Log.d(LOG_TAG, "onWiFiDisconnected");
                onWifiStateChanged();
            }
        });
        wifiStateMonitor.start();
    }

    private static void stopWifiMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    /**
     * At most one listener exists; each pushed notification type is handed to NovaErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int type) {
                    NovaErrorKit.parse(type);
                }
            });
            socketListener.startListener();
        }
    }

    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    public static void onWifiStateChanged() {
        DeviceKit.handleWifiStateChanged();
    }

    /**
     * Four cases: connected while CONNECTED on another network disconnects; on the same network it
     * cancels a pending grace-period disconnect; connected during a saved-network attempt on the
     * saved network proceeds; and losing Wi-Fi outside such an attempt disconnects, after a grace
     * period if CONNECTED.
     */
    private static void handleWifiStateChanged() {
        boolean isConnectFromUser;

        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");

            boolean isCorrectNetworkId = DeviceKit.networkId == WiFiUtils.getInstance().getNetworkId();

            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    Log.d(LOG_TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    Log.d(LOG_TAG, "Wifi is connect NOW, try remove delay disable action");
                    cancelDelayDisConnect();
                }
            } else {
                // A pending timeout means this event follows connectSavedWifi; without one, a
                // connected event while not CONNECTED is ignored here, since checkWifiAndConnect
                // already handled an existing connection.
                isConnectFromUser = isConnectTimeoutPending();

                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:" + isCorrectNetworkId + " isConnectFromUser:" + isConnectFromUser);

                if (isCorrectNetworkId && isConnectFromUser) {
                    cancelConnectTimeout();
                    prepareDeviceConnection();
                }
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");

            // While a saved-network attempt is pending, a drop is ignored and the 20 s timeout
            // decides the outcome.
            isConnectFromUser = isConnectTimeoutPending();

            if (!isConnectFromUser) {
                Log.d(LOG_TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");

                // For example, if the phone roams off and back within 10 s, the connected event
                // cancels this task and the session survives.
                if (isConnected()) {
                    //自动掉线  等10s自动重连wifi  看能否自动连上
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                    return;
                }

                disConnect();
            }
        }
    }

    /**
     * The gateway of the current Wi-Fi is taken as the device address, because the device serves
     * its own network; a mismatch with the usual address is only logged, and the device check
     * still runs.
     */
    private static void prepareDeviceConnection() {
        String ip = "192.168.1.254";
        DrHelper.addPrepareLog(ip);
        String gateway = WiFiUtils.getInstance().getGateway();

        DeviceKit.deviceIP = gateway == null ? "192.168.1.254" : gateway;

        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!DeviceKit.deviceIP.equals(ip)) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }

        // The connect thread starts only from the lock callback, so device requests go out after
        // the Wi-Fi network has been locked where needed.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                onWifiNetworkLocked();
            }
        });
    }

    public static void onWifiNetworkLocked() {
        startConnectThread();
    }

    private static boolean isSameSubnet() {
        String ip = WiFiUtils.getInstance().getWifiIP();

        Log.d(LOG_TAG, "Device IP:192.168.1.254, My IP:" + ip);

        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        int index = ip.lastIndexOf(".");

        if (index == -1) {
            return false;
        }

        return "192.168.1.254".startsWith(ip.substring(0, index));
    }

    /**
     * Synchronized with the early return, so two callers cannot both start a thread; the thread
     * clears the field itself when it finishes.
     */
    private static synchronized void startConnectThread() {
        if (connectThread != null) {
            return;
        }

        DrHelper.addConnectLog("开始连接设备");

        connectThread = new Thread() {
            @Override
            public void run() {
                DeviceResponse response;

                // Runs first as the probe: both isDVRNetwork and isOK must hold to continue, and
                // its value later becomes recordStatus.
                response = DeviceApi.getRecordStatus(ApiCallback.sync());
                DrHelper.addConnectLog("当前连接是否是记录仪WiFi：" + (response.isDVRNetwork() ? "是" : "有可能不是（或需要重启记录仪）"));
                boolean correctSSID = response.isDVRNetwork();
                DrHelper.addConnectLog("检查指令执行状态：" + response.status);
                if (correctSSID && response.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    DeviceKit.switchStorage = false;

                    // Each call below blocks this thread until the device answers, so the whole
                    // sequence runs off the calling thread.
                    CmdQueryResponse queryResponse = DeviceApi.queryCMD(ApiCallback.sync(CmdQueryResponse.class));
                    if (queryResponse != null) {
                        DeviceKit.switchStorage = queryResponse.switchStorage;
                    }

                    FWVersionResponse versionResponse = DeviceApi.getFWVersion(ApiCallback.sync(FWVersionResponse.class));
                    DeviceKit.fwVersion = versionResponse.fwVersion;

                    // More than one camera reported, for example 2, sets isMultiCam; 0 or 1 leaves
                    // it false.
                    int counts = ((DeviceResponse) DeviceApi.getCameraCounts(ApiCallback.sync())).value;
                    DeviceKit.isMultiCam = counts > 1;

                    DeviceApi.setDeviceDate(ApiCallback.sync());
                    DeviceApi.setDeviceTime(ApiCallback.sync());

                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    SsidAndPwdResponse ssidAndPwdResponse = DeviceApi.getSsidAndPwd(ApiCallback.sync(SsidAndPwdResponse.class));

                    // The SSID reported by the system is preferred; the one from the device fills
                    // in only when the system value is empty.
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? ssidAndPwdResponse.ssid : wifiSSID;
                    wifiPWD = ssidAndPwdResponse.password;
                    // Marked as in progress before the blocking query, so readers on other threads
                    // can tell the settings are not ready yet.
                    fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
                    settings = DeviceApi.getAllSettings(ApiCallback.sync(AllSettingsResponse.class));

                    if (settings.isOK()) {
                        DeviceKit.refreshSettings();

                        // Queried only after the settings are OK; its result is only logged, and
                        // DONE is set whatever it returns.
                        MenuItemResponse menuCountsResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                        DrHelper.addConnectLog("3031执行结果：" + menuCountsResponse.isOK());
                        settings.dynamicConfig = menuCountsResponse.dynamicConfig;
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                    } else {
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                    }

                    recordStatus = response.value;

                    onDeviceCheckSucceeded();
                } else {
                    DrHelper.addConnectLog("连接返回错误数据（" + response.status + "）");
                    if (!correctSSID) {
                        DrHelper.addResultLog("当前连接的可能不是记录仪WiFi热点，请检查手机WiFi连接");
                    }

                    onDeviceCheckFailed();
                }

                // Clearing the field lets a later connect start a new thread.
                setConnectThread(null);
            }
        };
        connectThread.start();
    }

    private static void onDeviceCheckFailed() {
        DrHelper.addConnectLog("连接设备失败");
        Log.d(LOG_TAG, "onCheckAPIFailed");

        // The jump to Wi-Fi settings is posted only when the gateway differs from the usual device
        // address, that is, when the phone is likely on another network.
        if (!deviceIP.equals("192.168.1.254")) {
            DrHelper.postStatus(DrHelper.State.WIFI_FAIL_JUMP_TO_WIFI_SETTINGS);
        }

        disConnect();
    }

    private static void onDeviceCheckSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        Log.d(LOG_TAG, "onCheckAPISucceeded");

        // The steps run in this order: the stream probe, then saving the network id, then
        // CONNECTED, then the heartbeat and socket listener. The probe can block the connect
        // thread for up to about 15 s (a 5 s RTSP connect, then a 5 s HTTP connect and a 5 s
        // read) before CONNECTED is posted.
        detectAndSaveStreamMode();
        // Saving here makes this network the one connectSavedWifi re-enables next time and the one
        // handleWifiStateChanged compares against.
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();
        startSocketListener();
    }

    /**
     * Returns the value just stored, so setConnectThread(null) returns null.
     */
    public static Thread setConnectThread(Thread task) {
        return connectThread = task;
    }

    /**
     * Any HTTP response code, even an error status, counts as reachable; only an IOException, such
     * as a 5 s connect or read timeout, gives false.
     */
    private static boolean isHttpReachable() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(getLiveHttpUrl());
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(5*1000);
            connection.setReadTimeout(5*1000);
            connection.getResponseCode();
            connection.disconnect();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    /**
     * Tests only that a TCP connection to port 554 opens within 5 s; no RTSP exchange takes place.
     */
    private static boolean isRtspPortReachable() {
        final int RTSP_PORT = 554;

        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(deviceIP, RTSP_PORT), 5000);
            socket.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The stored choice is tried first and the other type second; for example, stored RTSP with
     * port 554 closed but HTTP answering saves false. If neither answers, it returns false and the
     * stored value is left as it was.
     */
    private static boolean detectAndSaveStreamMode() {
        SharedPreferences sharedPreferences = getRTSPSharedPreferences();
        boolean isRTSPStream = sharedPreferences.getBoolean(KEY_IS_RTSP_STREAM, true);

        if (isRTSPStream) {
            if (isRtspPortReachable()) {
                isRTSPStream = true;
            } else if (isHttpReachable()) {
                isRTSPStream = false;
            } else {
                return false;
            }
        } else {
            if (isHttpReachable()) {
                isRTSPStream = false;
            } else if (isRtspPortReachable()) {
                isRTSPStream = true;
            } else {
                return false;
            }
        }

        sharedPreferences.edit().putBoolean(KEY_IS_RTSP_STREAM, isRTSPStream).apply();

        return true;
    }

    private static SharedPreferences getRTSPSharedPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; the file is named by the app code, which is the same
        // file that holds the stream choice.
        return ContextForever.get().getSharedPreferences(DRApplication.code(), 0);
    }

    /**
     * Synchronized with getState and posts every call, even when the state does not change.
     */
    public static synchronized void setState(DrHelper.State stat) {
        Log.d(LOG_TAG, "setState:" + stat);

        DeviceKit.state = stat;
        DrHelper.postStatus(stat);
    }

    /**
     * DrHelper.State.valueOf throws IllegalArgumentException for a name that is not a state.
     */
    public static synchronized void setState(String stat) {
        setState(DrHelper.State.valueOf(stat));
    }

    /**
     * Replaces any earlier timer, so only one 20 s timeout is ever pending; it ends the attempt
     * with disConnect unless handleWifiStateChanged cancels it first.
     */
    private static synchronized void scheduleConnectTimeout() {
        cancelConnectTimeout();

        wifiConnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };

        handler.postDelayed(wifiConnectTimeoutTask, CONNECT_WIFI_TIMEOUT);
    }

    /**
     * Replaces any earlier delayed disconnect, so repeated drops restart the delay and do not
     * stack tasks.
     */
    private static synchronized void startDelayDisConnect(long delay) {
        cancelDelayDisConnect();
        Log.d(LOG_TAG, "startDelayDisConnect");
        delayDisConnectTask = new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisConnectTask, delay);
    }

    private static synchronized void cancelConnectTimeout() {
        if (wifiConnectTimeoutTask != null) {
            handler.removeCallbacks(wifiConnectTimeoutTask);
            wifiConnectTimeoutTask = null;
        }
    }

    /**
     * Used as the signal that Wi-Fi events belong to a saved-network attempt started by
     * connectSavedWifi.
     */
    private static synchronized boolean isConnectTimeoutPending() {
        return wifiConnectTimeoutTask != null;
    }

    private static synchronized void cancelDelayDisConnect() {
        if (delayDisConnectTask != null) {
            Log.d(LOG_TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectTask);
            delayDisConnectTask = null;
        }
    }

    /**
     * Missing keys give null fields, which autoEventVideo() treats as off. crossLines is the
     * exception: it comes from local preferences and not from the device.
     */
    private static void loadSettingValues() {
        if (settings != null) {
            soundIndicator = settings.curStatusMap.get(DeviceRequest.CMD_SOUNDINDICATOR);
            recordMode = settings.curStatusMap.get(DeviceRequest.CMD_RECORD_MODE);
            videoRes = settings.curStatusMap.get(DeviceRequest.CMD_VIDEO_RESOLUTION);
            imageRes = settings.curStatusMap.get(DeviceRequest.CMD_PIC_RESOLUTION);
            wDR = settings.curStatusMap.get(DeviceRequest.CMD_WDR);
            watermark = settings.curStatusMap.get(DeviceRequest.CMD_WATERMARK);
            gSensor = settings.curStatusMap.get(DeviceRequest.CMD_GSENSORDPI);
            loopingVideo = settings.curStatusMap.get(DeviceRequest.CMD_LOOPING);
            moveObserve = settings.curStatusMap.get(DeviceRequest.CMD_MOTION_DECTECT);
            aDAS = settings.curStatusMap.get(DeviceRequest.CMD_ADAS);
            voice = settings.curStatusMap.get(DeviceRequest.CMD_VOICE);
            autoEventVideo = settings.curStatusMap.get(DeviceRequest.CMD_AUTO_EVENT_VIDEO);
            loadCrossLines();

            parkGSensor = settings.curStatusMap.get(DeviceRequest.CMD_PARK_GSENSORDPI);
            parkingMode = settings.curStatusMap.get(DeviceRequest.CMD_PARKING_MODE);
            dectedBattery = settings.curStatusMap.get(DeviceRequest.CMD_CAR_DETECT_BATTERY);
            switchStoarge = settings.curStatusMap.get(DeviceRequest.CMD_SWITCH_STORAGE);
            videoEncode = settings.curStatusMap.get(DeviceRequest.CMD_VIDEO_ENCODE);
        }
    }

    public static String videoEncode;

    /**
     * Stored per app code; with no saved value the default "1" makes crossLines() true.
     */
    public static void loadCrossLines() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("local_setting_" + DRApplication.code(), 0);
        String defaultCrossLine = "1";
        DeviceKit.crossLines = sp.getString("cross_line", defaultCrossLine);
    }

    /**
     * A null value is ignored, so the stored setting stays as it was.
     */
    public static void saveCrossLines(String crossLine) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("local_setting_" + DRApplication.code(), 0);
        if (crossLine != null) {
            sp.edit().putString("cross_line", crossLine).apply();
        }
    }

    private static void saveCurrentNetworkId() {
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId);
    }

    public static void saveSsidAndPwdToSync() {
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    private static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * An id the system no longer knows is cleared from storage and reported as -1, so later calls
     * skip the existence check result and keep returning -1.
     */
    public static int loadNetworkId() {
        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);

        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }

        saveNetworkId(-1);

        return -1;
    }

    private static String currentTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    private static String currentDateText() {
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return yyyyMMdd.format(new Date(System.currentTimeMillis())) + "\n";
    }

    /**
     * Checks the SD card before starting recording: a positive card status starts recording and
     * marks it on success, and any other status fails with -2001 without sending the start
     * command.
     */
    public static void startRecordSafe(final ApiCallback<DeviceResponse> callback) {
        DeviceApi.getSDCardStatus(new ApiCallback<DeviceResponse>() {
            @Override
            public void onFailure(int code, String message) {
                // If the status query itself fails, recording is still started with the caller's
                // callback, so isRecording is not updated on this path.
                DeviceApi.startRecord(callback);
                Log.d(LOG_TAG, "GetSdCardStatus Failed:" + message);
            }

            @Override
            public void onSuccess(final DeviceResponse jsonObject) {
                if (jsonObject.value > 0) {
                    DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            callback.onFailure(errorCode, message);
                        }

                        @Override
                        public void onSuccess(DeviceResponse jsonObject) {
                            isRecording(1);
                            callback.onSuccess(jsonObject);
                        }
                    });
                } else {
                    callback.onFailure(-2001, "SDCard not ready!");
                }
            }
        });
    }

    /**
     * Reads the live map, so it sees values written by setSetting, unlike the cached string
     * fields.
     */
    public static String getSetting(int key) {
        if (settings != null) {
            return settings.curStatusMap.get(key);
        }

        return null;
    }

    public static void setSetting(int key, String value) {
        if (settings != null) {
            settings.curStatusMap.put(key, value);
        }
    }

    /**
     * Public entry points that run the same success and failure steps as the connect thread, for
     * callers that check the device on their own.
     */
    public static void onDeviceConnectSucceeded() {
        DeviceKit.onDeviceCheckSucceeded();
    }

    public static void onDeviceConnectFailed() {
        DeviceKit.onDeviceCheckFailed();
    }

    /**
     * Advances before reading, so the first call returns "1"; from index 5, the increment gives 6
     * and 6 % 6 wraps to index 0, returning "0".
     */
    public static String getNextCameraMode() {
        int i = ++cameraModeIndex;
        cameraModeIndex = i % cameraModes.length;

        return cameraModes[cameraModeIndex];
    }

    /**
     * Has no port, unlike getLiveHttpUrl, which adds 8192.
     */
    public static String getHttpPrefix() {
        return "http://" + DeviceKit.deviceIP;
    }
}
