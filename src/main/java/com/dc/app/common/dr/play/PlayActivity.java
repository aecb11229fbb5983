/*
 * Drives a dashcam-style live view screen: it plays the device's live stream in a TimaPlayer and
 * sends record, event-record, photo, camera-switch, storage and settings commands through
 * DrHelper. Most commands follow one pattern: preCallAPI shows a loading dialog, a
 * DrHelper.CommandCallback runs when the device answers, and afterCallAPI hides the dialog 500 ms
 * later, often after createRefreshTask restarts the stream and redraws the status icons. Lifecycle
 * calls hold the device session: onResume sends an enter notice, then enterPlay starts recording
 * and then the preview, while onPause and the home broadcast release the player and send an exit
 * notice. The flags leavingForSubPage, previewStopped, firstResume and lastPauseTime carry state
 * between these callbacks, so their reads and writes must keep their current order.
 */
package com.dc.app.common.dr.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.BaseDRActivity;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.play.LiveController;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.dr.res.utils.VisibilityKit;
import com.dc.app.main.sns.view.aspectration.AspectRatioLayout;
import com.dc.lib.ijkplayer.IjkVideoView;
import com.dc.lib.ijkplayer.TimaPlayer;

public class PlayActivity extends BaseDRActivity implements View.OnClickListener {
    private static final String TAG = "PlayActivity";
    /**
     * Static, so it outlives this activity instance: once the tip is closed it stays hidden for
     * later instances in the same process.
     */
    private static boolean tipVisible = true;
    private        View              preLiveView;
    private        View              crossLinesView;
    private        Button            recordTriggerButton             = null;
    private        ImageButton       recordTriggerLandButton         = null;
    private        ImageButton       videoFinishButton               = null;
    private        ImageButton       settingsButton                  = null;
    private        ImageButton       drGalleryLandButton             = null;
    private        ImageView         recordFlag                      = null;
    private        ImageView         audioFlag                       = null;
    private        ImageView         eventFlag                       = null;
    private        ImageView         recordFlagLand                  = null;
    private        ImageView         audioFlagLand                   = null;
    private        ImageView         eventFlagLand                   = null;
    private        Button            eventRecordButton               = null;
    private        ImageButton       eventRecordLandButton           = null;
    private        MediaPlayer       mediaPlayer                     = null;
    private        TimaLoadingDialog loadingDialog;
    private LiveController liveController      = null;
    /**
     * True from the moment a gallery or settings page is opened until the next onResume; onPause
     * then skips its exit notice and onDestroy sends one instead.
     */
    private boolean        leavingForSubPage   = false;
    /**
     * Set by a long press on the video and cleared by tapping the pre-live image; while true,
     * neither onResume nor autoPreview2 restarts the stream.
     */
    private boolean        previewStopped      = false;
    /**
     * Lets the first onResume skip setPreStatusStart, because onCreate has already called it.
     */
    private boolean        firstResume         = false;
    /**
     * Time of the last home broadcast that DrHelper accepted; isRecentlyPaused compares against it
     * so onPause and onResume skip their own work within 500 ms.
     */
    private long           lastPauseTime       = 0;
    private TimaPlayer     player              = null;
    private Toast          toast;
    /**
     * The message of the notify dialog now on screen, kept so a repeated broadcast does not stack
     * a second identical dialog.
     */
    private String         lastNotifyMsg;
    private View           titleBg             = null;
    private View           liveControllerView  = null;
    private View           liveControllerLand  = null;
    private View           liveControllerButtonsLand  = null;
    private AspectRatioLayout aspectRatioLayout;
    private IjkVideoView      videoView;
    private View              tipGroup;
    private VisibilityKit     visibilityKit;
    private BroadcastReceiver homeReceiver;
    private BroadcastReceiver socketStatusReceiver;

