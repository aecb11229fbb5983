/*
 * Connects the app to a dash-camera device over Wi-Fi and keeps the device's state in static
 * fields. connect() marks the state CONNECTING and starts a Wi-Fi monitor. It then either checks
 * the network already joined or enables the saved network under a 20-second watcher. Once Wi-Fi is
 * up, prepare() takes the gateway as the device address and runs checkAPI() on a worker thread,
 * which queries version, recording, camera, SSID and settings before setting CONNECTED and
 * starting the socket listener and heartbeat. A failed check, a join timeout or a Wi-Fi loss ends
 * in disConnect(), which stops the watchers and listeners; init() must create the handler before
 * any of this runs.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.app.dr.qz_xxxx_dcdz.R;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.AHDStatusResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.AllMenuSettingResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.GetSsidResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.MenuItemResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.RecordStatusResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.SDInfoResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.VersionResponse;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.util.WiFiUtils;
import com.dc.heijian.util.WifiStateMonitor;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.setting.config.DynamicConfig;
import com.dc.lib.dr.res.setting.config.ItemWrapper;
import com.dc.lib.dr.res.utils.DrHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 设备WiFi连接入口
 * <p>
 * 启动连接WiFi并同步状态
 * 连接成功时，会保存连接状态为{@link DrHelper.State#CONNECTED}
 * 已连接或正在连接时的断开，会保存连接状态为{@link DrHelper.State#DISCONNECTED}.详见{@link #disConnect()}
 */
public class DeviceKit {

    public static final String ACTION_SOCKET_LISTENER_NOTIFY = "com.quarero.app.dr.qz.device.DeviceKit.ACTION_SOCKET_LISTENER_NOTIFY";

    // 是否处于测试模式
    public static boolean TESTING = false;

    private static final String TAG = "DeviceKit";
    public static final int MODE_PHOTO = 0; // 拍照模式

    /**
     * Camera mode strings that getNextCameraMode cycles through; updateDualCamConfig replaces them
     * only with a non-empty list.
     */
    private static String[] cameraMode = {"0", "1", "2", "3", "4", "5"};
    /**
     * Index of the mode returned last. It starts at 0, so with the six default entries successive
     * calls return "1", "2", "3", "4", "5", then wrap to "0".
     */
    private static int cameraModeLooper = 0;

    public static final int MODE_MOVIE = 1; // 录像模式
    public static final int MODE_PLAYBACK = 2; // 回放模式

    // SharedPreference
    private static final String SP_IS_RTSP_STREAM = "is_rtsp_stream";

    // 连接热点超时
    private static final long CONNECT_AP_TIMEOUT = 20 * 1000;
    // 重连wifi的等待时间
    public static final long RECONNECT_WIFI_TIMEOUT = 10 * 1000;

    /**
     * Timeout task posted while a saved network is being enabled. Non-null means a saved-network
     * join is in progress, which is what isConnectingWifi reports.
     */
    private static Runnable connectWifiWatcher;
    /**
     * Delayed disconnect scheduled when Wi-Fi drops while connected. It is cancelled if the same
     * network comes back before it fires.
     */
    private static Runnable pendingDisConnect;

    /**
     * Created by init() and used for every delayed task here. Until init() runs it is null, and
     * any postDelayed or removeCallbacks call would throw a NullPointerException.
     */
    private static Handler handler;

    public static boolean isFrontCamera = true;
    // 是否是支持多路摄像头
    public static boolean isMultiCam = false;

    /**
     * Set to ING before checkAPI fetches the settings, then to DONE or ERROR depending on whether
     * getAllSettings returned OK.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

    /**
     * Worker thread running the device check. While it is non-null, further checkAPI calls return
     * at once; the thread clears it when it finishes.
     */
    private static Thread connectThread;

    private static WifiStateMonitor wifiStateMonitor;

