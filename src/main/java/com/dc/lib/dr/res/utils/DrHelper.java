/*
 * Static hub through which a recorder plugin shares connection state and per-device behaviour with
 * the host app. A plugin registers its DrCallback with init, and get returns it. When none is
 * registered, get returns a default whose methods succeed, fail or do nothing at once. postStatus
 * records the connected device code, stores it and broadcasts the new State locally, and listeners
 * read it back with parseState. The class also builds two text logs of a connection attempt and
 * stores the Wi-Fi name and password last used per device code.
 */
package com.dc.lib.dr.res.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.util.WiFiUtils;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.map.PoiParserMOVx1;
import com.dc.lib.dr.res.medialist.map.PoiParserMP4x1;
import com.dc.lib.dr.res.medialist.map.PoiParserMP4x2;
import com.dc.lib.dr.res.medialist.map.PoiParserMP4x3;
import com.dc.lib.dr.res.medialist.map.PoiParserTSx1;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.ijkplayer.CustomConfig;

import java.util.List;

public class DrHelper {
    /**
     * Action, preference-file and key names used both for the broadcasts and preferences written
     * here and by code that reads them.
     */
    public static final String ACTION_DR_NOTIFY = "com.dc.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY";
    public static final String STATE_CHANGED = "com.dc.lib.dr.res.utils.DrHelper.STATE_CHANGED";
    public static final String SP_NETWORK = "SP_NETWORK";
    public static final String SP_NETWORK_ID = "SP_NETWORK_ID";
    public static final String SP_LAST_DVR_IP = "SP_LAST_DVR_IP";
    public static final String ACTION_DR_EXITING = "com.dc.lib.dr.res.utils.DrHelper.ACTION_DR_EXITING";
    public static final String ACTION_SWITCH_DEVICE = "com.dc.lib.dr.res.utils.DrHelper.ACTION_SWITCH_DEVICE";
    public static final String ACTION_DISCONNECT="com.dc.lib.dr.res.utils.DrHelper.ACTION_DISCONNECT";
    private static final String TAG = "DrHelper";
    private static final String NEWLINE = "\n";
    /**
     * Connection log built by addConnectLog and restarted by newConnectLog; getConnectLog returns
     * it as one string.
     */
    public static StringBuffer logs=new StringBuffer();
    /**
     * Result lines, each prefixed with ">>", held apart from logs and returned by getResultLog.
     */
    public static StringBuffer resultLogs=new StringBuffer();
    public static final String LOCAL_MODE="local_mode";
    /**
     * GOTO video
     */
    public static final int GOTO_VIDEO = 0;

    /**
     * GOTO Photo
     */
    public static final int GOTO_PHOTO = 1;

    /**
     * 标识需要跳转的页面，值为 GOTO_VIDEO 或 GOTO_PHOTO
     */
    public static final String GOTO_PAGE = "goto_page";
    /**
     * Code of the connected device, or null when none is connected; isDVRConnected tests it and
     * setConnectedDVR writes it.
     */
    private static String connectedDvr;
    /**
     * Plugin-supplied callback, null until init and again after release.
     */
    private static DrCallback callback;

    /**
     * Each entry is the log time, the message and a newline, so one call adds exactly one line.
     */
    public static void addConnectLog(String msg){
        logs.append(TimaUtil.getLogTime());
        logs.append(msg);
        logs.append(NEWLINE);
    }
    /**
     * Adds four lines: the phone's current Wi-Fi name, its own IP and the gateway IP, followed by
     * the plugin's default IP for comparison.
     */
    public static void addPrepareLog(String defaultIP){
        addConnectLog("准备连接设备");
        addConnectLog("WiFi名称："+WiFiUtils.getInstance().getSSID());
        addConnectLog("手机IP："+WiFiUtils.getInstance().getWifiIP());
        addConnectLog("网关IP："+WiFiUtils.getInstance().getWiFiGateway());
        addConnectLog("此插件默认IP："+defaultIP);
    }
    public static void addResultLog(String msg){
        resultLogs.append(">>");
        resultLogs.append(msg);
        resultLogs.append(NEWLINE);
    }
    /**
     * setLength(0) empties both buffers in place rather than replacing them, so any code holding
     * references sees them cleared.
     */
    public static synchronized void cleanConnectLog(){
        logs.setLength(0);
        resultLogs.setLength(0);
    }

