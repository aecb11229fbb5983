/*
 * Adapts the device helper's generic callback to this dashcam by forwarding most calls to
 * DeviceKit, DeviceApi and build flags. Recording and mode commands check SD readiness and the
 * cached mode before asking the device, and update DeviceKit's shared state only once the device
 * confirms. Remote file loading runs on its own thread with synchronous API calls, first counting
 * then listing each media folder. Opening the media list or the settings stops any running
 * recording first. A heartbeat polls the device, refreshes the cached work state and disconnects
 * on hard errors.
 */
package com.dc.app.dr.hisilicon.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.hisilicon.BuildConfig;
import com.dc.app.dr.hisilicon.common.config.PlayerConfig;
import com.dc.app.dr.hisilicon.device.DeviceKit;
import com.dc.app.dr.hisilicon.eyes.setting.activity.SettingsActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.dc.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.dc.lib.dr.res.devices.hisilicon.device.HisiErrorKit;
import com.dc.lib.dr.res.devices.hisilicon.device.HisiliconHeartBeatKit;
import com.dc.lib.dr.res.devices.hisilicon.device.MediaFoldersKit;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.AllSettingsResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.CamChnlResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DirFileCountResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.FileListResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.MediaFile;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.SDStatusResponse;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.WorkStateResponse;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;
import com.dc.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 海思记录仪的 DrHelper 回调实现
 */
public class DrCallbackImpl extends DrHelper.DrCallback {
    /**
     * Tag passed to every LogUtils call in this class, including those made from the worker thread
     * and the heartbeat.
     */
    private static final String logTag = "DrCallbackImpl";

