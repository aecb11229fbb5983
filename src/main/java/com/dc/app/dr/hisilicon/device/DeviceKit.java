/*
 * Keeps the connection to a WiFi dashcam as class-wide static state: the connection state, the
 * device's address, its info and settings, and the timers that guard connecting. connect() first
 * makes sure the phone is on the device network, either the WiFi already joined or a saved network
 * it switches to under a timeout. Once the network is up, resolveDeviceIp() locks the network and
 * starts a worker thread. The worker registers with the device, reads its attributes and settings
 * into the public fields, and ends in handleConnectSucceeded() or handleConnectFailed(). init()
 * must run before connect(), because the timers post to the Handler it creates. WiFi monitor
 * events keep adjusting the state afterwards, and disConnect() undoes every step.
 */
package com.dc.app.dr.hisilicon.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.util.StorageUtil;
import com.dc.heijian.util.WiFiUtils;
import com.dc.heijian.util.WifiStateMonitor;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.dc.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.dc.lib.dr.res.devices.hisilicon.device.SocketListener;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.CamNumResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceAttrResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.ParamCapabilityResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.ParamResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.PreviewCamIdResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.WiFiInfoResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.dc.lib.dr.res.setting.config.DynamicConfig;
import com.dc.lib.dr.res.setting.config.ItemWrapper;
import com.dc.lib.dr.res.utils.DrHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceKit {

    private static final String KEY_RTSP_STREAM = "is_rtsp_stream";
    public static final String MODE_MOVIE = "NORM_REC";
    public static final String MODE_PHOTO = "PHOTO";
    public static final String MODE_PLAYBACK = "PLAYBACK";
    /**
     * Grace period after WiFi drops while connected: if the same network comes back within 10 s,
     * the pending disconnect is cancelled.
     */
    public static final long RECONNECT_WIFI_TIMEOUT = 1000 * 10L;
    private static final String TAG = "DeviceKit";
    /**
     * How long a switch to the saved network may take before the attempt is abandoned. While it is
     * pending, it also marks a connection as started by connect().
     */
    private static final long CONNECT_TIMEOUT = 20000L;

    /**
     * Non-null only while a saved-network attempt is in flight; isConnectTimeoutPending() reads it
     * under the class lock.
     */
    private static Runnable connectTimeoutRunnable;
    private static Runnable delayDisConnectRunnable;
    private static Handler handler;
    private static StringBuilder logBuffer;
    private static SocketListener socketListener;
    /**
     * Non-null while the background connect sequence runs, so connectInBackground() starts at most
     * one worker at a time.
     */
    private static Thread workThread;
    private static WifiStateMonitor wifiMonitor;
    public static String camChnl;
    public static String camId;
    public static List<String> capabilities;
    public static boolean disablePWD;
    public static String fwVersion;
    public static String wifiPWD;
    public static String wifiSSID;
    public static int recordStatus;
    public static boolean sdcardFormatted;
    public static String sdcardStatus;
    public static AllSettingsResponse settings;
    /**
     * Values handed out in turn by getNextCameraMode(), starting from the one after index 0.
     */
    private static String[] CAMERA_MODES = new String[]{"0", "1", "2", "3", "4", "5"};
    private static int cameraModeIndex = 0;
    /**
     * -1 until the worker reads the camera count, so isMultiCam() is false before then.
     */
    private static int camCount = -1;
    /**
     * Becomes DONE only at the end of getAllSettings(); nothing here sets it back.
     */
    public static DrHelper.SettingsStatus fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_ING;
    /**
     * {@link #MODE_MOVIE}<br>
     * {@link #MODE_PHOTO}<br>
     * {@link #MODE_PLAYBACK}
     */
    public static String workMode = "";
    /**
     * Written through the synchronized setState(), which also posts the new state to DrHelper.
     */
    private static DrHelper.State state = DrHelper.State.IDLE;
    public static int gsensorLevel;

    /**
     * Fallback address, replaced by the WiFi gateway in resolveDeviceIp(); every stream and HTTP
     * URL is built from it.
     */
    public static String deviceIP = "192.168.0.1";
    public static String crossLines;

    /**
     * -1 means no known device network. It is filled from preferences in connectSavedWifi() and
     * from the current network on success, then compared with the live network id on each WiFi
     * event.
     */
    private static int savedNetworkId = -1;

    /**
     * Time of day with milliseconds, English locale.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * The monitor calls this for both connect and disconnect events, so it reads the live WiFi
     * state itself. If already connected, a different network id means the phone moved off the
     * device WiFi, so it disconnects at once; the same id means a brief drop recovered, so the
     * delayed disconnect is cancelled. If not yet connected, it proceeds only when the network
     * matches the saved one and a saved-network attempt is pending.
     */
    private static void handleWifiConnectivityChanged() {
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接");
            boolean isCorrectNetworkId = savedNetworkId == WiFiUtils.getInstance().getNetworkId();
            if (isConnected()) {
                if (!isCorrectNetworkId) {
                    LogUtils.d(TAG, "This is from WiFi reconnect, but the SSID is changed, so disconnect NOW!");
                    disConnect();
                } else {
                    LogUtils.d(TAG, "Wifi is connect NOW, try remove delay disable action");
                    stopDelayDisConnect();
                }
                return;
            }
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true");
            boolean isConnectFromUser = isConnectTimeoutPending();
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接, isCorrectNetworkId:"+isCorrectNetworkId+" isConnectFromUser:"+isConnectFromUser);
            if (isCorrectNetworkId && isConnectFromUser) {
                DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：已连接。 开始连接设备");
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP");
                // The timeout is removed first so it cannot tear down the device connection that
                // is about to start.
                cancelConnectTimeout();
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: true >> Check IP: Succeed");
                resolveDeviceIp();
            }
        } else {
            DrHelper.addConnectLog("WiFi连接状态发生变化，当前状态：未连接");
            LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false");
            // While a saved-network attempt is pending, drop events are ignored so the attempt can
            // run until its timeout.
            if (!isConnectTimeoutPending()) {
                LogUtils.d(TAG, "onWifiConnectivityChanged>> Connected: false >> disConnect");
                if (isConnected()) {
                    // A live connection gets 10 s to recover; otherwise the teardown is immediate.
                    startDelayDisConnect(RECONNECT_WIFI_TIMEOUT);
                } else {
                    disConnect();
                }
            }
        }
    }

    /**
     * Takes the WiFi gateway as the device address and falls back to the default when none is
     * reported. A gateway that differs from the default only adds a warning to the log; the
     * connect still goes ahead. The device connect starts from the lock callback, not directly.
     */
    private static void resolveDeviceIp() {
        DrHelper.addPrepareLog("192.168.0.1");
        deviceIP = WiFiUtils.getInstance().getGateway();
        if (deviceIP == null) {
            deviceIP = "192.168.0.1";
        }
        DrHelper.addConnectLog("记录仪当前IP：" + deviceIP);
        if (!deviceIP.equals("192.168.0.1")) {
            DrHelper.addConnectLog("（注意：记录仪IP与插件IP不匹配：当前连接的可能不是记录仪WiFi热点或使用了错误的记录仪插件，请检查手机WiFi连接和记录仪插件编码）");
        }
        WiFiUtils.getInstance().lockWiFiNetworkIfNeeded(DeviceKit::connectDevice);
    }

    /**
     * Stores the network on success, so a later connect() can switch back to it with
     * connectSavedWifi().
     */
    private static void saveCurrentNetworkId() {
        savedNetworkId = WiFiUtils.getInstance().getNetworkId();
        saveNetworkId(savedNetworkId);
    }

    /**
     * -1 acts as the cleared value that loadNetworkId() writes when the id is stale.
     */
    private static void saveNetworkId(int networkId) {
        ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).edit().putInt("SP_NETWORK_ID", networkId).apply();
    }

    /**
     * Cancels any earlier timeout first, so at most one is pending. After 20 s the whole
     * connection is torn down.
     */
    private static synchronized void startConnectTimeout() {
        cancelConnectTimeout();
        connectTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                DrHelper.addConnectLog("自动连接记录仪WiFi超时");
                DrHelper.addResultLog("请确定手机处于记录仪WiFi信号范围内（或需要重启记录仪）");
                disConnect();
            }
        };
        handler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT);
    }

    /**
     * Replaces any earlier pending disconnect, so only the latest delay counts.
     */
    private static synchronized void startDelayDisConnect(long delayMillis) {
        stopDelayDisConnect();
        LogUtils.d(TAG, "startDelayDisConnect");
        delayDisConnectRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startDelayDisConnect timeout, Now disconnect");
                disConnect();
            }
        };
        handler.postDelayed(delayDisConnectRunnable, delayMillis);
    }

    private static void startSocketListener() {
        if (socketListener == null) {
            socketListener = new SocketListener();
            socketListener.startListener();
        }
    }

    /**
     * Both connect and disconnect events go to the same handler, which checks the current state;
     * WiFi being switched off disconnects at once, and WiFi being switched on is only logged.
     */
    private static void startWifiMonitor() {
        wifiMonitor = WifiStateMonitor.create();
        wifiMonitor.addListener(new WifiStateMonitor.Listener() {
            @Override
            public void onWiFiConnected() {
                LogUtils.d(TAG, "onWiFiConnected");
                DeviceKit.onWifiStateChanged();
            }

            @Override
            public void onWiFiDisable() {
                LogUtils.d(TAG, "onWiFiDisable");
                DeviceKit.disConnect();
            }

            @Override
            public void onWiFiDisconnected() {
                LogUtils.d(TAG, "onWiFiDisconnected");
                DeviceKit.onWifiStateChanged();
            }

            @Override
            public void onWiFiEnable() {
                LogUtils.d(TAG, "onWifiEnable");
            }
        });
        wifiMonitor.start();
    }

    /**
     * Clearing the field, not just the callback, is what makes isConnectTimeoutPending() false
     * again.
     */
    private static synchronized void cancelConnectTimeout() {
        if (connectTimeoutRunnable != null) {
            handler.removeCallbacks(connectTimeoutRunnable);
            connectTimeoutRunnable = null;
        }
    }

    private static synchronized void stopDelayDisConnect() {
        if (delayDisConnectRunnable != null) {
            LogUtils.d(TAG, "stopDelayDisConnect");
            handler.removeCallbacks(delayDisConnectRunnable);
            delayDisConnectRunnable = null;
        }
    }

    private static void stopSocketListener() {
        if (socketListener != null) {
            socketListener.stopListener();
            socketListener = null;
        }
    }

    private static void stopWifiMonitor() {
        if (wifiMonitor != null) {
            wifiMonitor.stop();
            wifiMonitor = null;
        }
    }

    /**
     * Asks the device for the allowed values of one parameter and registers them as both the ids
     * and the display texts of a settings item; args are key/value pairs for buildParamMap().
     */
    private static void putCamParamItem(DynamicConfig dynamicConfig, String type, String text, String... args) {
        List<String> temp = fetchCamParamCapability(args);
        dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(type, text, temp, temp));
    }
    private static void putCommParamItem(DynamicConfig dynamicConfig, String type, String text, String... args) {
        List<String> temp = fetchCommParamCapability(args);
        dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(type, text, temp, temp));
    }

    /**
     * Target of the network-lock callback in resolveDeviceIp().
     */
    public static void connectDevice() {
        connectInBackground();
    }

    public static void ensureSocketListenerPublic() {
        startSocketListener();
    }

    /**
     * Returns its argument so it can be used inline.
     */
    public static int setCamCount(int count) {
        camCount = count;
        return count;
    }

    /**
     * The state is set to CONNECTING first, because disConnect() only moves to DISCONNECTED from
     * CONNECTING or CONNECTED. The monitor is started before the check so WiFi events from a
     * saved-network switch are seen.
     */
    public static void connect() {
        setState(DrHelper.State.CONNECTING);
        startWifiMonitor();
        checkWifiAndConnect();
    }

    /**
     * Only the exact value "1" shows the lines; null or anything else hides them.
     */
    public static boolean crossLines() {
        return crossLines != null && crossLines.equals("1");
    }

    public static void onCheckApiSucceeded() {
        handleConnectSucceeded();
    }

    /**
     * Undoes every connection step: unlocks and unbinds the network, stops the heartbeat,
     * listener, monitor and timers, unregisters from the device and, in advance-connect mode,
     * disables the saved network.
     */
    public static void disConnect() {
        DrHelper.addConnectLog("断开连接");
        WiFiUtils.getInstance().unLockWiFiNetwork("disConnect");
        DrHelper.get().stopHeartBeat();
        stopSocketListener();
        // The exception is thrown and caught at once only to print the caller's stack; the rest of
        // the teardown sits in the catch block and runs every time.
        Exception exception = new RuntimeException("disConnect trace");
        try {
            throw exception;
        } catch (Exception e) {
            e.printStackTrace();
            stopWifiMonitor();
            cancelConnectTimeout();
            stopDelayDisConnect();
            DeviceApi.unregisterClient(ApiCallback.async());
            disableSavedWifi();
            // Idle or already-disconnected states are left alone, so repeated calls don't post
            // DISCONNECTED again.
            if (isConnected() || isConnecting()) {
                setState(DrHelper.State.DISCONNECTED);
            }
            WiFiUtils.getInstance().unBindWifiNetwork("disConnect");
        }
    }

    public static void onCheckApiFailed() {
        handleConnectFailed();
    }

    /**
     * The worker passes null when it ends, so the next connect can start a new one.
     */
    public static Thread setWorkThread(Thread thread) {
        workThread = thread;
        return thread;
    }

    public static void onWifiStateChanged() {
        handleWifiConnectivityChanged();
    }

    /**
     * Issues one synchronous device request per value and per capability list, so it blocks for
     * the whole round trip and runs on the worker thread. Camera parameters are keyed by the
     * current workMode plus a type, which is why the worker sets workMode before calling this.
     * Common parameters need only a type. Some values, such as soundIndicator and watermark, get
     * no selectable item.
     */
    public static void getAllSettings() {
        // Filled aside and published at the end, so a screen refreshing meanwhile reads a whole set.
        AllSettingsResponse settings = new AllSettingsResponse();
        settings.videoRes = fetchCamParam("workmode", workMode, "type", "MEDIAMODE");
        putCamParamItem(settings.dynamicConfig, "MEDIAMODE", "video_resolution", "workmode", workMode, "type", "MEDIAMODE");

        settings.videoCodec = fetchCamParam("workmode", workMode, "type", "ENC_PAYLOAD_TYPE");
        putCamParamItem(settings.dynamicConfig, "ENC_PAYLOAD_TYPE", "video_codec", "workmode", workMode, "type", "ENC_PAYLOAD_TYPE");

        settings.soundIndicator = fetchCommParamByType("type", "AUDIO");

        settings.loopingVideo = fetchCamParam("workmode", workMode, "type", "REC_SPLIT_TIME");
        putCamParamItem(settings.dynamicConfig, "REC_SPLIT_TIME", "looping_video", "workmode", workMode, "type", "REC_SPLIT_TIME");

        settings.screenOff = fetchCommParamByType("type", "SCREEN_DORMANT");
        putCommParamItem(settings.dynamicConfig, "SCREEN_DORMANT", "screen_off",  "type", "SCREEN_DORMANT");

        settings.gSensor = fetchCommParamByType("type", "GSR_SENSITIVITY");
        putCommParamItem(settings.dynamicConfig, "GSR_SENSITIVITY", "gsensor", "type", "GSR_SENSITIVITY");

        settings.timeLapse = fetchCamParam("workmode", workMode, "type", "REC_TYPE");
        putCamParamItem(settings.dynamicConfig, "REC_TYPE", "timeLapse", "workmode", workMode, "type", "REC_TYPE");

        // fetchCommParam() sends the same request as fetchCommParamByType().
        settings.lapseInterval = fetchCommParam("type", "LOW_FPS_REC");
        putCommParamItem(settings.dynamicConfig, "LOW_FPS_REC", "lowFpsRec", "type", "LOW_FPS_REC");

        settings.lowPowerProtect = fetchCommParamByType("type", "LOW_POWER_PROTECT");
        putCommParamItem(settings.dynamicConfig, "LOW_POWER_PROTECT", "low_power_protect", "type", "LOW_POWER_PROTECT");

        settings.moviePark = fetchCommParamByType("type", "GSR_PARKING");
        putCommParamItem(settings.dynamicConfig, "GSR_PARKING", "movie_park", "type", "GSR_PARKING");

        settings.watermark = fetchCamParam("workmode", workMode, "type", "OSD");

        settings.antiFlicker = fetchCamParam("workmode", workMode, "type", "ANTIFLICKER");
        putCamParamItem(settings.dynamicConfig, "ANTIFLICKER", "antiFlicker", "workmode", workMode, "type", "ANTIFLICKER");

        settings.soundVolume = fetchCommParamByType("type", "VOLUME");
        putCommParamItem(settings.dynamicConfig, "VOLUME", "sound_volume", "type", "VOLUME");

        settings.bootSound = fetchCommParamByType("type", "BOOTSOUND");
        putCommParamItem(settings.dynamicConfig, "BOOTSOUND", "bootSound", "type", "BOOTSOUND");

        settings.speech = fetchCommParamByType("type", "SPEECH");
        putCommParamItem(settings.dynamicConfig, "SPEECH", "speech", "type", "SPEECH");

        settings.flip = fetchCamParam("workmode", workMode, "type", "FLIP");
        putCamParamItem(settings.dynamicConfig, "FLIP", "flip", "workmode", workMode, "type", "FLIP");

        settings.mirror = fetchCamParam("workmode", workMode, "type", "MIRROR");
        putCamParamItem(settings.dynamicConfig, "MIRROR", "mirror", "workmode", workMode, "type", "MIRROR");
        // The cross-line flag comes from local preferences, not from the device.
        loadCrossLines();

        DeviceKit.settings = settings;
        // Set only after the new settings are published, so a reader that sees DONE also sees
        // them.
        fetchAllSettingStatus = DrHelper.SettingsStatus.SETTINGS_STATUS_DONE;
        LogUtils.d("workMode=" + workMode, "设置项值:", GsonUtils.toJson(settings));
    }

    public static String getHttpPrefix() {
        return "http://" + deviceIP;
    }

    /**
     * HTTP live stream on port 8192 of the device address.
     */
    public static String getLiveHttpUrl() {
        return "http://" + deviceIP + ":8192";
    }

    /**
     * RTSP on its default port, path /livestream/1.
     */
    public static String getLiveRtspUrl() {
        return "rtsp://" + deviceIP + "/livestream/1";
    }

    public static String getLiveStreamURL() {
        // The stored stream choice decides the URL; RTSP when nothing is stored.
        return isRTSPStream()? getLiveRtspUrl():getLiveHttpUrl();
    }

    /**
     * Increments, then wraps by the array length: starting at index 0 the first call returns "1",
     * and from index 5 the next call wraps to 0 and returns "0".
     */
    public static String getNextCameraMode() {
        cameraModeIndex += 1;
        return CAMERA_MODES[cameraModeIndex = cameraModeIndex % CAMERA_MODES.length];
    }

    public static String getSetting(String key) {
        // Null until the first getAllSettings() finishes.
        return settings != null ? settings.settings.get(key) : null;
    }

    public static synchronized DrHelper.State getState() {
        return state;
    }

    public static void hideCrossLines() {
        // Updates the field and the stored preference in one step.
        saveCrossLines(crossLines = "0");
    }

    /**
     * Synchronized together with the workThread check, so two callers cannot both start a worker.
     */
    private static synchronized void connectInBackground() {
        if (workThread != null) {
            return;
        }
        DrHelper.addConnectLog("开始连接设备");
        workThread = new Thread() {
            public void run() {
                // Registration decides the whole outcome; the later requests are not checked
                // before their fields are read.
                DeviceResponse res = DeviceApi.registerClient(ApiCallback.sync());
                DrHelper.addConnectLog("检查指令执行状态："+res.status);
                if (res.isOK()) {
                    DrHelper.addConnectLog("检查指令执行成功");
                    DeviceKit.ensureSocketListenerPublic();
                    WorkStateResponse res1 = DeviceApi.getWorkState(ApiCallback.sync(WorkStateResponse.class));
                    // Only the exact string "true" counts as recording.
                    recordStatus = "true".equals(res1.running) ? 1 : 0;
                    workMode = res1.workMode;
                    DeviceAttrResponse res2 = DeviceApi.getDeviceAttr(ApiCallback.sync(DeviceAttrResponse.class));
                    fwVersion = res2.softVersion;
                    wifiSSID = WiFiUtils.getInstance().getSafeSSID();
                    WiFiInfoResponse res2s = DeviceApi.getWiFiInfo(ApiCallback.sync(WiFiInfoResponse.class));
                    //本机SSID为空时使用记录仪返回的SSID
                    wifiSSID = TextUtils.isEmpty(wifiSSID) ? res2s.wifissid : wifiSSID;
                    wifiPWD = res2s.wifikey;
                    // An empty key is taken to mean the device WiFi has no password.
                    disablePWD = TextUtils.isEmpty(wifiPWD);
                    CamNumResponse res3 = DeviceApi.getCamNum(ApiCallback.sync(CamNumResponse.class));
                    DeviceKit.setCamCount(StorageUtil.safeParseInt(res3.camNum));
                    PreviewCamIdResponse res4 = DeviceApi.getPreviewCamId(ApiCallback.sync(PreviewCamIdResponse.class));
                    // The channel query needs the preview camera id, so it runs only if that id
                    // was read. On failure, camId and camChnl keep whatever they held before.
                    if (res4.isOK()) {
                        camId = res4.previewCamId;
                        CamChnlResponse res5 = DeviceApi.getCamChnl(DeviceKit.camId, ApiCallback.sync(CamChnlResponse.class));
                        if (res5.isOK()) {
                            DeviceKit.camChnl = res5.camChnl;
                        }
                    }
                    ParamCapabilityResponse res6 = DeviceApi.getDirCapability(ApiCallback.sync(ParamCapabilityResponse.class));
                    if (res6.isOK()) {
                        capabilities = res6.capability;
                    }
                    // The result is ignored; a failed time sync does not stop the connect.
                    DeviceApi.setDeviceTime(ApiCallback.sync());
                    getAllSettings();
                    handleConnectSucceeded();
                } else {
                    handleConnectFailed();
                }
                // Runs on both outcomes and releases the single-worker guard.
                setWorkThread(null);
            }
        };
        workThread.start();
    }

    public static void init() {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread.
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

    public static boolean isMovieMode() {
        return MODE_MOVIE.equals(workMode);
    }

    public static boolean isMultiCam() {
        // True only for two or more cameras; the initial -1 counts as single.
        return camCount > 1 ? true : false;
    }

    public static boolean isPhotoMode() {
        return MODE_PHOTO.equals(workMode);
    }

    public static boolean isPlaybackMode() {
        return MODE_PLAYBACK.equals(workMode);
    }

    public static boolean isRTSPStream() {
        // Read from the preferences file named by the current plugin code; defaults to RTSP.
        return ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE).getBoolean(KEY_RTSP_STREAM, true);
    }

    public static boolean isRecording() {
        // Only 1 means recording.
        return recordStatus == 1 ? true : false;
    }

    public static boolean isSDReady() {
        // Only "1" counts as ready; null is not ready.
        return "1".equals(sdcardStatus);
    }

    /**
     * Tries the stored transport first, then the other, and saves whichever answered. For example,
     * with RTSP stored, a refused port 554 and a reachable HTTP stream store false and return
     * true. If neither answers, it returns false and leaves the preference untouched. Each probe
     * can block for several seconds.
     */
    private static boolean detectStreamMode() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences(DRApplication.code(), Context.MODE_PRIVATE);
        boolean rtspStream;
        if (sp.getBoolean(KEY_RTSP_STREAM, true)) {
            if (canReachRtsp()) {
                rtspStream = true;
            } else if (canReachHttp()) {
                rtspStream = false;
            } else {
                return false;
            }
        } else {
            if (canReachHttp()) {
                rtspStream = false;
            } else if (canReachRtsp()) {
                rtspStream = true;
            } else {
                return false;
            }
        }
        sp.edit().putBoolean(KEY_RTSP_STREAM, rtspStream).apply();
        return true;
    }

    private static void checkWifiAndConnect() {
        // Starts a fresh connect log for this attempt.
        DrHelper.newConnectLog();
        DrHelper.addConnectLog("开始检查WiFi连接");
        // A WiFi that is already connected is assumed to be the device network; the gateway check
        // only warns otherwise.
        if (WiFiUtils.getInstance().isWifiConnected()) {
            DrHelper.addConnectLog("WiFi已连接");
            resolveDeviceIp();
        } else {
            DrHelper.addConnectLog("WiFi未连接");
            connectSavedWifi();
        }
    }

    /**
     * Switches the phone to the last network that led to a successful connect. Success is not
     * decided here: the monitor reports the new network, and handleWifiConnectivityChanged()
     * continues if the timeout is still pending.
     */
    private static void connectSavedWifi() {
        DrHelper.addConnectLog("连接已经保存的WiFi");
        DrHelper.isAdvanceConnect();
        LogUtils.d(TAG, "connectSavedWifi");
        cancelConnectTimeout();
        // Ids above 0 are usable; loadNetworkId() returns -1 for a missing or removed network.
        if ((savedNetworkId = loadNetworkId()) > 0) {
            DrHelper.addConnectLog("已保存的WiFi名称："+WiFiUtils.getInstance().getSSID(savedNetworkId));
            WiFiUtils.getInstance().disconnect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is started before enabling the network, so the later connected event
            // finds it pending and counts the connect as started here.
            startConnectTimeout();
            if(WiFiUtils.getInstance().enableWifi(savedNetworkId)){
                DrHelper.addConnectLog("正在尝试连接已保存的记录仪WiFi");
            }else{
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
     * Returns the stored id only if the system still knows that network; otherwise the stored
     * value is reset to -1 so later calls skip the lookup.
     */
    public static int loadNetworkId() {
        int networkId = ContextForever.get().getSharedPreferences("SP_NETWORK", Context.MODE_PRIVATE).getInt("SP_NETWORK_ID", -1);
        if (WiFiUtils.getInstance().isNetworkIdExists(networkId)) {
            return networkId;
        }
        saveNetworkId(-1);
        return -1;
    }

    /**
     * Acts only in advance-connect mode. It drops the current WiFi and disables the saved device
     * network; if disabling fails, a local broadcast reports it.
     */
    private static void disableSavedWifi() {
        if (!DrHelper.isAdvanceConnect()) {
            LogUtils.d(TAG, "disableSavedWifi: Not Advacne connect, stop now");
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
     * Each fetch helper sends one synchronous request with the key/value pairs as parameters and
     * returns one field of the response.
     */
    private static List<String> fetchCamParamCapability(String... keyValues) {
        ParamCapabilityResponse res = DeviceApi.getCamParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), buildParamMap(keyValues));
        return res.capability;
    }

    private static List<String> fetchCommParamCapability(String... keyValues) {
        ParamCapabilityResponse res = DeviceApi.getCommParamCapability(ApiCallback.sync(ParamCapabilityResponse.class), buildParamMap(keyValues));
        return res.capability;
    }

    private static String fetchCommParam(String... keyValues) {
        ParamResponse res = DeviceApi.getCommParam(ApiCallback.sync(ParamResponse.class), buildParamMap(keyValues));
        return res.value;
    }

    private static String currentTimeText() {
        return timeFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Pairs up alternating keys and values. For example, ("workmode","NORM_REC","type","FLIP")
     * gives {workmode=NORM_REC, type=FLIP}. An odd count gives an empty map, not a partial one.
     */
    private static HashMap<String, String> buildParamMap(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        if (keyValues.length % 2 != 1) {
            for (int i = 0; i < keyValues.length; i += 2) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private static String fetchCamParam(String... keyValues) {
        ParamResponse res = DeviceApi.getCamParam(ApiCallback.sync(ParamResponse.class), buildParamMap(keyValues));
        return res.value;
    }

    private static String fetchCommParamByType(String... keyValues) {
        ParamResponse res = DeviceApi.getCommParam(ApiCallback.sync(ParamResponse.class), buildParamMap(keyValues));
        return res.value;
    }

    /**
     * Stored per plugin code, in the same file that loadCrossLines() reads; null leaves the stored
     * value unchanged.
     */
    public static void saveCrossLines(String value) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("local_setting_" + DRApplication.code(), Context.MODE_PRIVATE);
        if (value != null) {
            sp.edit().putString("cross_line", value).apply();
        }
    }

    public static void saveSsidAndPwdToSync() {
        // Passes whatever the worker last read, which is null if no connect has finished.
        DrHelper.saveDVRWifiInfo(DRApplication.code(), wifiSSID, wifiPWD);
    }

    public static void setSetting(String key, String val) {
        // Changes only the in-memory copy and does nothing before settings are loaded.
        if (settings != null) {
            settings.settings.put(key, val);
        }
    }

    public static void switchDevice() {
    }

    public static synchronized void setState(String name) {
        // The name must match an enum constant exactly, or valueOf throws
        // IllegalArgumentException.
        setState(DrHelper.State.valueOf(name));
    }

    private static String currentDateText() {
        // Local date with a trailing newline.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + "\n";
    }

    private static synchronized boolean isConnectTimeoutPending() {
        return connectTimeoutRunnable != null;
    }

    /**
     * Any HTTP response, including an error code, counts as reachable; only an IOException, such
     * as a timeout after 5 s, makes it false.
     */
    private static boolean canReachHttp() {
        try {
            URL url = new URL(getLiveHttpUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.getResponseCode();
            urlConnection.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean canReachRtsp() {
        try {
            Socket socket = new Socket();
            // A plain TCP connect to the standard RTSP port within 5 s; no RTSP request is sent.
            socket.connect(new InetSocketAddress(deviceIP, 554), 5000);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void loadCrossLines() {
        // Defaults to "1", so the lines show until hidden.
        crossLines = ContextForever.get().getSharedPreferences("local_setting_" + DRApplication.code(), Context.MODE_PRIVATE).getString("cross_line", "1");
    }

    private static void handleConnectFailed() {
        DrHelper.addConnectLog("连接设备失败");
        LogUtils.d(TAG, "onCheckAPIFailed");
        disConnect();
    }

    /**
     * The network id is saved before the state goes to CONNECTED, so a WiFi event arriving right
     * after compares against the new id. The heartbeat starts only after a successful connect and
     * is stopped in disConnect().
     */
    private static void handleConnectSucceeded() {
        DrHelper.addConnectLog("连接设备成功");
        LogUtils.d(TAG, "onCheckAPISucceeded");
        saveCurrentNetworkId();
        setState(DrHelper.State.CONNECTED);
        DrHelper.get().startHeartBeat();

        boolean enableNetBridge = ContextForever.get().getSharedPreferences("net_bridge_com.dc.app.dr.hisilicon", Context.MODE_PRIVATE).getBoolean("enable_net_bridge", false);
        if (enableNetBridge) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }

    public static boolean isRecording(int status) {
        // Stores the status first, then reports it, so callers can set and test in one call.
        recordStatus = status;
        return isRecording();
    }

    public static synchronized void setState(DrHelper.State newState) {
        LogUtils.d(TAG, "setState:" + newState);
        DeviceKit.state = newState;
        // Posts on every call, even when the state is unchanged.
        DrHelper.postStatus(newState);
    }
}