    public static synchronized DrCallback get() {
        // Never returns null. Without a registered callback, each call builds a new anonymous
        // DrCallback, so state set on it, such as setPlaying or setFromStorage, is lost on the
        // next get.
        return callback == null ? new DrCallback() {} : callback;
    }
    public static String getConnectLog(){
        return logs.toString();
    }
    public static synchronized String getConnectedDVR() {
        return connectedDvr;
    }
    public static String getResultLog(){
        return resultLogs.toString();
    }
    /**
     * Reads the network id saved under SP_NETWORK_ID and passes -1 when none was saved, then asks
     * WiFiUtils whether that id is still configured.
     */
    public static boolean hasSavedNetwork(){
        SharedPreferences sp= ContextForever.get().getSharedPreferences(SP_NETWORK,Context.MODE_PRIVATE);
        int networkId=sp.getInt(SP_NETWORK_ID,-1);
        return WiFiUtils.getInstance().isNetworkIdExists(networkId);
    }
    public static synchronized void init(DrCallback callback) {
        DrHelper.callback = callback;
    }

    /**
     * Flag written by setAdvanceConnect; false until it has been set.
     */
    public static boolean isAdvanceConnect() {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("connect_wifi_advacne", Context.MODE_PRIVATE);
        return sp.getBoolean("advance", false);
    }

    /**
     * True after a CONNECTED post, or any non-null setConnectedDVR call, until a DISCONNECTED post
     * clears it.
     */
    public static synchronized boolean isDVRConnected() {
        return connectedDvr != null;
    }

    public static synchronized boolean isDrAttached() {
        return callback != null;
    }

    /**
     * Starts a new attempt. It clears both logs, then writes a header of date, plugin code, device
     * info, connect mode and whether Wi-Fi is the active network. Only the last line goes through
     * addConnectLog and carries a timestamp.
     */
    public static void newConnectLog() {
        cleanConnectLog();
        logs.append(TimaUtil.getLogDate());
        logs.append("插件编码：" + DRApplication.code() + NEWLINE);
        logs.append(TimaUtil.getLogdeviceInfo() + NEWLINE);
        logs.append("连接模式："+(isAdvanceConnect() ? "高级连接" : "普通连接"));
        logs.append(NEWLINE);
        addConnectLog("WiFi是首选网络："+(WiFiUtils.getInstance().isWifiNetworkActive()?"是":"否"));
    }

    /**
     * Reads the "state" extra written by wrapState. A missing extra makes valueOf throw
     * NullPointerException and an unknown name throws IllegalArgumentException; both cases yield
     * null, so callers must check for it.
     */
    public static DrHelper.State parseState(Intent intent) {
        DrHelper.State state;
        try {
            state = DrHelper.State.valueOf(intent.getStringExtra("state"));
        } catch (Exception e) {
            state = null;
        }
        return state;
    }


    public static synchronized void release() {
        callback = null;
    }

    /**
     * 保存插件在线的wifi信息
     */
    public static synchronized void saveDVRWifiInfo(String code, String wifiNameToConnect, String wifiPwdToConnect) {
        // Always sends the change broadcast when the stored value differs.
        saveDVRWifiInfo(code, wifiNameToConnect, wifiPwdToConnect, true);
    }

    public static void setAdvanceConnect(boolean advance) {
        SharedPreferences sp = ContextForever.get().getSharedPreferences("connect_wifi_advacne", Context.MODE_PRIVATE);
        // apply writes asynchronously, unlike the synchronous commit used by CommonKVCache.
        sp.edit().putBoolean("advance", advance).apply();
    }

    /**
     * Updates the in-memory code and stores it under "dvr_connected" in the shared SPUtils store.
     */
    public static synchronized void setConnectedDVR(String connectedDvr) {
        DrHelper.connectedDvr = connectedDvr;
        SPUtils.getInstance().put("dvr_connected",connectedDvr);
    }

    /**
     * Only DISCONNECTED and CONNECTED change stored state; every state is then broadcast as
     * STATE_CHANGED. A null state throws at the switch.
     */
    public static void postStatus(State state){
        switch (state){
            case DISCONNECTED:
                setConnectedDVR(null);
                break;
            case CONNECTED:
                // The connected code is the running plugin's own code taken from DRApplication.
                setConnectedDVR(DRApplication.code());
                // Read by SignInManager: a plugin whose recorder has connected signs that in too.
                SPUtils.getInstance("SP_CONNECTED_DR").put(get().appID(), true);
                // The main screen's record-score check listens for this.
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.dc.heijian.ACTION_DR_CONNECTED_BROADCAST"));
                break;
        }
        // Sent after setConnectedDVR has run, so receivers that call isDVRConnected see the new
        // value.
        LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(wrapState(state));
    }
    public static Intent wrapState(State state) {
        // Sends the enum by name in the "state" extra, the form parseState reads back.
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra("state", state.name());
        return intent;
    }