    /**
     * Exists only between a successful check and disConnect; startSocketListener never creates a
     * second one.
     */
    private static SocketListener socketListener;

    /**
     * isSDReady treats 0 as ready; nothing in this class assigns it.
     */
    public static int sdcardStatus;
    public static boolean sdcardFormatted;

    /**
     * Filled during checkAPI and later handed to saveSsidAndPwdToSync together with wifiPWD.
     */
    public static String wifiSSID;
    public static String wifiPWD;

    // 当前模式
    public static int currentMode = -1;
    // Wi-Fi连接状态
    private static DrHelper.State state = DrHelper.State.IDLE;
    /**
     * Result of the settings query in checkAPI; putSettings stores the menu configuration into its
     * dynamicConfig.
     */
    public static AllMenuSettingResponse settings;
    /**
     * This field and the next three hold a status number from the settings response as a string,
     * written by prepareAllSettings.
     */
    public static String flip;
    public static String voice;
    public static String parkGuardTime;
    public static String moviePark;
    public static String soundIndicator;
    /**
     * Firmware version from the version response; an empty value makes the check fail as an
     * authentication error.
     */
    public static String fwVersion;
    // 设备SDK连接IP，默认为：192.168.10.1，连接WiFi后更新该IP;
    public static String deviceIP = "192.168.10.1";

    // 上次连接的网络ID
    private static int networkId = -1;

    // 正在录像
    public static int recordStatus;

    /**
     * 判断是否连接上设备
     */
    public static boolean isConnected() {
        return state == DrHelper.State.CONNECTED;
    }