    @Override
    public boolean enableHisiliconFileSize() {
        return true;
    }

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String deviceIP) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    /**
     * Blocks on a synchronous delete request and maps the outcome to 1 for success and -1 for
     * failure. The resolution argument plays no part in the request.
     */
    @Override
    public int deleteFile(String fullPath, int resolution) {
        boolean isOK = DeviceApi.deleteFile(fullPath, ApiCallback.sync()).isOK();
        return isOK ? 1 : -1;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveRtspUrl();
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
    }

    @Override
    public void hideCrossLines() {
        DeviceKit.hideCrossLines();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public boolean isConnected() {
        return DeviceKit.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public boolean isDisconnected() {
        return DeviceKit.isDisconnected();
    }

    @Override
    public boolean isDisconnecting() {
        return DeviceKit.isDisconnecting();
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns DeviceKit's shared field as is, so callers see whatever state DeviceKit last
        // stored there.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int resolution, final LoadFilesActionListener listener) {
        // Runs on the caller's thread before the worker starts. Every later listener call comes
        // from the worker thread.
        listener._onPreAction();
        LogUtils.d(logTag, "loadRemoteFiles, type:" + resolution);
        (new Thread() {
            @Override
            public void run() {
                // The folder list depends on both the device capabilities and the requested
                // resolution. A null list means the folders are unknown, so the listener gets a
                // failure and then done.
                List<String> folders = MediaFoldersKit.getMediaFolders(DeviceKit.capabilities, resolution);
                if (folders == null) {
                    listener._onActionFailed("Get Dir file list faild!");
                    listener._onActionDone();
                    return;
                }

                List<MediaFile> mediaFiles = new ArrayList();
                // Set when a folder's count request fails. listDirFiles returns null in that case,
                // while an empty folder or a failed listing gives an empty list.
                boolean hasError = false;
                Iterator folderIterator = folders.iterator();

                while(folderIterator.hasNext()) {
                    String folder = (String)folderIterator.next();
                    List<MediaFile> files = DrCallbackImpl.this.listDirFiles(folder);
                    if (files != null) {
                        mediaFiles.addAll(files);
                    } else {
                        hasError = true;
                    }
                }

                List mediaItems;
                long start;
                // Fails only when nothing was collected and at least one folder failed. Partial
                // results still succeed: with three folders where one fails and the others hold 4
                // files, the listener gets the 4 items. If every folder is empty without error, it
                // gets an empty list.
                if (mediaFiles.size() == 0 && hasError) {
                    listener._onActionFailed("Get Dir file list faild!");
                } else {
                    mediaItems = new ArrayList();
                    start = System.currentTimeMillis();
                    LogUtils.d(DrCallbackImpl.logTag, "Featch file info start");
                    Iterator fileIterator = mediaFiles.iterator();

                    while(fileIterator.hasNext()) {
                        MediaFile file = (MediaFile)fileIterator.next();
                        long st = System.currentTimeMillis();
                        // Converts each file one at a time and times each conversion, so the total
                        // log shows the cost of converting the whole list.
                        mediaItems.add(file.toMediaItem());
                        LogUtils.d(DrCallbackImpl.logTag, "Featch file info time:" + (System.currentTimeMillis() - st));
                    }

                    LogUtils.d(DrCallbackImpl.logTag, "Featch file info end, total time::" + (System.currentTimeMillis() - start));
                    listener._onActionSucceed(mediaItems);
                }

                // Reached on both the failure and success paths, so done always follows exactly
                // one result call.
                listener._onActionDone();
            }
        }).start();
    }

    /**
     * Makes a blocking file-info request for the item's remote path. It stores a formatted size on
     * success and an empty string on failure, so sizeStr is never left unset by this call.
     */
    private void fetchFileSize(MediaItem item) {
        ApiCallback<FileInfoResponse> resp = ApiCallback.sync(FileInfoResponse.class);
        FileInfoResponse size = DeviceApi.getFileInfo(item.remotePath, resp);
        if (size.isOK()) {
            item.sizeStr = MediaUtils.formatFileSize(size.size);
        } else {
            item.sizeStr = "";
        }

    }

    /**
     * Makes two blocking requests: the file count first, then the file list for entries 0 to
     * count-1. For example, a count of 5 asks for 0 to 4. Returns null only if the count request
     * fails. A zero count skips the second request.
     */
    private List<MediaFile> listDirFiles(String path) {
        ApiCallback<DirFileCountResponse> resp = ApiCallback.sync(DirFileCountResponse.class);
        DirFileCountResponse countResponse = DeviceApi.getDirFileCount(path, resp);
        List<MediaFile> result = null;
        if (countResponse.isOK()) {
            result = new ArrayList();
            int count = countResponse.count;
            LogUtils.d(logTag, "CountResponse count:" + count);
            if (count > 0){
                ApiCallback<FileListResponse> respList = ApiCallback.sync(FileListResponse.class);
                FileListResponse listResponse =
                        DeviceApi.getDirFileList(path, 0, count - 1, respList);
                if (listResponse.isOK()) {
                    LogUtils.d(logTag, "FileListResponse: OK");
                    result.addAll(listResponse.list);
                }
            }
        }
        return result;
    }

    @Override
    public void release() {
        // Unregisters PluginHelper's broadcast receiver. It does nothing if PluginHelper.init
        // never ran.
        PluginHelper.release();
    }

    @Override
    public boolean enterMediaListCheck() {
        return true;
    }

    @Override
    public void startMediaListPhoto(Context activity) {
        // All three media list entry points open the same plugin URI. Only the goto_page and
        // local_mode extras differ: page 1 is used for photos and page 0 for videos and local
        // media.
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        activity.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        activity.startActivity(intent);
    }

    @Override
    public void startLocalMediaList(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        activity.startActivity(intent);
    }

    @Override
    public void doOpenDrMediaList(DrHelper.CommandCallback callback) {
        // Passes code -100 to HisiErrorKit.parse when the SD card is not ready. The callback gets
        // a failure with a null message.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
        } else {
            // Stops an active recording before letting the media list open. The callback then
            // reports the outcome of that stop.
            if (this.isRecording()) {
                this.stopRecordBeforeAction(callback);
            } else {
                callback.onSuccess();
            }

        }
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // Flips between "0" and "1". Any value other than "0", including null, becomes "0".
        if ("0".equals(DeviceKit.camId)) {
            DeviceKit.camId = "1";
        } else {
            DeviceKit.camId = "0";
        }

        ApiCallback<CamChnlResponse> resp = new ApiCallback<CamChnlResponse>() {
            @Override
            public void onSuccess(CamChnlResponse data) {
                // Stores the channel the device returns for the new camera id before telling the
                // caller.
                DeviceKit.camChnl = data.camChnl;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(message);
            }
        };
        DeviceApi.getCamChnl(DeviceKit.camId, resp);
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
    }

    @Override
    public boolean crossLines() {
        return DeviceKit.crossLines();
    }

    /**
     * Applies the same stop-recording step as doOpenDrMediaList, but without the SD card check.
     */
    @Override
    public void doOpenDrSettings(DrHelper.CommandCallback callback) {
        if (this.isRecording()) {
            this.stopRecordBeforeAction(callback);
        } else {
            callback.onSuccess();
        }

    }

    @Override
    public void startSetting(Activity activity) {
        Intent i = new Intent(activity, SettingsActivity.class);
        activity.startActivity(i);
    }

    @Override
    public void startHeartBeat() {
        // Each beat makes two blocking requests: a heartbeat, and on success a work-state query.
        HisiliconHeartBeatKit.startHeartBeat(new HisiliconHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceResponse deviceResponse = DeviceApi.sendHeartbeat(ApiCallback.sync());
                if (deviceResponse.isOK()) {
                    DrCallbackImpl.updateWorkState();
                } else if (deviceResponse.status == -100) {
                    LogUtils.d(DrCallbackImpl.logTag, "Heartbeat network error. ignore");
                } else {
                    LogUtils.d(DrCallbackImpl.logTag, "Heartbeat error. disconnect:" + deviceResponse.status);
                    DrCallbackImpl.this.disConnect();
                }

            }
        });
    }

    @Override
    public void stopHeartBeat() {
        HisiliconHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        // Caches the SD status first, then switches to movie mode. The caller's callback receives
        // the result of the mode switch, and a failure to read the SD status skips the switch.
        ApiCallback<SDStatusResponse> resp = new ApiCallback<SDStatusResponse>() {
            @Override
            public void onSuccess(SDStatusResponse data) {
                DeviceKit.sdcardStatus = data.sdstatus;
                DrCallbackImpl.this.switchModeMovie(callback);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(message);
            }
        };
        DeviceApi.getSDStatus(resp);
    }

    @Override
    public void startRecordAsync() {
        // Fires without a callback and does nothing at all when the SD card is not ready.
        if (DeviceKit.isSDReady()) {
            DeviceApi.startRecord(ApiCallback.async());
        }

    }

    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
        } else {
            DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String message) {
                    callback.onFailure(null);
                }

                @Override
                public void onSuccess(DeviceResponse data) {
                    callback.onSuccess();
                }
            });
        }
    }

    @Override
    public void switchModePhoto(DrHelper.CommandCallback callback) {
        // Skips the device request when the cached mode already matches. In that case the callback
        // succeeds at once.
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            this.changeWorkMode("PHOTO", callback);
        }
    }

    @Override
    public void switchModeMovie(DrHelper.CommandCallback callback) {
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            this.changeWorkMode("NORM_REC", callback);
        }
    }

    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            HisiErrorKit.parse(-100);
        } else {
            // In movie mode, recording is started through the API and marked as running (1) only
            // on success. In any other mode, only the switch to movie mode is requested, and its
            // success marks recording as running.
            if (DeviceKit.isMovieMode()) {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onFailure(int status, String message) {
                        callback.onFailure(message);
                    }

                    @Override
                    public void onSuccess(DeviceResponse data) {
                        DeviceKit.isRecording(1);
                        callback.onSuccess();
                    }
                });
            } else {
                this.switchModeMovie(new DrHelper.CommandCallback() {
                    @Override
                    public void onFailure(String msg) {
                        callback.onFailure(msg);
                    }

                    @Override
                    public void onSuccess() {
                        DeviceKit.isRecording(1);
                        callback.onSuccess();
                    }
                });
            }

        }
    }

    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Fails with a null message when the SD card is not ready, without contacting the device.
        // On success the cached recording status is set to 0.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
        } else {
            DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                @Override
                public void onFailure(int status, String message) {
                    callback.onFailure(message);
                }

                @Override
                public void onSuccess(DeviceResponse data) {
                    DeviceKit.isRecording(0);
                    callback.onSuccess();
                }
            });
        }

    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int status) {
        return DeviceKit.isRecording(status);
    }

    @Override
    public void soundIndicator(String sound) {
        // Updates only the cached settings object and sends nothing to the device. It is a no-op
        // until the settings have been loaded.
        AllSettingsResponse settings = DeviceKit.settings;
        if (settings != null) {
            settings.soundIndicator = sound;
        }

    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam();
    }

    /**
     * Without a ready SD card this reports success at once, because stopRecord would fail in that
     * case. Otherwise it stops recording and shows a toast for each outcome before passing the
     * result on.
     */
    private void stopRecordBeforeAction(final DrHelper.CommandCallback callback) {
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
        } else {
            this.stopRecord(new DrHelper.CommandCallback() {
                @Override
                public void onSuccess() {
                    ToastUtils.showShortSafe("已停止录像");
                    callback.onSuccess();
                }

                @Override
                public void onFailure(String msg) {
                    ToastUtils.showShortSafe("停止录像失败，请稍后再试！");
                    callback.onFailure(msg);
                }
            });
        }

    }

    private void changeWorkMode(final String mode, final DrHelper.CommandCallback callback) {
        ApiCallback<DeviceResponse> api = new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse data) {
                // The cached mode changes only after the device accepts it, so a failed request
                // leaves DeviceKit.workMode untouched.
                DeviceKit.workMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int state, String msg) {
                callback.onFailure(msg);
            }
        };
        DeviceApi.setWorkMode(mode, api);
    }

    private static void updateWorkState() {
        ApiCallback<WorkStateResponse> resp = ApiCallback.sync(WorkStateResponse.class);
        WorkStateResponse workState = DeviceApi.getWorkState(resp);
        if (workState.isOK()) {
            int oldState = DeviceKit.recordStatus;
            // A running value of exactly "true" maps to 1 and anything else to 0. The UI refresh
            // fires only when this flips, while the work mode is overwritten on every successful
            // poll.
            int newState = "true".equals(workState.running) ? 1 : 0;
            DeviceKit.recordStatus = newState;
            DeviceKit.workMode = workState.workMode;
            if (oldState != newState) {
                NotifyKit.refreshPlayActUI();
            }
        }

    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public String appID() {
        return "com.dc.app.dr.hisilicon";
    }
}