    /**
     * 保存插件在线的wifi信息
     */
    public synchronized static void saveDVRWifiInfo(String code, String wifiNameToConnect, String wifiPwdToConnect, boolean isNotify) {

        //为空串的处理
        if (null == wifiNameToConnect)
            wifiNameToConnect = "";
        // Nulls become empty strings, so a name "Cam" with a null password is saved as "Cam::"
        // plus the time, which still splits into three parts.
        if (null == wifiPwdToConnect)
            wifiPwdToConnect = "";

        // The comparison reads the entry stored for DRApplication.code(). A write happens only
        // when that entry is missing, does not split into three parts, or differs in name or
        // password.
        SharedPreferences sp = ContextForever.get().getSharedPreferences("dr_wifi", Context.MODE_PRIVATE);
        boolean isChange = false;
        String saved = sp.getString(DRApplication.code(), null);
        if (!TextUtils.isEmpty(saved)) {
            // A name or password containing ':' adds parts; for example "A:B" with password "p"
            // splits into four, so it counts as changed on every call.
            String[] arr = saved.split(":");
            if (arr.length != 3)
                isChange = true;
            else if (!arr[0].equals(wifiNameToConnect))
                isChange = true;
            else if (!arr[1].equals(wifiPwdToConnect))
                isChange = true;
        } else
            isChange = true;

        if (isChange) {
            // For example, name "Cam" and password "1234" store "Cam:1234:" followed by the
            // current millis. The timestamp part is never compared.
            String saveStr = wifiNameToConnect + ":" + wifiPwdToConnect + ":" + System.currentTimeMillis();
            // apply stores the entry asynchronously; the broadcast that follows is sent only when
            // isNotify is true.
            sp.edit().putString(code, saveStr).apply();
            //发送广播，通知wifi信息已变化
            if (isNotify)
                LocalBroadcastManager.getInstance(ContextForever.get()).sendBroadcast(new Intent("com.dc.heijian.ACTION_DR_WIFI_CHANGED"));
        }
    }

    /**
     * Values carried in STATE_CHANGED broadcasts; postStatus gives only CONNECTED and DISCONNECTED
     * side effects.
     */
    public enum State {IDLE, CONNECTING, CONNECTED, CONNECT_FAILED, DISCONNECTING, DISCONNECTED, REJECTED_BY_TIMA, WIFI_FAIL_JUMP_TO_WIFI_SETTINGS}

    /**
     * Result handler for device commands. Both onSuccess and onFailure end in done, which runs on
     * the activity's UI thread when one was given and on the caller's thread otherwise.
     */
    public abstract static class CommandCallback {
        private Activity activity;

        public CommandCallback() {

        }

        public void before() {/**/}

        public void after() {/**/}

        public CommandCallback(Activity activity) {
            this.activity = activity;
        }

        public void done() {/**/}

