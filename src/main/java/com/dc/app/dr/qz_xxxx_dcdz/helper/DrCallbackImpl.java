/*
 * Binds the shared DrHelper.DrCallback contract to this device family. State queries read
 * DeviceKit's static fields and helpers, while commands go out through DeviceApi, and their
 * ApiCallback results become DrHelper.CommandCallback success or failure. SD readiness from
 * DeviceKit.isSDReady gates recording, photos and the remote media list, and opening the media
 * list or settings first stops any running recording. Shared mutable state lives in DeviceKit
 * (isFrontCamera, sdcardStatus, soundIndicator and the cached settings), which several methods
 * write after successful calls.
 */
package com.dc.app.dr.qz_xxxx_dcdz.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.dc.app.dr.qz_xxxx_dcdz.R;
import com.dc.app.dr.qz_xxxx_dcdz.common.config.PlayerConfig;
import com.dc.app.dr.qz_xxxx_dcdz.device.ApiCallback;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceApi;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceKit;
import com.dc.app.dr.qz_xxxx_dcdz.device.QzErrorKit;
import com.dc.app.dr.qz_xxxx_dcdz.device.QzHeartBeatKit;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.FileListResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.MediaFile;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.SDInfoResponse;
import com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.activity.SettingsActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.ijkplayer.CustomConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调实现
 */
public class DrCallbackImpl extends DrHelper.DrCallback {

    private static final String TAG = "DrCallbackImpl";