    /**
     * Hides the loading dialog 500 ms after a command finishes. It may be called from any thread:
     * runOnUiThread moves it to the main thread first, so the new Handler is bound to the main
     * looper.
     */
    public void afterCallAPI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayActivity.this.hideWaitingDialog();
                    }
                }, 500);
            }
        });
    }

    /**
     * Builds the task that callbacks post back to the UI thread after a record command. If
     * DrHelper asks to reload the player when recording switches, the stream is started again, but
     * only when the preview was showing (pre-live image hidden); then the icons are redrawn and
     * the dialog is hidden.
     */
    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                if (DrHelper.get().reloadPlayerWhileSwitchRecord() && PlayActivity.this.isPreLiveHidden()) {
                    PlayActivity.this.playLiveStream();
                }
                PlayActivity.this.updateViews();
                PlayActivity.this.afterCallAPI();
            }
        };
    }

    /**
     * Starts the preview after recording has begun, unless auto preview is off or the user stopped
     * it by long-pressing; passing true adds the 800 ms delay of startPreviewDelayed.
     */
    private void autoPreview2() {
        if (!DrHelper.get().autoPreview() || this.previewStopped) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayActivity.this.startPreviewDelayed(true);
            }
        });
    }

    /**
     * Creates the player and its controller only while player is null, so on later calls touchable
     * has no effect; applyOrientation sets it again with setTouchable. Synchronized with
     * destroyPlayer, releasePlayer and playLiveStream so the player field is not swapped during
     * use.
     */
    private synchronized void initPlayer(boolean touchable) {
        if (this.player == null) {
            // The controller subclass keeps the activity's own landscape controls in step: after
            // super.show or super.hide it checks isShowing and shows or hides them, then
            // re-evaluates the settings and gallery buttons.
            this.liveController = new LiveController() {
                @Override
                public void hide() {
                    super.hide();
                    if (!isShowing()) {
                        PlayActivity.this.hideLiveControls();
                    }
                    PlayActivity.this.updateLandButtons();
                }

                @Override
                public void show() {
                    super.show();
                    if (isShowing()) {
                        PlayActivity.this.showLiveControls();
                    }
                    PlayActivity.this.updateLandButtons();
                }
            };
            TimaPlayer timaPlayer = new TimaPlayer(this);
            timaPlayer.setMediaController(this.liveController);
            String code = DRApplication.code();
            // Gesture handling is turned on only when DRApplication.code() equals "1032"; every
            // other code turns it off.
            boolean is1032 = code.equals("1032");
            if (!is1032) {
                timaPlayer.gesture(false);
            } else {
                timaPlayer.gesture(true);
            }
            timaPlayer.live(true);
            timaPlayer.setCustomConfig(DrHelper.get().getLiveConfig());
            timaPlayer.setTouchable(touchable);
            // After five failed retries onRetryError fires, shows a toast and stops the preview,
            // which puts the pre-live image back.
            timaPlayer.setMaxRetryCount(5);
            timaPlayer.onInfo(new TimaPlayer.OnInfoListener() {
                @Override
                public void onInfo(int what, int extra) {
                }
            }).onRetryError(new TimaPlayer.OnRetryErrorListener() {
                @Override
                public void onRetryError() {
                    PlayActivity.this.showToast("预览加载失败，请尝试重新连接记录仪");
                    PlayActivity.this.stopPreview();
                }
            });
            this.player = timaPlayer;
        }
    }

    /**
     * Tears the player down for good and drops the controller with it, so a later initPlayer
     * builds both afresh.
     */
    private synchronized void destroyPlayer() {
        TimaPlayer timaPlayer = this.player;
        if (timaPlayer != null) {
            timaPlayer.onDestroy();
            this.player = null;
            this.liveController = null;
        }
    }

    /**
     * Second step of the enter chain started in onResume: it shows the loading dialog, waits for
     * doEnterPlay, then startRecordThenPreview, whose callback hides the dialog again.
     */
    private void enterPlay() {
        preCallAPI();
        DrHelper.get().doEnterPlay(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                Log.d(TAG, "doEnterPlay done");
                PlayActivity.this.startRecordThenPreview();
            }
        });
    }

    private void exitActivity() {
        finish();
    }

    private void exitPlay() {
        DrHelper.get().doExitPlay();
    }

    /**
     * Once recording has started, previewDelay is called before autoPreview2 schedules playback,
     * then icons are redrawn and the dialog from enterPlay is closed.
     */
    private void startRecordThenPreview() {
        DrHelper.get().startRecord(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                DrHelper.get().previewDelay();
                Log.d(TAG, "forcedToRecording startRecord done");
                PlayActivity.this.autoPreview2();
                PlayActivity.this.updateViews();
                PlayActivity.this.afterCallAPI();
            }
        });
    }

    /**
     * Counterpart of showLiveControls: the land buttons become INVISIBLE rather than GONE, and
     * updateLandButtons reads exactly that visibility to decide on the settings and gallery
     * buttons.
     */
    private void hideLiveControls() {
        this.videoFinishButton.setVisibility(View.GONE);
        this.liveControllerButtonsLand.setVisibility(View.INVISIBLE);
        this.liveControllerLand.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the boxed value, so null can reach updateViews, which then hides both audio icons.
     */
    private Boolean getAudioState() {
        return DrHelper.get().isAudioOn();
    }

    private Boolean getEventState() {
        return DrHelper.get().isEvent();
    }

    /**
     * 判断距上次收到回到桌面的 pause 广播是否不足 500 毫秒
     */
    private boolean isRecentlyPaused() {
        return System.currentTimeMillis() - this.lastPauseTime < 500;
    }

    /**
     * The pre-live image is hidden exactly while a preview is meant to be playing, so this serves
     * as the "preview active" test across the class.
     */
    private boolean isPreLiveHidden() {
        return this.preLiveView.getVisibility() != View.VISIBLE;
    }

    private boolean isRecordingNow() {
        return DrHelper.get().isRecording();
    }

    /**
     * Opens the device's media list. When enterMediaListCheck fails only a toast appears;
     * otherwise, if the device has more than one storage, the user picks one and its list index (0
     * for the first entry, 1 for the second) is passed to switchStorage.
     */
    private void chooseStorageAndOpen() {
        if (!DrHelper.get().enterMediaListCheck()) {
            showToast(R.string.stop_recording_to_take_picture);
            return;
        }
        // Set before any dialog or command, so the coming onPause already treats the exit as a
        // move to a sub page.
        this.leavingForSubPage = true;
        if (DrHelper.get().switchStorage()) {
            final String[] strArr = {"SD卡", "eMMC"};
            new AlertDialog.Builder(this).setTitle("选择需要浏览的存储卡").setItems(strArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                    PlayActivity.this.preCallAPI();
                    DrHelper.get().switchStorage(i, new DrHelper.CommandCallback() {
                        @Override
                        public void onFailure(String str) {
                            PlayActivity.this.showToast("切换的存储卡错误：" + str);
                            PlayActivity.this.afterCallAPI();
                        }

                        @Override
                        public void onSuccess() {
                            // The success callback may arrive off the main thread, so the storage
                            // index is saved and the list opened on the UI thread.
                            PlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrHelper.get().setFromStorage(i);
                                    PlayActivity.this.openMediaListPlayback();
                                }
                            });
                        }
                    });
                }
            }).setCancelable(true).show();
        } else {
            openMediaListPlayback();
        }
    }

    /**
     * Releases the stream before asking the device to open its media list, then starts the list
     * screen on success; both outcomes close the loading dialog.
     */
    private void openMediaListPlayback() {
        releasePlayer();
        preCallAPI();
        DrHelper.get().doOpenDrMediaList(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String str) {
                PlayActivity.this.afterCallAPI();
                Log.d(PlayActivity.TAG, "openDrMediaList::onFailure>msg:" + str);
            }

            @Override
            public void onSuccess() {
                LogUtils.d("测试:打开设备文件列表:onSuccess");
                DrHelper.get().startMediaListVideo(PlayActivity.this);
                PlayActivity.this.afterCallAPI();
            }
        });
    }

    /**
     * Marks the exit as a sub page so onPause keeps the device session instead of sending an exit
     * notice.
     */
    private void openLocalGallery() {
        this.leavingForSubPage = true;
        DrHelper.get().startLocalMediaList(this);
    }

    /**
     * Acts on the device's settings status: while loading it waits and calls itself again once
     * loading has finished; on done it checks enterSettingsCheck and opens settings; on error it
     * shows a toast; any other status does nothing.
     */
    private void openSettings() {
        switch (DrHelper.get().fetchAllSettingStatus()) {
            case SETTINGS_STATUS_ING:
                waitForSettingsThen(new Runnable() {
                    @Override
                    public void run() {
                        // The recheck runs on the polling thread from waitForSettingsThen; it is
                        // skipped if the activity is finishing by then.
                        if (!PlayActivity.this.isFinishing()) {
                            PlayActivity.this.openSettings();
                        }
                    }
                });
                return;
            case SETTINGS_STATUS_DONE:
                if (!DrHelper.get().enterSettingsCheck()) {
                    showToast(R.string.stop_recording_to_take_picture);
                    return;
                } else {
                    this.leavingForSubPage = true;
                    preCallAPI();
                    DrHelper.get().doOpenDrSettings(new DrHelper.CommandCallback() {
                        @Override
                        public void onFailure(String msg) {
                            PlayActivity.this.showToast("进入设置失败");
                            PlayActivity.this.afterCallAPI();
                        }

                        @Override
                        public void onSuccess() {
                            DrHelper.get().startSetting(PlayActivity.this);
                            PlayActivity.this.afterCallAPI();
                        }
                    });
                }
                return;
            case SETTINGS_STATUS_ERROR:
                showToast("设置信息获取失败，请重新连接后再试...");
                return;
            default:
                return;
        }
    }

    /**
     * Despite its name this only unregisters the home receiver, if one is set, and clears the
     * field so registerHomeReceiver could add it again.
     */
    private void registerDrReceiver() {
        BroadcastReceiver broadcastReceiver2 = this.homeReceiver;
        if (broadcastReceiver2 != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver2);
            this.homeReceiver = null;
        }
    }

    /**
     * Registers once: while homeReceiver is set the call is a no-op.
     */
    private void registerHomeReceiver() {
        if (this.homeReceiver == null) {
            this.homeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only when DrHelper reports it should pause is the time stored; onPause
                    // within 500 ms then skips, since this receiver already sends the exit notice
                    // and restarts recording.
                    if (DrHelper.get().pauseToPlayActivity()) {
                        PlayActivity.this.lastPauseTime = System.currentTimeMillis();
                        Log.d(PlayActivity.TAG, "pausedByHomeOn>>onReceive>>pauseToPlayActivity");
                        DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(PlayActivity.this) {
                            @Override
                            public void done() {
                                Log.d(PlayActivity.TAG, "pausedByHomeOn, startRecord:notifyDvrAppExit done");
                                DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this) {
                                    @Override
                                    public void done() {
                                        Log.d(PlayActivity.TAG, "pausedByHomeOn startRecord done");
                                        PlayActivity.this.updateViews();
                                    }
                                });
                            }
                        });
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(this.homeReceiver, new IntentFilter("com.dc.lib.dr.res.utils.ACTION_PAUSE_BY_HOME"));
        }
    }

    /**
     * Stops and releases any sound still playing before starting the new one, so at most one
     * MediaPlayer is held. MediaPlayer.create returns null when the resource cannot be played,
     * hence the check before start.
     */
    private void playSound(final int i) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        MediaPlayer create = MediaPlayer.create(this, i);
        this.mediaPlayer = create;
        if (create != null) {
            create.start();
        }
    }

    /**
     * Restarts the stream on the UI thread, but only while the preview is active. The player is
     * released first so play starts from a clean state; if playback cannot start it is released
     * again.
     */
    private void reloadPlayerUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlayActivity.this.isPreLiveHidden()) {
                    PlayActivity.this.releasePlayer();
                    if (PlayActivity.this.playLiveStream()) {
                        PlayActivity.this.preLiveView.setVisibility(View.GONE);
                    } else {
                        PlayActivity.this.releasePlayer();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when a URL exists, a player exists and it supports playback; each failure
     * path shows the pre-live image so the user can tap to try again. Callers like reloadPlayerUi
     * use the result to decide whether to hide that image.
     */
    private synchronized boolean playLiveStream() {
        String liveStreamURL = DrHelper.get().getLiveStreamURL();
        if (TextUtils.isEmpty(liveStreamURL)) {
            ToastUtils.showShortSafe("无效的播放地址!");
            this.preLiveView.setVisibility(View.VISIBLE);
            return false;
        }
        TimaPlayer timaPlayer = this.player;
        if (timaPlayer != null) {
            if (!timaPlayer.isPlayerSupport()) {
                showToast(R.string.not_support);
                this.preLiveView.setVisibility(View.VISIBLE);
                return false;
            }
            this.player.play(liveStreamURL);
            DrHelper.get().setPlaying(true);
            return true;
        }
        this.preLiveView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Releases playback and resets the retry counter so the next preview gets the full five
     * retries, then shows the pre-live image.
     */
    private void stopPreview() {
        releasePlayer();
        TimaPlayer timaPlayer = this.player;
        if (timaPlayer != null) {
            timaPlayer.resetRetryCount();
        }
        this.preLiveView.setVisibility(View.VISIBLE);
    }

    private void showLiveControls() {
        this.videoFinishButton.setVisibility(View.VISIBLE);
        this.liveControllerButtonsLand.setVisibility(View.VISIBLE);
        // ARGB value: translucent black with alpha 0x8D out of 0xFF behind the landscape buttons.
        this.liveControllerLand.setBackgroundColor(0x8D000000);
    }

    /**
     * Null messages are ignored, and so is a message equal to the one in the open dialog; pressing
     * OK clears lastNotifyMsg so the same text can show again later.
     */
    private void showNotifyMessage(String str) {
        if (str == null || str.equals(this.lastNotifyMsg)) {
            return;
        }
        this.lastNotifyMsg = str;
        new TimaMsgDialog.Builder(this).setMsg(R.string.setting_dialog_title_note).setSubMsg(str).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                PlayActivity.this.lastNotifyMsg = null;
            }
        }).show();
    }

    /**
     * Shows the loading dialog and polls the settings status on a new thread every 500 ms until it
     * is done or failed, then hides the dialog and runs the task on that same background thread.
     * If the activity starts finishing first, the loop ends without running it.
     */
    private void waitForSettingsThen(final Runnable runnable) {
        showWaitingDialog();
        new Thread() {
            @Override
            public void run() {
                while (!PlayActivity.this.isFinishing()) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the trace; the loop carries on polling.
                        e.printStackTrace();
                    }
                    switch (DrHelper.get().fetchAllSettingStatus()) {
                        case SETTINGS_STATUS_DONE:
                        case SETTINGS_STATUS_ERROR:
                            PlayActivity.this.hideWaitingDialog();
                            runnable.run();
                            return;
                        default:
                    }
                }
            }
        }.start();
    }

    /**
     * Starts event recording. The player is released first when DrHelper reloads it on record
     * switches, and createRefreshTask restarts it afterwards on both success and failure.
     */
    private void startEventRecord2() {
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        preCallAPI();
        playSound(R.raw.rec_start);
        DrHelper.get().startEventRecord(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String str) {
                PlayActivity.this.runOnUiThread(PlayActivity.this.createRefreshTask());
                PlayActivity.this.showToast("无法开启紧急录制！");
            }

            @Override
            public void onSuccess() {
                PlayActivity.this.runOnUiThread(PlayActivity.this.createRefreshTask());
            }
        });
    }

    /**
     * Refuses to play while the device needs recording for live view and is not recording.
     * Otherwise the pre-live image is hidden at once and playback starts after 800 ms when z is
     * true (auto start), or on the next UI pass when false (tap).
     */
    private synchronized void startPreviewDelayed(final boolean z) {
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        this.preLiveView.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayActivity.this.playLiveStream();
                    }
                }, z ? 800L : 0L);
            }
        });
    }

    private void initView() {
        aspectRatioLayout = findViewById(R.id.player_area);
        videoView = findViewById(R.id.video_view);
        // Long press stops the preview and sets previewStopped so auto preview stays off until the
        // pre-live image is tapped; returning false lets the view handle the event further too.
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PlayActivity.this.previewStopped = true;
                PlayActivity.this.stopPreview();
                PlayActivity.this.showToast("已停止预览");
                return false;
            }
        });
        preLiveView = findViewById(R.id.img_pre_live);
        crossLinesView = findViewById(R.id.img_cross_lines);
        videoFinishButton = findViewById(R.id.app_video_finish);
        settingsButton = findViewById(R.id.settings_icon);
        drGalleryLandButton = findViewById(R.id.btn_dr_gallery_land);
        recordTriggerButton = findViewById(R.id.btn_record_trigger);
        recordTriggerLandButton = findViewById(R.id.im_record_trigger_land);
        eventRecordButton = findViewById(R.id.btn_record_trigger_event);
        eventRecordLandButton = findViewById(R.id.btn_record_trigger_event_land);
        recordFlag = findViewById(R.id.iv_record_flag);
        audioFlag = findViewById(R.id.iv_audio_flag);
        eventFlag = findViewById(R.id.iv_event_flag);
        recordFlagLand = findViewById(R.id.iv_record_flag_land);
        audioFlagLand = findViewById(R.id.iv_audio_flag_land);
        eventFlagLand = findViewById(R.id.iv_event_flag_land);
        titleBg = findViewById(R.id.base_title_bg);
        liveControllerView = findViewById(R.id.live_controller);
        liveControllerLand = findViewById(R.id.live_controller_land);
        liveControllerButtonsLand = findViewById(R.id.live_controller_buttons_land);
        // All these views route to onClick, which tells them apart by id.
        setClickListener(findViewById(R.id.btn_record_trigger), findViewById(R.id.im_record_trigger_land), findViewById(R.id.btn_record_trigger_event), findViewById(R.id.btn_record_trigger_event_land), findViewById(R.id.app_video_finish), findViewById(R.id.btn_take_photo), findViewById(R.id.im_take_photo_land), findViewById(R.id.im_camera_switch), findViewById(R.id.im_camera_switch_land), findViewById(R.id.im_orientation_switch), findViewById(R.id.btn_local_gallery), findViewById(R.id.btn_dr_gallery), findViewById(R.id.btn_dr_gallery_land), findViewById(R.id.img_pre_live), findViewById(R.id.img_cross_lines));
        updateCameraSwitchButtons();
        tipGroup = findViewById(R.id.tipGroup);
        updateTipVisibility();
        // Closing the tip writes the static tipVisible, so it stays closed for the rest of the
        // process.
        findViewById(R.id.tipClose).setOnClickListener(this::hideTipStatus);
    }

    /**
     * Asks whether to close the cross lines. Confirming tells DrHelper to hide them, which
     * onResume reads through crossLines(), and hides the view here; the negative button only
     * closes the dialog.
     */
    private void showCrossLinesDialog() {
        Dialog create = new TimaMsgDialog.Builder(this).setSubMsg("是否关闭安装地平线？").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DrHelper.get().hideCrossLines();
                PlayActivity.this.crossLinesView.setVisibility(View.GONE);
            }
        }).setNegativeButton("保留", null).create();
        // Copies the activity's system UI visibility onto the dialog window before showing, with
        // the window marked non-focusable at the moment it is shown.
        create.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        create.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        create.show();
        create.getWindow().clearFlags(8);
    }

    /**
     * Releases playback without destroying the player, so playLiveStream can reuse it; DrHelper's
     * playing flag is cleared only when a player existed.
     */
    synchronized private void releasePlayer() {
        TimaPlayer timaPlayer = this.player;
        if (timaPlayer != null) {
            timaPlayer.release();
            DrHelper.get().setPlaying(false);
        }
    }

    /**
     * Camera switching needs recording when the device requires it and a running preview. Both
     * results close the dialog and, when DrHelper asks for it, restart the stream since the source
     * changed.
     */
    private void switchCamera2() {
        if (DrHelper.get().liveViewNeedRecording() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
        } else if (!isPreLiveHidden()) {
            showToast("请先开启预览");
        } else {
            preCallAPI();
            DrHelper.get().switchCamera(new DrHelper.CommandCallback() {
                @Override
                public void onFailure(String str) {
                    PlayActivity.this.showToast(R.string.switch_camera_fail);
                    PlayActivity.this.afterCallAPI();
                    if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                        PlayActivity.this.reloadPlayerUi();
                    }
                }

                @Override
                public void onSuccess() {
                    PlayActivity.this.showToast(R.string.switch_camera_success);
                    PlayActivity.this.afterCallAPI();
                    if (DrHelper.get().reloadPlayerAfterSwitchCamera()) {
                        PlayActivity.this.reloadPlayerUi();
                    }
                }
            });
        }
    }

    /**
     * If the preview is not running it is started before the player switches size. When recording
     * is required, the recording check applies only in that not-yet-playing case.
     */
    private void toggleFullScreen() {
        if (DrHelper.get().liveViewNeedRecording() && !isPreLiveHidden() && !DrHelper.get().isRecording()) {
            showToast("请先开启录制");
            return;
        }
        if (!isPreLiveHidden()) {
            this.preLiveView.setVisibility(View.GONE);
            playLiveStream();
        }
        this.player.toggleFullScreen();
    }

    /**
     * The sound is picked from the current state before the command is sent: recording now plays
     * the stop sound and sends stopRecord; otherwise the start sound and startRecord. Both results
     * call recordDelay and then refresh on the UI thread.
     */
    private void toggleRecord() {
        DrHelper.CommandCallback commandCallback = new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String str) {
                DrHelper.get().recordDelay();
                PlayActivity.this.runOnUiThread(PlayActivity.this.createRefreshTask());
                Log.d(PlayActivity.TAG, "switchRecord::onFailure" + str);
                ToastUtils.showShortSafe("操作失败，请稍后再试");
            }

            @Override
            public void onSuccess() {
                DrHelper.get().recordDelay();
                PlayActivity.this.runOnUiThread(PlayActivity.this.createRefreshTask());
            }
        };
        if (DrHelper.get().reloadPlayerWhileSwitchRecord()) {
            releasePlayer();
        }
        preCallAPI();
        playSound(isRecordingNow() ? R.raw.rec_stop : R.raw.rec_start);
        if (isRecordingNow()) {
            DrHelper.get().stopRecord(commandCallback);
        } else {
            DrHelper.get().startRecord(commandCallback);
        }
    }

    /**
     * The device's before and after hooks frame the capture: the stream is released before the
     * photo and restarted after it, but only when the preview was active. An empty failure message
     * is replaced by the default text.
     */
    private void takePhoto2() {
        preCallAPI();
        playSound(R.raw.shutter_v2);
        DrHelper.get().takePhoto(new DrHelper.CommandCallback() {
            @Override
            public void after() {
                PlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayActivity.this.isPreLiveHidden()) {
                            PlayActivity.this.playLiveStream();
                        }
                    }
                });
            }

            @Override
            public void before() {
                PlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayActivity.this.releasePlayer();
                    }
                });
            }

            @Override
            public void onFailure(String str) {
                Log.d(PlayActivity.TAG, "takePhoto::onFailure>msg:" + str);
                PlayActivity playActivity = PlayActivity.this;
                if (TextUtils.isEmpty(str)) {
                    str = PlayActivity.this.getString(R.string.take_picture_fail);
                }
                playActivity.showToast(str);
                PlayActivity.this.afterCallAPI();
            }

            @Override
            public void onSuccess() {
                PlayActivity.this.showToast(R.string.take_picture_success);
                PlayActivity.this.afterCallAPI();
            }
        });
    }

    /**
     * The switch buttons stay in the layout as INVISIBLE on single-camera devices, so the
     * surrounding buttons keep their places.
     */
    private void updateCameraSwitchButtons() {
        boolean isMultiCam = DrHelper.get().isMultiCam();
        findViewById(R.id.im_camera_switch).setVisibility(isMultiCam ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.im_camera_switch_land).setVisibility(isMultiCam ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateLandButtons() {
        //显示条件，横屏 && 显示控制按钮
        boolean visibility = VisibilityKit.isLandScreen() && liveControllerButtonsLand.getVisibility() == View.VISIBLE;
        settingsButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        drGalleryLandButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * When landscape is true, the title bar and portrait controller are hidden, and the landscape
     * controls are shown.
     */
    private void applyOrientationLayout(boolean landscape) {
        // Portrait shows the title bar and the portrait controller; landscape hides both in favour
        // of the finish button and the landscape controls.
        this.titleBg.setVisibility(landscape ? View.GONE : View.VISIBLE);
        this.videoFinishButton.setVisibility(landscape ? View.VISIBLE : View.GONE);
        this.liveControllerView.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (landscape) {
            showLiveControls();
        } else {
            hideLiveControls();
        }
        // The settings and gallery buttons need both the landscape argument and VisibilityKit
        // reporting a landscape screen.
        if (landscape && VisibilityKit.isLandScreen()) {
            this.settingsButton.setVisibility(View.VISIBLE);
            this.drGalleryLandButton.setVisibility(View.VISIBLE);
        } else {
            this.settingsButton.setVisibility(View.GONE);
            this.drGalleryLandButton.setVisibility(View.GONE);
        }
        // Long press to stop the preview works only in portrait.
        if (landscape) {
            this.videoView.setLongClickable(false);
        } else {
            this.videoView.setLongClickable(true);
        }
    }

    /**
     * Must run after initView because it touches the views; initPlayer creates the player on first
     * use. The player receives true for portrait, the opposite of the flag given here.
     */
    private void applyOrientation(boolean landscape) {
        initPlayer(landscape);
        this.player.onConfigurationChanged(!landscape);
        this.player.setTouchable(landscape);
        this.liveController.setLandOrientation(landscape);
        applyOrientationLayout(landscape);
    }

    /**
     * Redraws every status icon from DrHelper's current state and the current orientation; only
     * one variant (portrait or land) of each icon is visible at a time. Called after most commands
     * and broadcasts, possibly from several paths, hence synchronized.
     */
    synchronized private void updateViews() {
        updateCameraSwitchButtons();
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isRecordingNow()) {
            // The recording dot fades from 0.1 to full opacity over 1 s. An infinite repeat count
            // keeps it running until clearAnimation.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(1000L);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            // The animation is attached to the icon of the current orientation and cleared from
            // the other, so a rotation does not leave two blinking dots.
            if (landscape) {
                this.recordFlag.clearAnimation();
                this.recordFlag.setVisibility(View.INVISIBLE);
                this.recordFlagLand.setVisibility(View.VISIBLE);
                this.recordFlagLand.setAnimation(alphaAnimation);
            } else {
                this.recordFlagLand.clearAnimation();
                this.recordFlagLand.setVisibility(View.INVISIBLE);
                this.recordFlag.setVisibility(View.VISIBLE);
                this.recordFlag.setAnimation(alphaAnimation);
            }
            alphaAnimation.start();
        } else {
            this.recordFlag.clearAnimation();
            this.recordFlagLand.clearAnimation();
            this.recordFlag.setVisibility(View.INVISIBLE);
            this.recordFlagLand.setVisibility(View.INVISIBLE);
        }
        Boolean audioState = getAudioState();
        if (audioState == null) {
            this.audioFlag.setVisibility(View.GONE);
            this.audioFlagLand.setVisibility(View.INVISIBLE);
        } else if (landscape) {
            this.audioFlag.setVisibility(View.GONE);
            this.audioFlagLand.setVisibility(View.VISIBLE);
            this.audioFlagLand.setImageResource(audioState ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        } else {
            this.audioFlagLand.setVisibility(View.INVISIBLE);
            this.audioFlag.setVisibility(View.VISIBLE);
            this.audioFlag.setImageResource(audioState ? R.drawable.preview_audio_on : R.drawable.preview_audio_off);
        }
        Boolean eventState = getEventState();
        // A null event state is treated the same as false.
        if (eventState == null || !eventState) {
            this.eventFlag.setVisibility(View.GONE);
            this.eventFlagLand.setVisibility(View.INVISIBLE);
        } else {
            if (landscape) {
                this.eventFlag.setVisibility(View.GONE);
                this.eventFlagLand.setVisibility(View.VISIBLE);
            } else {
                this.eventFlagLand.setVisibility(View.INVISIBLE);
                this.eventFlag.setVisibility(View.VISIBLE);
            }
        }
        if (DrHelper.get().showEventRecordButton()) {
            this.eventRecordButton.setVisibility(View.VISIBLE);
            this.eventRecordLandButton.setVisibility(View.VISIBLE);
        } else {
            this.eventRecordButton.setVisibility(View.GONE);
            this.eventRecordLandButton.setVisibility(View.GONE);
        }
        // isRecordingNow asks DrHelper each time, so the icon, text and land icon reflect the
        // state at the moment of each call.
        int i = isRecordingNow() ? R.drawable.preview_stop_record : R.drawable.preview_start_record;
        this.recordTriggerButton.setCompoundDrawablesWithIntrinsicBounds(0, i, 0, 0);
        this.recordTriggerButton.setText(isRecordingNow() ? "停止录像" : "开启录像");
        this.recordTriggerLandButton.setImageResource(isRecordingNow() ? R.drawable.preview_stop_record : R.drawable.preview_start_record);
    }

    /**
     * Applies the static flag; called at view setup and when the tip is closed.
     */
    private void updateTipVisibility() {
        if (tipVisible) {
            tipGroup.setVisibility(View.VISIBLE);
        } else {
            tipGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Handler for a layout click attribute; behaves exactly like the back key.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Checks whether settings may open before calling openSettings, which checks
     * enterSettingsCheck again once the settings status is done.
     */
    public void clickSettings(View view) {
        if (!DrHelper.get().enterSettingsCheck()) {
            showToast(R.string.stop_recording_to_take_picture);
        } else {
            openSettings();
        }
    }

    /**
     * Skips the dismiss while finishing, and any exception from a window already gone is printed
     * instead of thrown.
     */
    private void dismissLoadingDialog() {
        try {
            if (!isFinishing() && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideTipStatus(View view) {
        tipVisible = false;
        updateTipVisibility();

    }

    /**
     * Safe to call from background threads such as the settings poller, since the dismiss is
     * posted to the UI thread.
     */
    public void hideWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * In portrait the player may consume back first, for example to leave its own full screen; in
     * landscape, or when it declines, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (VisibilityKit.isPortraitScreen()) {
            TimaPlayer timaPlayer = this.player;
            if (timaPlayer != null && timaPlayer.onBackPressed()) {
                return;
            }
        }
        exitActivity();
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that TimaUtil judges too close together, so a double tap does not send a
        // command twice.
        if (TimaUtil.isQuickClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.app_video_finish) {
            onBackPressed();
        } else if (id == R.id.btn_take_photo || id == R.id.im_take_photo_land) {
            takePhoto2();
        } else if (id == R.id.btn_record_trigger || id == R.id.im_record_trigger_land) {
            toggleRecord();
        } else if (id == R.id.btn_record_trigger_event || id == R.id.btn_record_trigger_event_land) {
            startEventRecord2();
        } else if (id == R.id.im_camera_switch || id == R.id.im_camera_switch_land) {
            switchCamera2();
        } else if (id == R.id.im_orientation_switch) {
            toggleFullScreen();
        } else if (id == R.id.btn_dr_gallery || id == R.id.btn_dr_gallery_land) {
            chooseStorageAndOpen();
        } else if (id == R.id.btn_local_gallery) {
            openLocalGallery();
        } else if (id == R.id.img_pre_live) {
            startPreviewDelayed(false);
            this.previewStopped = false;
        } else if (id == R.id.img_cross_lines) {
            showCrossLinesDialog();
        }
    }

    /**
     * Landscape hides the system bars and lets the player area fill the height with width
     * following its aspect ratio; portrait swaps the two sizes. Then player, controls and icons
     * are switched to the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean z = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (z) {
            this.visibilityKit.hideSystemBar();
        } else {
            this.visibilityKit.showSystemBar();
        }
        FrameLayout aspectRatioLayout = this.aspectRatioLayout;
        if (aspectRatioLayout != null) {
            ViewGroup.LayoutParams layoutParams = aspectRatioLayout.getLayoutParams();
            if (z) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            this.aspectRatioLayout.setLayoutParams(layoutParams);
        }
        applyOrientation(z);
        updateViews();
    }

    /**
     * Order matters: views must exist before VisibilityKit and applyOrientation use them, and the
     * player is built here via applyOrientation. setPreStatusStart is called once here, which
     * firstResume makes the first onResume skip.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_play);
        this.loadingDialog = new TimaLoadingDialog(this, "正在加载");
        initView();
        this.visibilityKit = VisibilityKit.newInstance(this, VisibilityKit.DEF_HIDE_VIS, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        applyOrientation(VisibilityKit.isLandScreen());
        socketStatusOn();
        this.firstResume = true;
        DrHelper.get().setPreStatusStart();
        registerHomeReceiver();
    }

    /**
     * If the activity closes while marked as leaving for a sub page, onPause sent no exit notice,
     * so it is sent here, followed by an asynchronous record start. Receivers are removed and the
     * player destroyed last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.leavingForSubPage) {
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    Log.d(PlayActivity.TAG, "notifyDvrAppExit done");
                    DrHelper.get().startRecordAsync();
                }
            });
        }
        registerDrReceiver();
        socketStatusOff();
        destroyPlayer();
    }

    /**
     * Within 500 ms of an accepted home broadcast nothing happens, since the receiver already
     * handled the exit. Otherwise the stream is released, and unless a sub page is opening the
     * device gets an exit notice followed by startRecord; exitPlay is sent in every non-skipped
     * case.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isRecentlyPaused()) {
            return;
        }
        DrHelper.get().setPreStatusStop();
        releasePlayer();
        if (!this.leavingForSubPage) {
            DrHelper.get().notifyDvrAppExit(new DrHelper.CommandCallback(this) {
                @Override
                public void done() {
                    Log.d(PlayActivity.TAG, "notifyDvrAppExit done");
                    DrHelper.get().startRecord(new DrHelper.CommandCallback(PlayActivity.this) {
                        @Override
                        public void done() {
                            Log.d(PlayActivity.TAG, "onPauseonPause startRecord done");
                            PlayActivity.this.updateViews();
                        }
                    });
                }
            });
        }
        exitPlay();
    }

    /**
     * Locks the screen to portrait and clears the media-list flag before the recent-pause check,
     * so both apply even when the rest is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DrHelper.get().setInMediaList(false);
        if (isRecentlyPaused()) {
            return;
        }
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            DrHelper.get().setPreStatusStart();
        }
        updateViews();
        // Reset here so the next onPause, unless a sub page is opened again, sends the exit
        // notice.
        this.leavingForSubPage = false;
        // With auto preview on, the pre-live image is hidden and a loading indicator shown right
        // away; the actual playback starts later through enterPlay and autoPreview2.
        if (!DrHelper.get().autoPreview() || this.previewStopped) {
            this.preLiveView.setVisibility(View.VISIBLE);
        } else {
            this.preLiveView.setVisibility(View.GONE);
            TimaPlayer timaPlayer = this.player;
            if (timaPlayer != null) {
                timaPlayer.showLoading();
            }
        }
        this.crossLinesView.setVisibility(DrHelper.get().crossLines() ? View.VISIBLE : View.GONE);
        // Starts the chain notifyDVRAppEnter, enterPlay, doEnterPlay, startRecord and
        // autoPreview2, each step waiting for the previous device answer.
        DrHelper.get().notifyDVRAppEnter(new DrHelper.CommandCallback(this) {
            @Override
            public void done() {
                Log.d(PlayActivity.TAG, "notifyDVRAppEnter done");
                PlayActivity.this.enterPlay();
                PlayActivity.this.updateViews();
            }
        });
        String code = DRApplication.code();
        // Only code "1032" forces full window brightness.
        boolean is1032 = code.equals("1032");
        if (is1032) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = 1.0f;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            this.visibilityKit.autoStatusBar();
        }
    }

    /**
     * Shows the loading dialog on the UI thread; each command pairs it with afterCallAPI or
     * hideWaitingDialog in its callbacks.
     */
    public void preCallAPI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayActivity.this.showWaitingDialog();
            }
        });
    }

    /**
     * Cancels the previous toast so quick successive messages replace each other instead of
     * queueing.
     */
    public void showToast(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlayActivity.this.toast != null) {
                    PlayActivity.this.toast.cancel();
                }
                PlayActivity playActivity = PlayActivity.this;
                playActivity.toast = Toast.makeText(playActivity, i, Toast.LENGTH_SHORT);
                PlayActivity.this.toast.show();
            }
        });
    }

    public void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlayActivity.this.toast != null) {
                    PlayActivity.this.toast.cancel();
                }
                PlayActivity playActivity = PlayActivity.this;
                playActivity.toast = Toast.makeText(playActivity, str, Toast.LENGTH_SHORT);
                PlayActivity.this.toast.show();
            }
        });
    }

    /**
     * Does nothing when the activity is finishing or the dialog is already open, so repeated
     * preCallAPI calls keep a single dialog; show errors are printed, not thrown.
     */
    private void showWaitingDialog() {
        if (!isFinishing() && !this.loadingDialog.isShowing()) {
            try {
                this.loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                this.loadingDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                this.loadingDialog.show();
                this.loadingDialog.getWindow().clearFlags(8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the field after unregistering so socketStatusOn can register again.
     */
    private void socketStatusOff() {
        if (this.socketStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.socketStatusReceiver);
            this.socketStatusReceiver = null;
        }
    }

    /**
     * Registers once; a second call while registered is a no-op.
     */
    private void socketStatusOn() {
        if (this.socketStatusReceiver != null) {
            return;
        }
        this.socketStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each flag defaults to false and acts on its own, so one broadcast may refresh
                // icons, reload the stream and switch camera together; the message is shown first,
                // and a missing one is ignored by showNotifyMessage.
                boolean booleanExtra = intent.getBooleanExtra("notify_refresh", false);
                boolean booleanExtra2 = intent.getBooleanExtra("notify_reload", false);
                boolean booleanExtra3 = intent.getBooleanExtra("notify_switch_camera", false);
                String stringExtra = intent.getStringExtra("notify_msg");
                PlayActivity.this.showNotifyMessage(stringExtra);
                if (booleanExtra) {
                    PlayActivity.this.updateViews();
                }
                if (booleanExtra2) {
                    PlayActivity.this.reloadPlayerUi();
                }
                if (booleanExtra3) {
                    PlayActivity.this.switchCamera2();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(this.socketStatusReceiver, new IntentFilter("com.dc.lib.dr.res.utils.DrHelper.ACTION_DR_NOTIFY"));
    }
}