        /**
         * The failure message is not passed on to done, so a subclass that needs it must override
         * onFailure itself.
         */
        public void onFailure(final String msg) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            } else {
                done();
            }
        }

        public void onSuccess() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            } else {
                done();
            }
        }
    }

    /**
     * Per-plugin behaviour with defaults. Notify, open and mode-switch commands succeed at once.
     * Record, photo, camera and auto-download commands fail with a null message, and storage
     * switching fails with "Not support". It also holds media-list flags that the UI sets and
     * reads.
     */
    public abstract static class DrCallback {


        /**
         * Storage last chosen for the media list; null until setFromStorage is called.
         */
        private Integer fromStorage = null;

        //===================================================
        private boolean inMediaList;
        private boolean playing = false;
        private boolean canceled = false;

        /**
         * postStatus uses this id as the key it sets to true in "SP_CONNECTED_DR" on connect.
         */
        public String appID() {return "";}

        public void startDeviceList(Activity context) {
        }

        /**
         * 启动本地媒体列表。
         */
        public void startLocalMediaList(Context context) {/**/}

        /**
         * 启动媒体列表的照片浏览页。
         */
        public void startMediaListPhoto(Context context) {/**/}

        /**
         * 启动媒体列表的视频浏览页。
         */
        public void startMediaListVideo(Context context) {/**/}

        /**
         * 启动插件设置。
         */
        public void startSetting(Activity context) {/**/}

        public void startDr4G(Activity context) {
            Log.d(TAG, "startDr4G...");
        }

        public SettingsStatus fetchAllSettingStatus() {
            return SettingsStatus.SETTINGS_STATUS_ERROR;
        }

        /**
         * These defaults call onSuccess right away, which runs done on the UI thread when the
         * callback has an activity.
         */
        public void notifyDVRAppEnter(CommandCallback callback) {callback.onSuccess();}

        public void notifyDvrAppExit(CommandCallback callback) {callback.onSuccess();}

        public void notifyDVRAppEnterPlayList(CommandCallback callback) {callback.onSuccess();}

        public void notifyDVRAppExitPlayList(CommandCallback callback) {callback.onSuccess();}

        public void notifyDVRAppEnterPlaying(CommandCallback callback) {callback.onSuccess();}

        public void notifyDVRAppExitPlaying(CommandCallback callback) {callback.onSuccess();}

        public void doOpenDrMediaList(CommandCallback callback) {callback.onSuccess();}

        public void doOpenDrSettings(CommandCallback callback) {callback.onSuccess();}

        public void switchModePlayback(CommandCallback callback) {callback.onSuccess();}

        public void switchModeMovie(CommandCallback callback) {callback.onSuccess();}

        public void switchModePhoto(CommandCallback callback) {callback.onSuccess();}

        /**
         * Unlike the null-message failures below, this default passes the text "Not support".
         */
        public void switchStorage(int currentState, CommandCallback callback) {callback.onFailure("Not support");}

        public void takePhoto(CommandCallback callback) {callback.onFailure(null);}

        public void startEventRecord(CommandCallback callback) {callback.onFailure(null);}

        public void startRecord(CommandCallback callback) {callback.onFailure(null);}

        public void stopRecord(CommandCallback callback) {callback.onFailure(null);}

        public void switchCamera(CommandCallback callback) {callback.onFailure(null);}

        public void prepareAutoDownload(CommandCallback callback) {callback.onFailure(null);}

        public void connect() {/**/}

        public void disConnect() {/**/}

        public void release() {/**/}

        /**
         * Decides from DRApplication.icChip. Only "AI8X" and "AIFF" count, and an empty or null
         * code gives false. getMediaListThread relies on this answer.
         */
        public boolean isMstar() {
            String chip = DRApplication.icChip();

            if (!TextUtils.isEmpty(chip)) {
                switch (chip) {
                    case "AI8X":
                    case "AIFF":
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Same scheme with "NT9X" and "NTFF"; parseVideoFile uses the answer to choose its parser
         * order.
         */
        public boolean isNovatek() {
            String chip = DRApplication.icChip();
            LogUtils.d("判断是否联咏",chip);
            if (!TextUtils.isEmpty(chip)) {
                switch (chip) {
                    case "NT9X":
                    case "NTFF":
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }


        public String getLiveStreamURL() {
            return "";
        }

        public String deviceIP() {
            return "127.0.0.1";
        }

        public void hackDVR(){
        }



        //=============================playlist=====================

        public void setInMediaList(boolean val) {
            inMediaList = val;
        }

        public boolean isInMediaList() {
            return inMediaList;
        }

        public void setPlaying(boolean val) {
            playing = val;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setLoadCancel(boolean val) {
            canceled = val;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public Integer getFromStorage() {
            return fromStorage;
        }

        public void setFromStorage(Integer val) {
            this.fromStorage = val;
        }

        public boolean enableMultiSelect() { return true;}

        public boolean enableHisiliconFileSize() { return false;}

        /**
         * The default body never calls the listener, so a caller waiting on it gets no callback.
         */
        public void loadRemoteFiles(int sdOrTf, LoadFilesActionListener listener) {/**/}

        public void loadEventVideos(LoadFilesActionListener listener) {
            // Event videos are unsupported by default; the listener is told at once with "Not
            // support!".
            listener.onActionFailed("Not support!");
        }

        /**
         * The paged variant drops camera, start and size and falls back to the two-argument
         * loader, passing type as the storage argument.
         */
        public void loadRemoteFiles(int type,int camera,int start,int size, LoadFilesActionListener listener) {
            loadRemoteFiles(type, listener);
        }

        public boolean switchStorage() {return false;}

        public boolean enableNetBridge() {return false;}

        public boolean enterMediaListCheck() {return false;}

        public boolean crossLines() {return false;}

        public void hideCrossLines() {/**/}

        public boolean enterSettingsCheck() {return false;}

        public String getElementKey(int itemId) { return null;}

        public void soundIndicator(String cmd) {
        }

        public boolean is4G() { return false;}

        public int mediaPageSize() { return 0;}

        //=============== playback ====================================
        public CustomConfig getMediaCodecConfig(String path) {return CustomConfig.defaultCommonConfig();}

        public CustomConfig getLiveConfig() {return CustomConfig.defaultLiveConfig();}

        public boolean pauseToPlayActivity() { return false;}

        public boolean playerSeekable(String path) { return true;}

        public void doEnterPlay(CommandCallback callback) {callback.onSuccess();}

        public void doExitPlay() {/**/}

        public boolean ignorePageLoadError() { return false;}

        public int deleteFile(String path, int currentMode) { return 0;}

        public int lockFile(String path) { return 0;}

        public int unlockFile(String path) { return 0;}

        /**
         * Returns a Boolean, so null is a third answer besides true and false and must be checked
         * before unboxing.
         */
        public Boolean isEvent() { return null;}

        /**
         * 解析视频文件中的GPS轨迹，依次尝试各解析器。
         */
        public List<Poi> parseVideoFile(String path) {
            // Returns the first non-null result. A path ending in "ts" in any case goes only to
            // the TS parser; Novatek chips try MP4x1 then MOVx1; others try MP4x3, MP4x1, then
            // MP4x2. Only the ending is checked, so "a.mts" also takes the TS path. The result is
            // null for an empty path or when every parser returns null.
            LogUtils.d("GPS测试", "文件路径:" + path);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            if (path.toLowerCase().endsWith("ts")) {
                return PoiParserTSx1.parseFile(path);
            }
            if (isNovatek()) {
                List<Poi> pois = PoiParserMP4x1.parseFile(path);
                if (pois != null) {
                    LogUtils.d("GPS测试", "PoiParserMP4x1解析");
                }
                if (pois == null) {
                    pois = PoiParserMOVx1.parseFile(path);
                    if (pois != null) {
                        LogUtils.d("GPS测试", "PoiParserMOVx1解析");
                    }
                }
                LogUtils.d("GPS测试", "是联咏", pois);
                return pois;
            }
            List<Poi> pois = PoiParserMP4x3.parseFile(path);
            if (pois != null) {
                LogUtils.d("GPS测试", "PoiParserMP4x3解析");
            }
            if (pois == null) {
                pois = PoiParserMP4x1.parseFile(path);
                if (pois != null) {
                    LogUtils.d("GPS测试", "PoiParserMP4x1解析");
                }
            }
            if (pois == null) {
                pois = PoiParserMP4x2.parseMP4File(path);
                if (pois != null) {
                    LogUtils.d("GPS测试", "PoiParserMP4x2解析");
                }
            }
            LogUtils.d("GPS测试", "不是联咏", pois);
            return pois;
        }

        public void startHeartBeat() {/**/}

        public void stopHeartBeat() {/**/}

        public void previewDelay() {/**/}

        public void recordDelay() {/**/}

        public boolean isConnecting() { return false;}

        public boolean isDisconnecting() { return false;}

        public boolean isDisconnected() { return false;}

        public boolean isConnected() { return false;}

        public boolean isRecording() { return false;}

        public boolean isRecording(int model) { return false;}

        public boolean showCameraId() { return true;}

        public boolean isMultiCam() { return true;}

        public String getMenuItemText(String text) { return text;}

        public boolean autoPreview() { return false;}

        public boolean liveViewNeedRecording() { return false;}

        public void startRecordAsync() {/**/}

        public boolean handleCustomNotify(int cmd) { return false;}

        public void commandDelay() {/**/}

        public Boolean isAudioOn() { return null;}

        public boolean oliN201VeryVerySlow() { return false;}

        public boolean forceMediaCodec() { return true;}

        public boolean showEventRecordButton() { return false;}

        public boolean reloadPlayerWhileSwitchRecord() { return true;}

        public boolean reloadPlayerAfterSwitchCamera() { return false;}

        public boolean noPlayActivity() { return false;}

        public boolean checkBind(Activity act, boolean enterMediaList, CommandCallback callback) { return false;}

        public void saveSsidAndPwdToSync() {/**/}

        public void setPreStatusStart() {/**/}

        public void setPreStatusStop() {/**/}

        /**
         * The media list uses 1 thread for Mstar chips and 3 for all others.
         */
        public int getMediaListThread() {
            if (isMstar()) {
                return 1;
            } else {
                return 3;
            }
        }

        /**
         * The default -1 matches the value hasSavedNetwork uses when no id is saved.
         */
        public int loadNetworkId(){return -1;}
    }
    public enum SettingsStatus {SETTINGS_STATUS_ING, SETTINGS_STATUS_ERROR, SETTINGS_STATUS_DONE}
}