    @Override
    public String appID() {
        return "qz";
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
    public boolean isConnected() {
        return DeviceKit.isConnected();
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
    public boolean isConnecting() {
        return DeviceKit.isConnecting();
    }

    @Override
    public int loadNetworkId() {
        return DeviceKit.loadNetworkId();
    }

    @Override
    public String getLiveStreamURL() {
        return DeviceKit.getLiveStreamURL();
    }

    @Override
    public CustomConfig getMediaCodecConfig(String url) {
        return PlayerConfig.getMediaCodecConfig();
    }

    @Override
    public CustomConfig getLiveConfig() {
        return PlayerConfig.getLiveConfig();
    }

    @Override
    public void release() {
        PluginHelper.release();
    }

    @Override
    public DrHelper.SettingsStatus fetchAllSettingStatus() {
        // Returns DeviceKit's field as it stands; no request is made here.
        return DeviceKit.fetchAllSettingStatus;
    }

    @Override
    public String deviceIP() {
        return DeviceKit.deviceIP;
    }

    @Override
    public boolean isRecording() {
        return DeviceKit.isRecording();
    }

    @Override
    public boolean isRecording(int state) {
        return DeviceKit.isRecording(state);
    }

    @Override
    public int deleteFile(String name, int type) {
        // Blocking call: ApiCallback.sync() makes the request return its response here. That
        // response maps to 1 when OK and to -1 otherwise, and the type argument is not used.
        return DeviceApi.deleteFile(name, ApiCallback.sync()).isOK() ? 1 : -1;
    }

    @Override
    public boolean isMultiCam() {
        return DeviceKit.isMultiCam;
    }

    @Override
    public void switchCamera(final DrHelper.CommandCallback callback) {
        // Only a single-camera device already on the front view refuses. A single-camera device on
        // the rear view toggles back to front, and a multi-camera device toggles both ways.
        if (!isMultiCam() && DeviceKit.isFrontCamera) {
            callback.onFailure("没有多个摄像头,且已经展示前路摄像头.");
        } else {
            // Flipping the flag is the whole switch; no device request is sent.
            DeviceKit.isFrontCamera = !DeviceKit.isFrontCamera;
            callback.onSuccess();
        }
    }

    @Override
    public boolean enterMediaListCheck() {
        return true;
    }

    @Override
    public boolean enterSettingsCheck() {
        return true;
    }


    @Override
    public void loadRemoteFiles(final int type, final LoadFilesActionListener v) {
        // Listener order: _onPreAction before the request, then succeed or failed, then
        // _onActionDone in every branch.
        v._onPreAction();
        DeviceApi.getFileList(type, new ApiCallback<FileListResponse>() {
            @Override
            public void onSuccess(FileListResponse response) {
                LogUtils.d("测试:获取记录仪相册列表", "type=" + type, "response=" + GsonUtils.toJson(response));
                // A response that is not OK skips both _onActionSucceed and _onActionFailed and
                // only calls _onActionDone.
                if (response.isOK()) {
                    response.parseToMediaFileList();

                    List<MediaItem> res = new ArrayList<>();

                    for (MediaFile f : response.mediaFileList) {
                        // type picks which files are kept: 0 normal recordings, 1 event
                        // recordings, 3 pictures; any other type, such as 2, succeeds with an
                        // empty list.
                        switch (type) {
                            case 0:
                                if (f.isNormal()) {
                                    res.add(f.toMediaItem());
                                }
                                break;
                            case 1:
                                if (f.isEvent()) {
                                    res.add(f.toMediaItem());
                                }
                                break;
                            case 3:
                                if (f.isPicture()) {
                                    res.add(f.toMediaItem());
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    v._onActionSucceed(res);
                }
                v._onActionDone();
            }

            @Override
            public void onFailure(int code, String message) {
                v._onActionFailed(message);
                v._onActionDone();
            }
        });
    }


    // 先停止录像,再执行后续动作
    private void stopRecordBeforeAction(final DrHelper.CommandCallback callback) {
        // Without a ready SD card there is nothing to stop, and stopRecord would report failure in
        // that state, so the pending action proceeds instead.
        if (!DeviceKit.isSDReady()) {
            callback.onSuccess();
            return;
        }

        stopRecord(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showShortSafe(Utils.getApp().getString(R.string.stop_record));
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showShortSafe(Utils.getApp().getString(R.string.failed_to_stop_recording));
                callback.onFailure(message);
            }
        });
    }

    @Override
    public void doOpenDrMediaList(final DrHelper.CommandCallback callback) {
        // The media list needs a card: fail with a null message and let QzErrorKit.parse report
        // APP_NO_SD_CARD.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            QzErrorKit.parse(QzErrorKit.APP_NO_SD_CARD);
            return;
        }

        if (isRecording()) {
            stopRecordBeforeAction(callback);
        } else {
            callback.onSuccess();
        }
    }


    /**
     * 停止录像,然后进入设置
     */
    @Override
    public void doOpenDrSettings(final DrHelper.CommandCallback callback) {
        // Unlike the media list, settings open without an SD check.
        if (isRecording()) {
            stopRecordBeforeAction(callback);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void doEnterPlay(final DrHelper.CommandCallback callback) {
        DeviceApi.getSDStatus(new ApiCallback<SDInfoResponse>() {
            @Override
            public void onSuccess(SDInfoResponse sdInfoResponse) {
                // Caches the reported disk status in DeviceKit before letting playback start.
                DeviceKit.sdcardStatus = sdInfoResponse.disk_status;
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }
        });
    }

    private void doTakePhoto(final DrHelper.CommandCallback callback) {
        DeviceApi.takePhoto(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // after() follows both outcomes, so whatever before() began is closed either way.
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
                callback.after();
            }
        });
    }

    // 拍照之后切回录像模式
    private void afterTakePhoto(final DrHelper.CommandCallback callback) {
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.after();
            }

            @Override
            public void onFailure(String message) {
                // A failed mode switch is reported with a null message, dropping the device's
                // text.
                callback.onFailure(null);
                callback.after();
            }
        });
    }


    /**
     * 检查SD卡状态后拍照
     */
    @Override
    public void takePhoto(final DrHelper.CommandCallback callback) {

        // Two checks: the cached readiness first, then a fresh status query where disk_status 0 is
        // the only value that goes on to the shot.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            QzErrorKit.parse(QzErrorKit.APP_NO_SD_CARD);
            return;
        }

        DeviceApi.getSDStatus(new ApiCallback<SDInfoResponse>() {
            @Override
            public void onSuccess(final SDInfoResponse sd) {
                if (sd.disk_status == 0) {
                    // before() is called only on the path that reaches doTakePhoto, which calls
                    // after() on both outcomes, keeping the pair balanced.
                    callback.before();
                    doTakePhoto(callback);
                } else {
                    QzErrorKit.parse(QzErrorKit.APP_NO_SD_CARD);
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d("DrCallbackImpl", "GetSdCardStatus Failed:" + message);
                callback.onFailure(message);
            }
        });
    }

    //extras

    /**
     * 开启心跳
     */
    @Override
    public void startHeartBeat() {
        // Each beat from QzHeartBeatKit sends one heartbeat to the device until stopHeartBeat is
        // called.
        QzHeartBeatKit.startHeartBeat(new QzHeartBeatKit.BeatListener() {
            @Override
            public void onBeat() {
                DeviceKit.sendHearBeat();
            }
        });
    }

    @Override
    public void stopHeartBeat() {
        QzHeartBeatKit.stopHeartBeat();
    }


    // ---------------------------DrActivity---------------------------------

    /**
     * 停止录像
     */
    @Override
    public void stopRecord(final DrHelper.CommandCallback callback) {
        // Fails with a null message but without the APP_NO_SD_CARD report that startRecord raises.
        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            return;
        }
        DeviceApi.stopRecord(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                DeviceKit.isRecording(0);
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * 开启录像
     */
    @Override
    public void startRecord(final DrHelper.CommandCallback callback) {

        if (!DeviceKit.isSDReady()) {
            callback.onFailure(null);
            QzErrorKit.parse(QzErrorKit.APP_NO_SD_CARD);
            return;
        }

        // Already recording counts as success and sends no request.
        if (isRecording()) {
            callback.onSuccess();
            return;
        }

        DeviceKit.startRecordSafe(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(message);
            }
        });
    }


    /**
     * 异步开启录像
     */
    @Override
    public void startRecordAsync() {
        if (!DeviceKit.isSDReady()) {
            Log.d(TAG, "startRecordAsync:SD not ready");
            return;
        }

        // Nothing is reported to a caller here: failures are only logged or dropped.
        if (isRecording()) return;

        // 切换到录像模式  再调用录像
        switchModeMovie(new DrHelper.CommandCallback() {
            @Override
            public void onSuccess() {
                // Recording starts only after movie mode is confirmed.
                DeviceKit.startRecordSafe(ApiCallback.async());
            }
        });
    }

    @Override
    public void startLocalMediaList(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", 0);    //视频文件夹
        intent.putExtra("local_mode", true);
        activity.startActivity(intent);
    }

    @Override
    public void startMediaListVideo(Context activity) {
        Intent intent = Small.getIntentOfUri("plugin.common.dr/media", activity);
        intent.putExtra("goto_page", 0);
        // Differs from startLocalMediaList only in local_mode, false here.
        intent.putExtra("local_mode", false);
        activity.startActivity(intent);
    }

    @Override
    public void startSetting(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    public boolean showEventRecordButton() {
        return false;
    }

    @Override
    public Boolean isAudioOn() {
        return null;
    }

    @Override
    public boolean is4G() {
        return false;
    }

    @Override
    public boolean autoPreview() {
        return true;
    }


    @Override
    public void saveSsidAndPwdToSync() {
        DeviceKit.saveSsidAndPwdToSync();
    }

    @Override
    public void setPreStatusStart() {
        // Results are only logged; callers get no feedback.
        DeviceApi.startPreMode(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                super.onSuccess(response);
                Log.d(TAG, "setPreStatusStart onSuccess  is ok : " + response.isOK());
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                Log.d(TAG, "setPreStatusStart onFailure: " + message);
            }
        });
    }

    @Override
    public void setPreStatusStop() {
        DeviceApi.stopPreMode(new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                super.onSuccess(response);
                Log.d(TAG, "setPreStatusStop onSuccess  is ok : " + response.isOK());
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                Log.d(TAG, "setPreStatusStop onFailure: " + message);
            }
        });
    }

    @Override
    public void soundIndicator(String val) {
        // The value is stored only once settings have been loaded.
        if (DeviceKit.settings == null) return;

        DeviceKit.soundIndicator = val;
    }

    @Override
    public boolean enableNetBridge() {
        return false;
    }

    @Override
    public boolean reloadPlayerWhileSwitchRecord() {
        return false;
    }

    @Override
    public boolean reloadPlayerAfterSwitchCamera() {
        return true;
    }

    @Override
    public boolean crossLines() {
        // Command 1012 with status 1 shows the lines; null settings or any other status yields
        // false.
        boolean res = DeviceKit.settings != null && DeviceKit.settings.getStatusByCmd(1012) == 1;
        LogUtils.d("地平线测试-全志-是否展示地平线: " + res);
        return res;
    }

    @Override
    public void hideCrossLines() {
        DeviceApi.setByParam(1012, "0", new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                super.onSuccess(response);
                LogUtils.d("地平线测试-全志-点击播放框隐藏地平线成功: ", GsonUtils.toJson(response));
                // The local cache changes only after the device accepts, so a failed request
                // leaves crossLines returning true.
                DeviceKit.settings.setStatusByCmd(1012, 0);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                LogUtils.d("地平线测试-全志-点击播放框隐藏地平线失败: ", code, message);
            }
        });
    }

}