    /**
     * 判断是否处于空闲状态
     */
    public static boolean isIdle() {
        return state == DrHelper.State.IDLE;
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

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * before connect() is called.
     */
    public static void init() {
        handler = new Handler();
    }

    /**
     * 已连接设备
     */
    private static void onCheckAPISucceeded() {
        // The network id is saved before the state becomes CONNECTED, so later Wi-Fi events
        // compare against this network. The listener and heartbeat start only after that.
        DrHelper.addConnectLog(Utils.getApp().getString(R.string.device_connected_successfully));
        Log.d(TAG, "onCheckAPISucceeded");
        saveCurrentWifi();
        setState(DrHelper.State.CONNECTED);
        startSocketListener();
        DrHelper.get().startHeartBeat();
        SharedPreferences sp = ContextForever.get().getSharedPreferences("net_bridge_qz", Context.MODE_PRIVATE);
        final boolean enableNetBridge = sp.getBoolean("enable_net_bridge", false);
        if (enableNetBridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }

    /**
     * 检查失败
     */
    private static void onCheckAPIFailed() {
        DrHelper.addConnectLog(getString(R.string.connecting_dvr_failed));
        Log.d(TAG, "onCheckAPIFailed");
        // Failure always tears the connection down fully rather than leaving the state at
        // CONNECTING.
        disConnect();
    }

    /**
     * 检查API
     */
    private static synchronized void checkAPI() {
        // Only one check runs at a time; a call made while the worker is alive does nothing.
        if (connectThread != null) {
            return;
        }
        if(TESTING){
            DrHelper.addConnectLog(Utils.getApp().getString(R.string.currently_in_test_connection_mode));
        }
        DrHelper.addConnectLog(getString(R.string.checking_device));
        connectThread = new Thread() {
            @Override
            public void run() {
                // Each DeviceApi call here gets ApiCallback.sync and its returned object is used
                // directly, so the queries run one after another on this worker thread.
                VersionResponse version = DeviceApi.getVersion(ApiCallback.sync(VersionResponse.class));
                DrHelper.addConnectLog(Utils.getApp().getString(R.string.whether_the_current_connection_is_recorder_wifi) + ": " + (version.isDVRNetwork() ? Utils.getApp().getString(R.string.is_dvr_yes) : Utils.getApp().getString(R.string.is_dvr_no)));
                DrHelper.addConnectLog(getString(R.string.checking_command_result) + version.status);
                //CheckAPIOK比较
                if (!version.isDVRNetwork() || !version.isOK()) {
                    DrHelper.addConnectLog(Utils.getApp().getString(R.string.connection_returned_error_data) + " (" + version.status + "）");
                    if (!version.isDVRNetwork()) {
                        DrHelper.addResultLog(Utils.getApp().getString(R.string.returned_error_data_please_try_to_restart_the_recorder));
                    } else {
                        DrHelper.addResultLog(getString(R.string.dvr_auth_failed));
                    }
                    onCheckAPIFailed();
                } else {
                    DrHelper.addConnectLog(getString(R.string.checking_command_ok));
                    fwVersion = version.Version;
                    // An empty firmware version is treated the same as an authentication failure.
                    if (!TextUtils.isEmpty(fwVersion)) {
                        RecordStatusResponse rec = DeviceApi.getRecordStatus(ApiCallback.sync(RecordStatusResponse.class));
                        recordStatus = rec.RecodStatus;
                        AHDStatusResponse ahdStatusResponse = DeviceApi.getAHDStatus(ApiCallback.sync(AHDStatusResponse.class));
                        // Multi-camera support is set only when AHDStatus is exactly "1"; any
                        // other value, including null, gives false.
                        isMultiCam =  TextUtils.equals(ahdStatusResponse.AHDStatus,"1");
                        LogUtils.d("测试: 摄像头个数,AHDStatus=" + ahdStatusResponse.AHDStatus);
                        DeviceApi.setDeviceDate(ApiCallback.sync());
                        DeviceApi.setDeviceTime(ApiCallback.sync());
                        wifiSSID = WiFiUtils.getInstance().getSafeSSID();

                        // 网络的SSID为空的时候，这里重置成从设备读取的
                        GetSsidResponse getSsidResponse = DeviceApi.getSsid(ApiCallback.sync(GetSsidResponse.class));
                        // The phone's own SSID is preferred, and the device-reported one is used
                        // only when that is empty. The password always comes from the device.
                        wifiSSID = TextUtils.isEmpty(wifiSSID)?getSsidResponse.ssid:wifiSSID;
                        wifiPWD = getSsidResponse.pwd;

                        // Reset before the fetch so observers see the settings as loading on every
                        // reconnect.
                        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;

                        settings = DeviceApi.getAllSettings(ApiCallback.sync(AllMenuSettingResponse.class));

                        // Only an OK settings response fills the status fields and the menu
                        // configuration. The connection still counts as succeeded when it is not
                        // OK; only the status becomes ERROR.
                        if (settings.isOK()) {
                            prepareAllSettings();
                            MenuItemResponse menuItemResponse = DeviceApi.queryMenuItem(ApiCallback.sync(MenuItemResponse.class));
                            putSettings(menuItemResponse.Menu);
                            DrHelper.addConnectLog("3031" + Utils.getApp().getString(R.string.execution_results) + ": " + menuItemResponse.isOK());
                            fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
                        } else {
                            fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ERROR;
                        }
                        onCheckAPISucceeded();
                    } else {
                        DrHelper.addResultLog(getString(R.string.dvr_auth_failed));
                        onCheckAPIFailed();
                    }
                }
                // Cleared after both success and failure so that a later connect can run the check
                // again.
                connectThread = null;
            }
        };
        connectThread.start();
    }

    /**
     * Walks the settings list and copies the status of five command ids into the string fields;
     * other ids are ignored. For example, a status of 2 becomes "2". A null settings object or
     * list leaves the fields unchanged.
     */
    private static void prepareAllSettings() {

        if (settings == null || settings.info == null) {
            return;
        }

        List<AllMenuSettingResponse.InfoBean> infoList = settings.info;
        for (AllMenuSettingResponse.InfoBean infoBean : infoList
        ) {
            switch (infoBean.cmd) {
                case DeviceRequest.IOTYPE_VOICE_REPORT:
                    voice = infoBean.status + "";
                    break;
                case 916:
                    parkGuardTime = infoBean.status + "";
                    break;
                case DeviceRequest.IOTYPE_LENS_FLIP:
                    flip = infoBean.status + "";
                    break;
                case DeviceRequest.IOTYPE_PARK_MONITOR:
                    moviePark = infoBean.status + "";
                    break;
                case 910:
                    soundIndicator = infoBean.status + "";
                    break;
            }
        }

    }

    /**
     * Always replaces dynamicConfig with a new one first, so null or empty menus leave an empty
     * configuration; settings must already be non-null. Each menu becomes one ItemWrapper built
     * from its name, its command as a string, its option indexes and its option ids. A menu with
     * options Index 0 / Id "OFF" and Index 1 / Id "ON" yields values ["0","1"] and keys
     * ["OFF","ON"].
     */
    public static void putSettings(List<MenuItemResponse.MenuBean> menus) {
        settings.dynamicConfig = new DynamicConfig();
        if (menus == null || menus.size() == 0) {
            return;
        }
        for (MenuItemResponse.MenuBean menu : menus
        ) {
            List<String> values = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            for (MenuItemResponse.MenuBean.MenuListBean menuListBean : menu.MenuList
            ) {
                values.add(menuListBean.Index + "");
                keys.add(menuListBean.Id);
            }
            ItemWrapper res = ItemWrapper.fromIdsAndTexts(menu.Name, menu.Cmd + "", values, keys);
            settings.dynamicConfig.putItemWrapper(res);
        }
    }

    /**
     * AP连接
     */
    private static void onWifiConnectivityChanged() {
        // Wi-Fi events go through this method. sameNetwork compares the current network id with
        // the one saved at the last connection or join.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog(getString(R.string.wifi_changed_connected));
            boolean sameNetwork = networkId == WiFiUtils.getInstance().getNetworkId();
            // While connected, a different network means an immediate disconnect. The same network
            // means Wi-Fi came back in time, so the delayed disconnect is cancelled.
            if (isConnected()) {
                if (!sameNetwork) {
                    Log.d(TAG, "This is from Wi-Fi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    Log.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisconnect();
                }
                return;
            }
            Log.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnecting = isConnectingWifi();
            DrHelper.addConnectLog(getString(R.string.wifi_changed_connected_ext, sameNetwork, isConnecting));
            // The connection goes on only when a saved-network join is in progress and the joined
            // network is the saved one. Other Wi-Fi connections are logged and otherwise ignored.
            if (sameNetwork && isConnecting) {
                DrHelper.addConnectLog(getString(R.string.wifi_changed_connected_connecting));
                Log.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                stopConnectWifiWatcher();
                Log.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                prepare();
            }
        } else {
            DrHelper.addConnectLog(getString(R.string.wifi_changed_disconnected));
            Log.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // A drop during a saved-network join is left to the 20-second watcher. A drop while
            // connected waits RECONNECT_WIFI_TIMEOUT (10 s) before disconnecting, and any other
            // drop disconnects at once.
            if (!isConnectingWifi()) {
                Log.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    startDelayDisconnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Synchronized with startDelayDisconnect so the field and the posted task stay in step.
     */
    private static synchronized void stopDelayDisconnect() {
        if (pendingDisConnect != null) {
            Log.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(pendingDisConnect);
            pendingDisConnect = null;
        }
    }

    private static synchronized void startDelayDisconnect(long delay) {
        // Cancelling first keeps at most one delayed disconnect pending.
        stopDelayDisconnect();
        Log.d(TAG, "startDelayDisConnect");
        pendingDisConnect = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(pendingDisConnect, delay);
    }

    private static void prepare() {
        DrHelper.addPrepareLog("192.168.10.1");
        // The Wi-Fi gateway is taken as the device address; null falls back to the default. A
        // different address is only logged, not rejected.
        deviceIP = WiFiUtils.getInstance().getGateway();
        if (deviceIP == null) {
            deviceIP = "192.168.10.1";
        }
        DrHelper.addConnectLog(getString(R.string.dvr_current_ip) + deviceIP);
        if (!deviceIP.equals("192.168.10.1")) {
            DrHelper.addConnectLog(getString(R.string.ip_not_mtched));
        }
        // checkAPI runs from the callback, so the device queries start only after the network lock
        // step has finished.
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(new Runnable() {
            @Override
            public void run() {
                checkAPI();
            }
        });
    }

    private static synchronized boolean isConnectingWifi() {
        return connectWifiWatcher != null;
    }

    /**
     * Drops the last dot-separated part of the phone's Wi-Fi IP and returns true when the default
     * device address starts with that prefix. An empty IP or one with no dot gives false.
     */
    private static boolean isIPMatched() {
        String myIP = WiFiUtils.getInstance().getWifiIP();
        Log.d(TAG, "Device IP:192.168.10.1, My IP:" + myIP);
        if (!TextUtils.isEmpty(myIP)) {
            int dot = myIP.lastIndexOf(".");
            if (dot != -1) {
                String prefix = myIP.substring(0, dot);
                return "192.168.10.1".startsWith(prefix);
            }
        }
        return false;
    }

    /**
     * Acts only in advance-connect mode and only for a saved id above 0. When disabling the
     * network fails, a local broadcast reports it.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            Log.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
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

    private static void connectSavedWifi() {
        DrHelper.addConnectLog(getString(R.string.try_connecting_saved_wifi));
        DrHelper.isAdvanceConnect();
        Log.d(TAG, "connectSavedWifi");
        // Any earlier watcher is cleared before the saved id is loaded into networkId, which later
        // Wi-Fi events compare against.
        stopConnectWifiWatcher();
        networkId = loadNetworkId();
        if (networkId > 0) {
            DrHelper.addConnectLog(getString(R.string.saved_wifi_ssid) + WiFiUtils.getInstance().getSSID(networkId));
            WiFiUtils.getInstance().disconnect();
            try {
                // Short pause between leaving the current network and enabling the saved one.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The watcher starts before enableWifi, so Wi-Fi events raised by the enable already
            // see a join in progress.
            startConnectWifiWatcher();
            boolean success = WiFiUtils.getInstance().enableWifi(networkId);
            if (success) {
                DrHelper.addConnectLog(getString(R.string.connecting_to_saved_wifi_start));
            } else {
                DrHelper.addConnectLog(getString(R.string.connecting_to_saved_wifi_failed));
                disConnect();
            }
        }else {
            // No saved network that still exists: the user is told to join the device Wi-Fi first,
            // and the attempt ends.
            DrHelper.addConnectLog(getString(R.string.no_saved_wifi));
            DrHelper.addResultLog(getString(R.string.connect_dvr_wifi_first));
            disConnect();
        }
    }

    /**
     * If the saved network is not joined within CONNECT_AP_TIMEOUT (20 s), this logs that the
     * device is out of range and disconnects.
     */
    private static synchronized void startConnectWifiWatcher() {
        stopConnectWifiWatcher();
        connectWifiWatcher = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog(getString(R.string.auto_connect_wifi_timeout));
                DrHelper.addResultLog(getString(R.string.wifi_outof_range));
                disConnect();
            }
        };
        handler.postDelayed(connectWifiWatcher, CONNECT_AP_TIMEOUT);
    }

    private static synchronized void stopConnectWifiWatcher() {
        if (connectWifiWatcher != null) {
            handler.removeCallbacks(connectWifiWatcher);
            connectWifiWatcher = null;
        }
    }

    private static void checkWifi() {
        // Each connection attempt starts a new connect log.
        DrHelper.newConnectLog();
        DrHelper.addConnectLog(getString(R.string.checking_wifi));
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog(getString(R.string.wifi_status_connected));
            prepare();
        } else {
            DrHelper.addConnectLog(getString(R.string.wifi_status_disconnected));
            connectSavedWifi();
        }
    }

    /**
     * Connect and disconnect events share one handler that checks the current Wi-Fi state. Wi-Fi
     * being turned off disconnects immediately, and being turned on is only logged.
     */
    private static void startWifiStateMonitor() {
        wifiStateMonitor = WifiStateMonitor.create();
        wifiStateMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                Log.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisconnected() {
                Log.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiConnectivityChanged();
            }

            @Override
            public void onWiFiDisable() {
                Log.d(TAG, "onWiFiDisable");
                disConnect();
            }

            @Override
            public void onWiFiEnable() {
                Log.d(TAG, "onWifiEnable");
            }
        });
        wifiStateMonitor.start();
    }

