/*
 * Implements the host callback that DrHelper uses to drive a dash-cam device. Each override either
 * forwards to DeviceKit and DeviceApi or returns a fixed feature flag. Commands that change device
 * state (record, photo, camera switch, playback mode) chain asynchronous ApiCallback requests and
 * report through one DrHelper.CommandCallback. Recording and photo commands check the storage card
 * first. DeviceKit's static fields (settings, camId, the recording flag) are the shared state read
 * and updated along these paths. UI-mode polling and file listing, which use blocking synchronous
 * requests, run on threads started here.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.BuildConfig;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.common.config.PlayerConfig;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.OliHeartBeatKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.AllSettingsResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.FileListResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.SDInfoResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity.NewSettingsActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.dc.lib.dr.res.devices.mstar.device.beans.RecordResponse;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;
import com.dc.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String logTag = "DrCallbackImpl";

    /**
     * Counts failed UI-mode polls for the current enter-play attempt. doEnterPlay resets it to 0,
     * and waitForVideoMode gives up once it reaches 15.
     */
    private int retryCount = 0;

    /**
     * Calls the superclass doEnterPlay, not this class's override. Going through the override
     * would reset retryCount and start another polling thread instead of finishing the transition.
     */
    private void callEnterPlayVideo(DrHelper.CommandCallback cb) {
        super.doEnterPlay(cb);
    }

    /**
     * Used when polling gives up. It makes the same superclass call as callEnterPlayVideo, so a
     * timeout still proceeds into play mode rather than failing the callback.
     */
    private void callEnterPlayTimeout(DrHelper.CommandCallback cb) {
        super.doEnterPlay(cb);
    }

    /**
     * Succeeds only if the device reports the card as ready. A card that is not ready posts a
     * notification and fails with a null message, while a failed query fails with a text message;
     * callers use the null to tell the two cases apart.
     */
    private void checkSdCard(@NonNull final DrHelper.CommandCallback cb) {
        DeviceApi.getSDInfo(new ApiCallback<SDInfoResponse>() {
            @Override
            public void onSuccess(SDInfoResponse response) {
                if (response.ready) {
                    cb.onSuccess();
                } else {
                    NotifyKit.sendDrNotify(true, "无存储卡或存储卡异常");
                    cb.onFailure(null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure("获取存储卡状态失败");
            }
        });
    }

    /**
     * Starts recording only after the card check passes, then marks DeviceKit as recording. A null
     * failure (card not ready) also clears the recording flag, while a failed card query or a
     * failed start request leaves the flag unchanged.
     */
    private void startRecordAfterSdCheck(@NonNull final DrHelper.CommandCallback cb) {
        checkSdCard(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        DeviceKit.isRecording(true);
                        cb.onSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        cb.onFailure(errMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                if (msg == null) DeviceKit.isRecording(false);
                cb.onFailure(msg);
            }
        });
    }

    /**
     * The cached recording flag is cleared only when the device accepts the stop command.
     */
    private void stopRecordOnDevice(@NonNull final DrHelper.CommandCallback cb) {
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(false);
                cb.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }
        });
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public String appID() {
        return "com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji";
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    /**
     * Opens the shared media page on its first tab (goto_page 0) in remote mode. The photo and
     * local variants below differ only in these two extras.
     */
    @Override
    public void startMediaListVideo(Context aty) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", aty);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        aty.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context aty) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", aty);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        aty.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context aty) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", aty);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        aty.startActivity(intent);
    }

    @Override
    public void startSetting(Activity aty) {
        aty.startActivity(new Intent(aty, NewSettingsActivity.class));
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String path) {
        return PlayerConfig.getCustomConfig(path);
    }

    @Override
    public boolean pauseToPlayActivity() {
        return isConnected();
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    /**
     * Reads the device's actual recording status first and syncs DeviceKit with it. If the device
     * is already recording, the command succeeds without sending anything; otherwise the card
     * check and the start request follow.
     */
    @Override
    public void startRecord(@NonNull final DrHelper.CommandCallback cb) {
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(@NonNull RecordResponse response) {
                DeviceKit.isRecording(response.recording);
                if (response.recording) {
                    cb.onSuccess();
                } else {
                    startRecordAfterSdCheck(cb);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure("获取录像状态失败！");
            }
        });
    }

    /**
     * Mirrors startRecord: the stop command is sent only when the device reports that it is
     * recording, after the cached flag has been synced.
     */
    @Override
    public void stopRecord(@NonNull final DrHelper.CommandCallback cb) {
        DeviceApi.getRecordStatus(new ApiCallback<RecordResponse>() {
            @Override
            public void onSuccess(@NonNull RecordResponse response) {
                DeviceKit.isRecording(response.recording);
                if (!response.recording) {
                    cb.onSuccess();
                } else {
                    stopRecordOnDevice(cb);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure("获取录像状态失败！");
            }
        });
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override
    public boolean isMultiCam() {
        // As crossLines: no settings before the first connect, and a late refresh of another
        // variant's live screen may ask then.
        return DeviceKit.settings != null && DeviceKit.settings.isMultCam;
    }

    @Override
    public void notifyDvrAppExit(final @NonNull DrHelper.CommandCallback cb) {
        Log.d(logTag, "notifyDvrAppExit");
        DeviceApi.exitPlayback(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                cb.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }
        });
    }

    /**
     * Waits 500 ms on a new thread before asking the device to leave playback. An interrupted
     * sleep is only logged, and the request is still sent.
     */
    @Override
    public void notifyDVRAppExitPlayList(@NonNull final DrHelper.CommandCallback cb) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceApi.exitPlayback(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(@NonNull DeviceResponse response) {
                        cb.onSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        cb.onFailure(errMsg);
                    }
                });
            }
        }.start();
    }

    /**
     * Each beat sends a blocking heartbeat request on whatever thread OliHeartBeatKit runs onBeat,
     * then logs the raw reply.
     */
    @Override
    public void startHeartBeat() {
        OliHeartBeatKit.startHeartBeat(new OliHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceResponse resp = DeviceApi.sendHeartbeat(ApiCallback.sync());
                Log.d(logTag, "onBeat:" + resp.raw);
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        OliHeartBeatKit.stopHeartBeat();
    }

    @Override
    public boolean liveViewNeedRecording() {
        return false;
    }

    /**
     * Nothing is sent to the device before settings open, so the callback succeeds at once.
     */
    @Override
    public void doOpenDrSettings(@NonNull final DrHelper.CommandCallback cb) {
        cb.onSuccess();
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    /**
     * Returns the id after DeviceKit.camId in settings.switchCams, wrapping to the first entry
     * after the last one; an id not found in the list also yields the first entry. With [A, B, C],
     * camId B matches at 1 and ++i gives 2, so C is returned; camId C matches at 2 and ++i gives
     * 3, which is not below 3, so A is returned. Returns null when settings, the list or camId is
     * missing, or when the list is empty.
     */
    private String getNextCamId() {
        if (DeviceKit.settings == null || DeviceKit.settings.switchCams == null
                || DeviceKit.settings.switchCams.size() == 0
                || DeviceKit.camId == null) return null;
        try {
            int len = DeviceKit.settings.switchCams.size();
            int nextCamIdx = 0;
            for (int i = 0; i < len; i++) {
                if (DeviceKit.camId.equals(DeviceKit.settings.switchCams.get(i))) {
                    if (++i < len) {
                        nextCamIdx = i;
                    }
                    break;
                }
            }
            return DeviceKit.settings.switchCams.get(nextCamIdx);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fails with a message when no next id exists. DeviceKit.camId is updated only after
     * cb.onSuccess returns, so code inside that callback still sees the previous id.
     */
    @Override
    public void switchCamera(final @NonNull DrHelper.CommandCallback cb) {
        final String nextCamId = getNextCamId();
        if (TextUtils.isEmpty(nextCamId)) {
            cb.onFailure("No more camera");
            return;
        }
        DeviceApi.setCamID(nextCamId, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                cb.onSuccess();
                DeviceKit.camId = nextCamId;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }
        });
    }

    /**
     * Checks photo support locally before any request, then checks the card, then takes the
     * picture. The card check's message, including its null for a card that is not ready, is
     * passed straight to cb.
     */
    @Override
    public void takePhoto(final @NonNull DrHelper.CommandCallback cb) {
        if (!DeviceKit.supportTakePhoto()) {
            cb.onFailure("当前设备不支持拍照");
            return;
        }
        checkSdCard(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.takePicture(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        cb.onSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        cb.onFailure(errMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                cb.onFailure(msg);
            }
        });
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean showCameraId() {
        return false;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    /**
     * Runs on the thread started by doEnterPlay, since every step blocks. It polls the UI mode and
     * proceeds once the raw reply contains VIDEO; otherwise it asks the device to exit playback,
     * sleeps 500 ms and tries again. The 15th failed poll takes the timeout path, so there are at
     * most 15 polls and 14 sleeps, about 7 seconds of waiting.
     */
    private void waitForVideoMode(@NonNull DrHelper.CommandCallback cb) {
        DeviceResponse resp = DeviceApi.getUIMode(ApiCallback.<DeviceResponse>sync());
        if (resp.isOK() && resp.raw != null && resp.raw.contains("VIDEO")) {
            callEnterPlayVideo(cb);
            return;
        }

        if (++retryCount >= 15) {
            callEnterPlayTimeout(cb);
        } else {
            DeviceApi.exitPlayback(ApiCallback.<DeviceResponse>sync());
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitForVideoMode(cb);
        }
    }

    /**
     * Resets the poll count before starting the worker thread, so each call gets its own 15
     * attempts.
     */
    @Override
    public void doEnterPlay(@NonNull final DrHelper.CommandCallback cb) {
        retryCount = 0;
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                waitForVideoMode(cb);
            }
        };
        thread.start();
    }

    @Override
    public boolean ignorePageLoadError() {
        return true;
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    /**
     * Every slash in the remote path becomes a dollar sign, so /a/b.mp4 is sent as $a$b.mp4. The
     * replacement is escaped because a bare $ in replaceAll refers to a group. The request returns
     * its response directly: 1 when the device accepts the delete, -1 otherwise.
     */
    @Override
    public int deleteFile(String remoteUrl, int mediaType) {
        remoteUrl = remoteUrl.replaceAll("/", "\\$");
        DeviceResponse response = DeviceApi.deleteFile(remoteUrl, ApiCallback.<DeviceResponse>sync709());
        return response.isOK() ? 1 : -1;
    }

    /**
     * Any nonzero state counts as recording, and the result is also cached in DeviceKit.
     */
    @Override
    public boolean isRecording(int state) {
        boolean recording = state != 0;
        DeviceKit.isRecording(recording);
        return recording;
    }

    @Override
    public int mediaPageSize() {
        return 16;
    }

    /**
     * Calls _onPreAction on the caller's thread, then fetches one page on a new thread. Camera 0
     * lists dir; any other camera lists reardir, except that device codes 1305 and 1205 report an
     * empty list at once, without a request. Items go to the listener only if the load was not
     * canceled meanwhile, and _onActionDone comes last on every path.
     */
    @Override
    public void loadRemoteFiles(final int type, final int param, final int offset, final int count, final LoadFilesActionListener aty) {
        aty._onPreAction();
        Log.d(logTag, "loadRemoteFiles, type:" + type + ", camera:" + param);
        new Thread() {
            @Override
            public void run() {
                List<MediaItem> items = new ArrayList<>();
                String dir;
                // camera id: 8 for the "dir" listing, 2 for "reardir"
                int camId = 2;
                if (param == 0) {
                    camId = 8;
                    dir = "dir";
                } else {
                    switch (DRApplication.code()) {
                        case "1305":
                        case "1205":
                            aty._onActionSucceed(items);
                            aty._onActionDone();
                            return;
                    }
                    dir = "reardir";
                }

                FileListResponse resp = DeviceApi.getFileList(dir, type, offset, count, ApiCallback.sync(FileListResponse.class));
                if (resp.isOK()) {
                    MediaItem item;
                    for (MediaFile file : resp.list) {
                        file.camId = camId;
                        item = file.toMediaItem();
                        items.add(item);
                    }

                    // The cancel check comes after the blocking request, so a cancel made during
                    // the request still discards the fetched page.
                    if (DrHelper.get().isCanceled()) {
                        aty._onActionFailed("Get File List Canceled");
                    } else {
                        aty._onActionSucceed(items);
                    }
                } else {
                    aty._onActionFailed("Can't Get File List");
                }
                aty._onActionDone();
            }
        }.start();
    }

    @Override
    public boolean crossLines() {
        return DeviceKit.settings != null && DeviceKit.settings.horizonShow();
    }

    @Override
    public int getMediaListThread() {
        return 1;
    }

    /**
     * Sets the cached horizon setting to OFF before the request and ignores the reply either way,
     * so the local value stays off even if the device rejects it.
     */
    @Override
    public void hideCrossLines() {
        DeviceKit.settings.horizon = "OFF";
        DeviceApi.hideCrossLines(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }

    @Override
    public void doOpenDrMediaList(@NonNull final DrHelper.CommandCallback cb) {
        DeviceApi.enterPlayback(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(@NonNull DeviceResponse response) {
                cb.onSuccess();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }
        });
    }

    /**
     * Settings and the media list may open only while the cached flag says the device is not
     * recording.
     */
    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    /**
     * Follows the same sequence as startRecordAfterSdCheck but without a caller callback. Success
     * sets the recording flag, a failed start is only logged, and a card that is not ready clears
     * the flag.
     */
    @Override
    public void startRecordAsync() {
        checkSdCard(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        DeviceKit.isRecording(true);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        Log.d(logTag, "startRecordAsync onFailure:" + errMsg);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                if (msg == null) DeviceKit.isRecording(false);
            }
        });
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    /**
     * Unregisters the plugin's broadcast receiver through PluginHelper.
     */
    @Override
    public void release() {
        PluginHelper.release();
    }
}
