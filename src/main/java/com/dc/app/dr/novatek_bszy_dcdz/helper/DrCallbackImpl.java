/*
 * Adapts the generic dash-cam callback DrHelper.DrCallback to this device by forwarding requests
 * to DeviceKit, which holds cached device state and connection control, and to DeviceApi, which
 * sends commands to the device. Recording, photo capture, stream entry and media-list opening
 * first go through switchModeMovie, switchModePhoto or switchModePlayback. These answer at once
 * when DeviceKit already reports that mode; otherwise they ask the device to switch and cache the
 * new mode. Results come back through DrHelper.CommandCallback or LoadFilesActionListener, though
 * a few paths use blocking ApiCallback.sync() requests. Media-list screens are opened through
 * plugin intents after a MediaConfig implementation is chosen.
 */
package com.dc.app.dr.novatek_bszy_dcdz.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dc.app.dr.novatek_bszy_dcdz.BuildConfig;
import com.dc.app.dr.novatek_bszy_dcdz.common.config.PlayerConfig;
import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceApi;
import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices.MediaConfigImpl;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices.MediaConfigImplEMMC;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices.MediaConfigImplSDCard;
import com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity.SettingsActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.devices.novatek.device.ApiCallback;
import com.dc.lib.dr.res.devices.novatek.device.NovaHeartBeatKit;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.FileListResponse;
import com.dc.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.DrHelper.CommandCallback;
import com.dc.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class DrCallbackImpl extends DrHelper.DrCallback {
    private static final String TAG = "DrCallbackImpl";

    @Override
    public void connect() {
        DeviceKit.connect();
    }

    @Override
    public boolean crossLines() {
        return DeviceKit.crossLines();
    }

    @Override
    public int deleteFile(String fileName, int fileType) {
        // Blocks the calling thread on a synchronous request and maps the response to 1 for OK and
        // -1 otherwise. fileType is not used.
        return DeviceApi.deleteFile(fileName, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public void disConnect() {
        DeviceKit.disConnect();
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback commandCallback) {
        // The stream request is fire-and-forget, and the mode switch starts right away without
        // waiting for it. Only the mode switch reports through commandCallback.
        DeviceApi.requestStream(ApiCallback.async());
        switchModeMovie(commandCallback);
    }

    @Override
    public void doExitPlay() {
        DeviceApi.releaseStream(ApiCallback.async());
    }

    @Override
    public void doOpenDrMediaList(CommandCallback callback) {
        // Shows a short toast before passing a mode-switch failure on, so the caller still gets
        // the error message.
        switchModePlayback(new CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtils.showShortSafe("切换模式失败，请稍后再试！");
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public boolean enableNetBridge() {
        return BuildConfig.ENABLE_NET_BRIDGE;
    }

    @Override
    public boolean enterMediaListCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public boolean enterSettingsCheck() {
        return !DeviceKit.isRecording();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        return DeviceKit.fetchAllSettingStatus;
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
    public CustomConfig getMediaCodecConfig(String videoUrl) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public String getMenuItemText(String text) {
        DeviceKit.needToMix = text.startsWith("\\u");
        return DeviceKit.needToMix ? StringEscapeUtils.unescapeJava(text) : text;
    }

    @Override
    public void hideCrossLines() {
        DeviceKit.hideCrossLines();
    }

    @Override
    public boolean is4G() {
        return BuildConfig.ENABLE_4G;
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
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam;
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public void loadEventVideos(LoadFilesActionListener loadFilesActionListener) {
        // Type 1 is the event-video filter in loadRemoteFiles.
        loadRemoteFiles(1, loadFilesActionListener);
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public void loadRemoteFiles(final int fileType, final LoadFilesActionListener loadFilesActionListener) {
        // Listener contract: _onPreAction comes first and _onActionDone comes last on both the
        // success and failure paths. A response that is not OK produces neither _onActionSucceed
        // nor _onActionFailed, only _onActionDone.
        loadFilesActionListener._onPreAction();
        Log.d(TAG, "loadRemoteFiles, type:" + fileType);
        DeviceApi.getFileList(fileType, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                if (response.isOK()) {
                    List<MediaItem> list = new ArrayList<>();
                    // The device returns every file, and fileType selects which ones are kept
                    // here. Types 1, 0 and 3 each filter by picture/event flags, and any other
                    // type yields an empty list that is still reported as a success.
                    for (MediaFile mediaFile : response.list) {
                        switch (fileType) {
                            case 1: // 事件视频
                                if (!mediaFile.isPicture() && mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 0: // 普通视频
                                if (!mediaFile.isPicture() && !mediaFile.isEvent()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            case 3: // 图片
                                if (mediaFile.isPicture()) {
                                    list.add(mediaFile.toMediaItem());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    loadFilesActionListener._onActionSucceed(list);
                }
                loadFilesActionListener._onActionDone();
            }

            @Override
            public void onFailure(int code, String msg) {
                loadFilesActionListener._onActionFailed(msg);
                loadFilesActionListener._onActionDone();
            }
        });
    }

    @Override
    public void prepareAutoDownload(final CommandCallback commandCallback) {
        // Fails synchronously with a null message when automatic event video is off, so nothing is
        // sent to the device.
        if (!DeviceKit.autoEventVideo()) {
            commandCallback.onFailure(null);
            return;
        }
        // Runs on a worker thread because the first two steps are blocking sync requests. Those
        // steps must succeed in order: stop recording, then select storage "1", then switch to
        // playback. Their failures are reported on this worker thread with a step-specific
        // message, and the playback step replaces its own error text.
        new Thread() {
            @Override
            public void run() {
                if (DeviceApi.stopRecord(ApiCallback.sync()).isOK()) {
                    if (DeviceApi.switchStroage("1", ApiCallback.sync()).isOK()) {
                        switchModePlayback(new CommandCallback() {
                            @Override
                            public void onSuccess() {
                                commandCallback.onSuccess();
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                commandCallback.onFailure("切换模式失败");
                            }
                        });
                    } else {
                        commandCallback.onFailure("切换存储失败");
                    }
                } else {
                    commandCallback.onFailure("停止录像失败");
                }
            }
        }.start();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void soundIndicator(String isON) {
        // The value is stored only once DeviceKit.settings has been loaded. Before that, the call
        // is silently dropped.
        if (DeviceKit.settings != null) {
            DeviceKit.soundIndicator = isON;
        }
    }

    @Override
    public void startHeartBeat() {
        NovaHeartBeatKit.startHeartBeat(new NovaHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                // Each beat issues a blocking heartbeat request on whatever thread
                // NovaHeartBeatKit uses to deliver onBeat.
                DeviceApi.sendHeartbeat(ApiCallback.sync());
            }
        });
    }

    @Override
    public void startLocalMediaList(Context context) {
        // Resets the media configuration to the default implementation before opening local mode.
        // startMediaListPhoto does not reset it and reuses whatever configuration was set last.
        MediaConfig.init(new MediaConfigImpl());
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", true);
        context.startActivity(intent);
    }

    @Override
    public void startMediaListPhoto(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        intent.putExtra("local_mode", false);
        intent.putExtra("goto_page", 1);
        context.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context context) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", context);
        // A null result leaves the current MediaConfig unchanged. A value of 0 selects the SD-card
        // configuration and any other value selects the EMMC one, so 2 also selects EMMC.
        Integer fromStorage = getFromStorage();
        if (fromStorage != null) {
            if (fromStorage.intValue() == 0) {
                MediaConfig.init(new MediaConfigImplSDCard());
            } else {
                MediaConfig.init(new MediaConfigImplEMMC());
            }
        }
        intent.putExtra("goto_page", 0);
        intent.putExtra("local_mode", false);
        context.startActivity(intent);
    }

    @Override
    public void startRecord(final CommandCallback callback) {
        // Recording starts only after the device is confirmed to be in movie mode. On success the
        // cached recording flag is set with isRecording(1) before the caller is told.
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        DeviceKit.isRecording(1);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public void startRecordAsync() {
        // Overrides only onSuccess, so a failed mode switch falls through to CommandCallback's own
        // onFailure, and the record request's result is ignored.
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.startRecord(ApiCallback.async());
            }
        });
    }

    @Override
    public void startSetting(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void stopHeartBeat() {
        NovaHeartBeatKit.stopHeartBeat();
    }

    @Override
    public void stopRecord(final CommandCallback callback) {
        // Also passes through movie mode first. On success the cached recording flag is cleared
        // with isRecording(0).
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse response) {
                        DeviceKit.isRecording(0);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        });
    }

    @Override
    public String appID() {
        return "com.dc.app.dr.novatek_bszy_dcdz";
    }

    @Override
    public boolean autoPreview() {
        return true;
    }

    @Override
    public void switchCamera(final CommandCallback callback) {
        // DeviceKit chooses the target camera mode. The cached state is not updated here, so it
        // depends on what DeviceKit reads back later.
        DeviceApi.switchCamera(DeviceKit.getNextCameraMode(), new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(s);
            }
        });
    }

    @Override
    public void switchModeMovie(final CommandCallback callback) {
        // Answers synchronously on the caller's thread when already in movie mode, and otherwise
        // asynchronously from the ApiCallback. The photo and playback variants below behave the
        // same way, with codes 0 and 2.
        if (DeviceKit.isMovieMode()) {
            callback.onSuccess();
        } else {
            switchModeTo(1, callback);
        }
    }

    @Override
    public void switchModePhoto(CommandCallback callback) {
        if (DeviceKit.isPhotoMode()) {
            callback.onSuccess();
        } else {
            switchModeTo(0, callback);
        }
    }

    @Override
    public void switchModePlayback(CommandCallback callback) {
        if (DeviceKit.isPlaybackMode()) {
            callback.onSuccess();
        } else {
            switchModeTo(2, callback);
        }
    }

    @Override
    public boolean switchStorage() {
        return DeviceKit.switchStorage;
    }

    @Override
    public void takePhoto(final CommandCallback callback) {
        // Rejected while recording, and in that case before() and after() are not called.
        if (DeviceKit.isRecording()) {
            callback.onFailure("请先停止录制");
        } else {
            // Every path after before() ends in exactly one after(): either the failure branch
            // below, or afterTakePhoto.
            callback.before();
            switchModePhoto(new CommandCallback() {
                @Override
                public void onSuccess() {
                    forwardTakePhoto(DrCallbackImpl.this, callback);
                }

                @Override
                public void onFailure(String errMsg) {
                    callback.onFailure(errMsg);
                    callback.after();
                }
            });
        }
    }

    @Override
    public boolean isRecording(int mode) {
        return DeviceKit.isRecording(mode);
    }

    /**
     * Always returns the device to movie mode after a capture attempt. The outcome reported to the
     * caller reflects this mode switch, and its failure is reported with a null message.
     */
    private void afterTakePhoto(final CommandCallback callback) {
        switchModeMovie(new CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(null);
                callback.after();
            }
        });
    }

    /**
     * Static entry point that lets the callbacks in doTakePhoto reach the private afterTakePhoto.
     */
    public static void forwardAfterTakePhoto(DrCallbackImpl instance, CommandCallback callback) {
        instance.afterTakePhoto(callback);
    }

    @Override
    public void switchStorage(int selected, final CommandCallback callback) {
        // 1 selects storage "1" and any other value selects "0", so 2 also maps to "0".
        DeviceApi.switchStroage(selected == 1 ? "1" : "0", new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int i, String s) {
                callback.onFailure(s);
            }
        });
    }

    // Maps a device command id to its settings element key
    @Override
    public String getElementKey(int cmd) {
        switch (cmd) {
            case DeviceRequest.CMD_PIC_RESOLUTION:
                return "photo_resolution";
            case DeviceRequest.CMD_GSENSORDPI:
                return "gsensor";
            case DeviceRequest.CMD_PARK_GSENSORDPI:
                return "park_gsensor";
            case DeviceRequest.CMD_SWITCH_STORAGE:
                return "switch_storeage";
            case DeviceRequest.CMD_ADAS:
                return "adas";
            case DeviceRequest.CMD_SOUNDINDICATOR:
                return "sound_indicator";
            case DeviceRequest.CMD_WATERMARK:
                return "timestamp";
            case DeviceRequest.CMD_PARKING_MODE:
                return "parking_mode";
            case DeviceRequest.CMD_CAR_DETECT_BATTERY:
                return "detect_battery";
            case DeviceRequest.CMD_VIDEO_RESOLUTION:
                return "video_resolution";
            case DeviceRequest.CMD_LOOPING:
                return "looping_video";
            case DeviceRequest.CMD_WDR:
                return "wdr";
            case DeviceRequest.CMD_VIDEO_ENCODE:
                return "video_encode";
            case DeviceRequest.CMD_VOICE:
                return "voice";
            case DeviceRequest.CMD_AUTO_EVENT_VIDEO:
                return "auto_event_video";
            default:
                // Any command not listed maps to null, so callers must handle a missing key.
                return null;
        }
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    /**
     * mode 1 is movie, 0 is photo and 2 is playback, as used by the switchMode methods.
     * DeviceKit.currentMode changes only after the device confirms; on failure the cached mode
     * stays as it was.
     */
    private void switchModeTo(final int mode, final CommandCallback callback) {
        DeviceApi.switchDeviceMode(mode, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.currentMode = mode;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }
        });
    }

    private void doTakePhoto(final CommandCallback callback) {
        // A photo failure is not reported separately: both outcomes go on to afterTakePhoto, which
        // restores movie mode and ends the before/after pair.
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                forwardAfterTakePhoto(DrCallbackImpl.this, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                forwardAfterTakePhoto(DrCallbackImpl.this, callback);
            }
        });
    }

    /**
     * Static entry point that lets takePhoto's callback reach the private doTakePhoto.
     */
    public static void forwardTakePhoto(DrCallbackImpl instance, DrHelper.CommandCallback callback) {
        instance.doTakePhoto(callback);
    }
}