    private static void stopWifiStateMonitor() {
        if (wifiStateMonitor != null) {
            wifiStateMonitor.stop();
            wifiStateMonitor = null;
        }
    }

    public static void connect() {
        // CONNECTING is set first so that any disConnect during the attempt can move the state to
        // DISCONNECTED. The monitor starts before checkWifi so events raised by the join are
        // caught.
        setState(DrHelper.State.CONNECTING);
        startWifiStateMonitor();
        checkWifi();
    }

    /**
     * 开始录像：前置检查记录卡
     */
    public static void startRecordSafe(final ApiCallback<DeviceResponse> callback) {
        // If the SD status query fails, recording is still started with the caller's callback
        // passed straight through, so recordStatus is not updated on that path.
        DeviceApi.getSDStatus(new ApiCallback<SDInfoResponse>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DeviceApi.startRecord(callback);
                Log.d(TAG, "GetSdCardStatus Failed:" + errorMsg);
            }

            @Override
            public void onSuccess(final SDInfoResponse info) {
                // disk_status 0 lets recording start and sets recordStatus to 1 on success. Any
                // other value reports the missing card and fails without sending the start
                // command.
                if (info.disk_status == 0) {
                    DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            callback.onFailure(errorCode, errorMsg);
                        }

                        @Override
                        public void onSuccess(DeviceResponse rec) {
                            DeviceKit.isRecording(1);
                            callback.onSuccess(rec);
                        }
                    });
                } else {
                    QzErrorKit.parse(QzErrorKit.APP_NO_SD_CARD);
                    callback.onFailure(DeviceResponse.TIMA_ERROR_GET_SDCARD_STATUS, Utils.getApp().getString(R.string.failed_to_start_recording));
                }
            }
        });
    }

    public static void disConnect() {
        DrHelper.addConnectLog(getString(R.string.disconnecting_dvr));
        //解绑网络
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        try {
            // Thrown and caught at once only so the caller's stack trace appears in the log.
            throw new RuntimeException("disConnect trace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stop helpers check for null, so calling disConnect again repeats no listener
        // shutdown.
        stopWifiStateMonitor();
        stopConnectWifiWatcher();
        stopDelayDisconnect();
        disableSavedWifi();
        // The state moves to DISCONNECTED only from CONNECTED or CONNECTING, so a second call does
        // not post DISCONNECTED again.
        if (isConnected() || isConnecting()) {
            setState(DrHelper.State.DISCONNECTED);
        }
        WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        DrHelper.get().release();
    }

    /**
     * Only one listener is created. Each command it is notified of is passed to QzErrorKit.parse.
     */
    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener(new SocketListener.Callback() {
                @Override
                public void onNotify(int cmd) {
                    QzErrorKit.parse(cmd);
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

    /**
     * Does nothing when no listener is running, that is, outside a successful connection.
     */
    public static void sendHearBeat() {
        if (DeviceKit.socketListener != null) {
            DeviceKit.socketListener.sendHeartBeat();
        }
    }

    public static void saveCurrentWifi() {
        // Stores the current network id together with deviceIP, which prepare() already set from
        // the gateway.
        networkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(networkId, deviceIP);
    }

    public static String getLiveStreamURL() {
        // Both stream addresses are built from deviceIP, so they point at the device only after
        // prepare() has run.
        if (isFrontCamera) {
            return getFrontRtspUrl();
        } else {
            return getRearRtspUrl();
        }
    }

    /**
     * 保存上次连接的网络ID和设备IP
     */
    public static void saveNetworkId(int netId, String ip) {
        // apply() writes to the preferences in the background; the values are readable in memory
        // straight away.
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE)
                .edit()
                .putInt("SP_NETWORK_ID", netId)
                .putString("SP_LAST_DVR_IP", ip)
                .apply();
    }

    /**
     * 取上次连接的网络ID，如果Wifi不存在就返回-1
     */
    public static int loadNetworkId() {
        // A stored id whose network no longer exists clears both stored values and yields -1.
        // Callers treat only ids above 0 as usable.
        final int netId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(netId)) {
            return netId;
        } else {
            saveNetworkId(-1, null);
            return -1;
        }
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

    public static String getFrontRtspUrl() {
        // The front and rear streams use the same port on deviceIP and differ only in channel
        // path.
        return "rtsp://" + deviceIP + ":8554/ch01";
    }

    public static String getRearRtspUrl() {
        return "rtsp://" + deviceIP + ":8554/ch13";
    }

    private static String getString(int res) {
        return ContextForever.get().getString(res);
    }

    private static String getString(int res, Object... args) {
        return ContextForever.get().getString(res, args);
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    public static void switchDevice() {
    }

    private static void updateDualCamConfig(List<String> dualCamConfig) {
        // An empty list keeps the current modes. cameraModeLooper is not reset: with looper 4 and
        // three new modes, the next call computes 5 % 3 and returns index 2.
        if (dualCamConfig.size() != 0) {
            cameraMode = dualCamConfig.toArray(new String[dualCamConfig.size()]);
        }
    }

    public static String getNextCameraMode() {
        // Pre-increments, then wraps with the array length. With six modes and looper 5, this
        // gives 6 % 6 = 0.
        cameraModeLooper = (++cameraModeLooper % cameraMode.length);
        return cameraMode[cameraModeLooper];
    }

    public static void saveSsidAndPwdToSync() {
        // Stores the SSID and password from the last check under the application code returned by
        // DRApplication.code().
        DrHelper.saveDVRWifiInfo(DRApplication.code(), DeviceKit.wifiSSID, DeviceKit.wifiPWD);
    }

    /**
     * 录制状态
     */
    public static boolean isRecording() {
        return recordStatus == 1;
    }

    public static boolean isRecording(int status) {
        // Records the given status and reports whether it means recording, that is, whether it
        // equals 1.
        recordStatus = status;
        return isRecording();
    }

    public static boolean isSDReady() {
        return sdcardStatus == 0;
    }

    /**
     * Shared formatter for hour, minute, second and millisecond stamps, used by getCurrentTime.
     */
    private final static DateFormat sTIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);


    private static String getCurrentTime() {
        return sTIME_FORMAT.format(new Date(System.currentTimeMillis()));
    }

    private static String getDiagnoseDate() {
        // Date in the device's default locale, followed by a newline.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static StringBuilder diagnoseBuilder;

    public static synchronized void setState(String state) {
        // Enum.valueOf throws IllegalArgumentException for a name that is not a DrHelper.State
        // constant, and NullPointerException for null.
        setState(DrHelper.State.valueOf(state));
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    /**
     * Every call is posted through DrHelper.postStatus, even when the state does not change.
     */
    public static synchronized void setState(DrHelper.State state) {
        Log.d(TAG, "setState:" + state);
        DeviceKit.state = state;
        DrHelper.postStatus(state);
    }


}
