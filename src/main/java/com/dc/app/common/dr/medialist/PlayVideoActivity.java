/*
 * Plays a list of recorder or phone videos handed over through HotStatus, starting at a stored
 * position, and wraps around on next and previous. For each item, resolvePlayUrl picks a
 * downloaded copy under the configured video folder if one exists, otherwise the remote URL.
 * playCurrentMedia then starts the player and recomputes the per-item state that the menu actions
 * read (isMp4, outputFileName, speed, trace points). The overflow menu offers edit, save,
 * frame-by-frame, GIF, download, delete and share, and remuxes non-mp4 files with ffmpeg into the
 * cache share folder first where needed. On exit the caller receives NEED_REFRESH and LAST_NAME in
 * the result intent.
 */
package com.dc.app.common.dr.medialist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.module.ListPopupAdapter;
import com.dc.app.common.dr.medialist.module.ListPopupItem;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaProgressDialog;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.util.SaveImageUtil;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.PausedByHomeKit;
import com.dc.lib.dr.res.utils.VisibilityKit;
import com.dc.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.dc.lib.ffmpeg.FFMpegKit;
import com.dc.lib.ijkplayer.PlayerActionListener;
import com.dc.lib.ijkplayer.TimaPlayer;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class PlayVideoActivity extends BaseActivity {
    /**
     * Action ids double as the popup items' ids; showMorePop switches on the clicked row's id cast
     * to int, so these values must stay distinct.
     */
    private static final int ACTION_EDIT = 0;
    private static final int ACTION_SAVE_PHONE = 1;
    private static final int ACTION_FRAME = 2;
    private static final int ACTION_GIF = 3;
    private static final int ACTION_DOWNLOAD = 4;
    private static final int ACTION_DELETE = 5;
    private static final int ACTION_SHARE = 6;
    private static final int INVALID_POSITION = -1;
    private static final String SHARE_DIR_NAME = "share";
    private static final int REQUEST_VIDEO_MAP = 1;
    private static final String TAG = "PlayVideoActivity";

    /**
     * SPEED_VALUES and SPEED_LABELS are read in parallel with the same speedIndex, so both arrays
     * must keep the same length and order.
     */
    private static final float[] SPEED_VALUES = new float[]{0.5f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static final String[] SPEED_LABELS = new String[]{"0.5倍速", "1倍速", "1.25倍速", "1.5倍速", "2倍速"};
    /**
     * Playback starts at SPEED_NORMAL_INDEX (1.0), and cycling wraps to SPEED_DEFAULT_INDEX, so
     * taps go 1x, 1.25x, 1.5x, 2x, 0.5x, 1x and so on.
     */
    private static final int SPEED_NORMAL_INDEX = 1;
    private static final int SPEED_DEFAULT_INDEX = 0;
    private static final int SYSTEM_BAR_DELAY_MS = 300;

    private Activity activity;
    private TimaPlayer player = null;
    
    private List<MediaItem> items;
    /**
     * Index into items; getCurrentMediaItem clamps it back into range after the list shrinks.
     */
    private int position;
    private MediaItem currentItem;
    private int speedIndex = SPEED_NORMAL_INDEX;
    
    /**
     * isLocal is fixed for the whole session from HotStatus. isLocalCached is recomputed per item
     * and is true only while mediaUrl names a file on the phone; it decides the menu contents and
     * whether speed control is offered.
     */
    private boolean isLocal;
    private boolean isLocalCached;
    /**
     * isMp4 and outputFileName are derived from mediaUrl on every playCurrentMedia call, so they
     * always describe the item now playing.
     */
    private boolean isMp4;
    private String mediaUrl;
    private String outputFileName;
    private String videoDir;
    
    private boolean controlsVisible = true;
    /**
     * Set after a download or delete so the calling screen can reload its list; it is returned as
     * NEED_REFRESH.
     */
    private boolean needRefresh;
    
    /**
     * currentTask holds the running download or delete so onDestroy can cancel it. cancelRequested
     * lets the failure callbacks tell a user cancel apart from a real error.
     */
    private Cancelable currentTask;
    private boolean cancelRequested = false;
    
    private MediaConfig mediaConfig;
    private Handler handler;
    private VisibilityKit visibilityKit;
    private Toast toast;
    public PausedByHomeKit pausedByHome;
    private TimaMsgDialog msgDialog;
    private Dialog popupDialog;
    private View traceNoticeView;
    private TextView titleView;
    private TextView speedView;
    private View topBarLayout;
    /**
     * Filled asynchronously by PoiLoaderThread for local items; they stay null while loading or
     * when no trace points match.
     */
    private List<Poi> startPois;
    private List<Poi> stopPois;

    /**
     * Called by the player with a captured frame; saving runs on a worker thread inside
     * saveSnapshot.
     */
    private TimaPlayer.SnapshotListener snapshotListener =
            new TimaPlayer.SnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    Log.d(TAG, "width:" + (bitmap != null ? bitmap.getWidth() : "null"));
                    saveSnapshot(bitmap);
                }
            };
    
    /**
     * Next and previous reset the player, move position with wrap-around (advanceItem/retreatItem
     * also re-resolve the URL and title), then start the new item.
     */
    private PlayerActionListener actionListener =
            new PlayerActionListener() {
                @Override
                public void onNextClicked() {
                    if (player != null) {
                        player.refresh();
                        advanceItem();
                        playCurrentMedia();
                    }
                }

                @Override
                public void onPreviousClicked() {
                    if (player != null) {
                        player.refresh();
                        retreatItem();
                        playCurrentMedia();
                    }
                }
            };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        pausedByHome = PausedByHomeKit.create(this);
        setContentView(R.layout.activity_media_play_video, Color.BLACK);
        topBarLayout = findViewById(R.id.top_bar_layout);
        titleView = findViewById(R.id.tv_title);
        activity = this;
        
        traceNoticeView = findViewById(R.id.video_trace_notice);
        traceNoticeView.setVisibility(View.GONE);
        speedView = findViewById(R.id.app_video_speed);
        speedView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Speed changes only when the VIP check passes and a player exists; after
                        // the last entry (2x) the index wraps to 0 (0.5x).
                        if (UserManage.getInstance().checkVIP(PlayVideoActivity.this, "multiple_playback") && player != null) {
                            speedIndex++;
                            if (speedIndex >= SPEED_VALUES.length) {
                                speedIndex = SPEED_DEFAULT_INDEX;
                            }
                            updateSpeedView();
                        }
                    }
                });

        // The launching screen must fill HotStatus before starting this activity. With an empty
        // list or position -1, the activity shows a toast and finishes before any player or folder
        // work happens.
        items = HotStatus.getItems();
        position = HotStatus.getPos();
        if (items == null || items.size() == 0 || position == INVALID_POSITION) {
            Toast.makeText(this, "无视频信息", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Emptying the share folder on each launch removes copies left by earlier sessions; an
        // IOException is only printed and playback continues.
        resetShareDir();
        handler = new Handler();
        mediaConfig = MediaConfig.getInstance();
        // Without a MediaConfig there is no video folder to resolve local copies against, so the
        // activity finishes silently.
        if (mediaConfig == null) {
            finish();
            return;
        }
        isLocal = HotStatus.isLocal();
        videoDir = mediaConfig.getVideoPath();
        currentItem = items.get(position);
        // Items from the phone list play their url as-is and count as cached. Recorder items go
        // through resolvePlayUrl, which prefers an already-downloaded copy.
        if (isLocal) {
            mediaUrl = currentItem.url;
            isLocalCached = true;
        } else {
            resolvePlayUrl();
        }

        // 网络地址中的空格转义为%20
        if (mediaUrl.startsWith("http")) {
            mediaUrl = mediaUrl.replaceAll(" ", "%20");
        }
        visibilityKit = VisibilityKit.newInstance(this);
        
        // initPlayer must run after mediaUrl is final, because the codec config, seekability and
        // the first play call all read it.
        initPlayer();
        titleView.setText(currentItem.name);
        setStatusBarColor(Color.BLACK);
    }

    /**
     * Deletes and recreates cacheDir/share, the folder used for remux output and share copies.
     */
    private void resetShareDir() {
        try {
            File file = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR_NAME);
            FileUtils.deleteDirectory(file);
            FileUtils.forceMkdir(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Synchronized with dismissPopup so that building and dismissing the popup do not interleave;
     * any exception while building it is printed and the tap is ignored.
     */
    public synchronized void clickMore(View v) {
        try {
            showMorePop(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the map for the current item, gated by a VIP check. The point lists may still be null
     * if the loader thread has not finished.
     */
    public void clickVideoTrace(View v) {
        if (UserManage.getInstance().checkVIP(this, "car_track")) {
            openVideoMap(currentItem, startPois, stopPois);
        }
    }

    /**
     * Hardware decoding config is applied only when canUseMediaCodec agrees. The info listener
     * shows a download hint for http or rtsp URLs when info code 701 arrives, at most three times
     * per player, because retryCount lives in the listener and is not reset on item changes. The
     * completion and error callbacks do nothing.
     */
    private void initPlayer() {
        player = new TimaPlayer(this);
        if (canUseMediaCodec()) {
            player.setCustomConfig(DrHelper.get().getMediaCodecConfig(mediaUrl));
        }
        
        player.setSeekable(DrHelper.get().playerSeekable(mediaUrl));
        player.gesture(true);
        player.enableTextureView();
        player.setSnapshotListener(snapshotListener);
        player.setActionListener(actionListener);
        // Control-panel visibility drives both the top bar and the trace notice through
        // setControlsVisible.
        player.onControlPanelVisibilityChange(isShowing -> setControlsVisible(isShowing)).onComplete(new Runnable() {
            public void run() {}
        }).onInfo(new TimaPlayer.OnInfoListener() {
            public int retryCount = 0;

            public void onInfo(int what, int extra) {
                if (what == 701) {
                    String url = mediaUrl.toLowerCase();
                    if (url.startsWith("http:") || url.startsWith("rtsp:")) {
                        if (retryCount < 3) {
                            retryCount++;
                            showToast("下载到本地相册观看更流畅");
                        }
                    }
                }
            }
        }).onError(new TimaPlayer.OnErrorListener() {
            public void onError(int what, int extra) {}
        });
        playCurrentMedia();
    }

    private void playCurrentMedia() {
        if (player != null) {
            // From the url now playing, after next/previous too. Example: ".../clip_01.ts" gives
            // isMp4 false and outputFileName "clip_01.mp4".
            isMp4 = FilenameUtils.getExtension(mediaUrl).equalsIgnoreCase("mp4");
            outputFileName = FilenameUtils.getBaseName(mediaUrl) + ".mp4";
            // Speed is reapplied after play so each item gets the rate that matches its cached
            // state. loadTraceData then clears the old item's points before loading new ones.
            player.play(mediaUrl);
            updateSpeedView();
            loadTraceData();
        } else {
            // Reached only if initPlayer did not create a player; the activity cannot continue, so
            // it finishes.
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns null only for an empty list. Otherwise it clamps position, for example 5 with 3
     * items becomes 2, makes that item current and re-resolves its URL and title as a side effect,
     * so callers need not call resolvePlayUrl themselves.
     */
    public synchronized MediaItem getCurrentMediaItem() {
        int size = items.size();
        if (size == 0) {
            return null;
        } else {
            if (position < 0) {
                position = 0;
            } else if (position > size - 1) {
                position = size - 1;
            }
            currentItem = items.get(position);
            resolvePlayUrl();
            return currentItem;
        }
    }

    /**
     * Wraps from the last index to the first, for example 2 of 3 items goes to 0.
     */
    private synchronized MediaItem advanceItem() {
        int size = items.size();
        if (position >= size - 1) {
            position = 0;
        } else {
            position++;
        }

        return getCurrentMediaItem();
    }

    /**
     * Wraps from the first index to the last, for example 0 of 3 items goes to 2.
     */
    private synchronized MediaItem retreatItem() {
        int size = items.size();
        if (position <= 0) {
            position = size - 1;
        } else {
            position--;
        }

        return getCurrentMediaItem();
    }

    private void resolvePlayUrl() {
        try {
            isLocalCached = false;
            String localPath = MediaUtils.buildLocalPath(videoDir, currentItem);
            if (new File(localPath).exists()) {
                mediaUrl = localPath;
                isLocalCached = true;
            } else {
                mediaUrl = TextUtils.isEmpty(currentItem.smallUrl) ? currentItem.url : currentItem.smallUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaUrl = currentItem.url;
        }
        // 网络地址中的空格转义为%20
        if (mediaUrl.startsWith("http")) {
            mediaUrl = mediaUrl.replaceAll(" ", "%20");
        }
        // The title is set here because every item change passes through this method.
        titleView.setText(currentItem.name);
    }

    @Override
    public void onBackPressed() {
        // In portrait the player gets the first chance at the back key; if it consumes it, the
        // activity stays open.
        if (VisibilityKit.isPortraitScreen()) {
            if (player != null && player.onBackPressed()) {
                return;
            }
        }
        
        if (isLocal) {
            finishWithResult();
            return;
        }
        
        // For recorder playback the recorder is notified first, and the activity finishes only in
        // the command's done callback, with a loading dialog in between.
        showLoadingDialog();
        DrHelper.get().notifyDVRAppExitPlaying(new DrHelper.CommandCallback(this) {
            public void done() {
                Log.d(TAG, "notifyDVRAppExitPlaying done");
                hideLoadingDialog();
                finishWithResult();
            }
        });
    }

    private void finishWithResult() {
        // Clears the home-event flag that onResume sets, as the other in-app navigations in this
        // class do, before leaving.
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        
        Intent intent = new Intent();
        intent.putExtra("NEED_REFRESH", needRefresh);
        intent.putExtra("LAST_NAME", currentItem.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the map screen with DELETED true counts. The current item is dropped
        // and refreshCurrentItem plays the clamped neighbour, or leaves if the list is now empty.
        if (requestCode == REQUEST_VIDEO_MAP && resultCode == RESULT_OK && data.getBooleanExtra("DELETED", false)) {
            needRefresh = true;
            items.remove(currentItem);
            refreshCurrentItem();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the system bars and landscape hides them. The player is told the new
        // orientation, and the popup is dismissed because its placement was computed from the old
        // layout.
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            if (visibilityKit != null) {
                visibilityKit.showSystemBar();
            }
        } else {
            if (visibilityKit != null) {
                visibilityKit.hideSystemBar();
            }
        }

        if (player != null) {
            player.onConfigurationChanged(isPortrait);
        }
        dismissPopup();
    }

    /**
     * True if DrHelper forces it. Otherwise it is true only for a non-http path to an existing
     * file ending in .mp4 or .ts, compared case-insensitively; for example "/x/a.TS" gives true
     * and a remote URL gives false.
     */
    private boolean canUseMediaCodec() {
        if (DrHelper.get().forceMediaCodec()) {
            return true;
        } else if (!mediaUrl.startsWith("http") && new File(mediaUrl).exists()) {
            String url = mediaUrl.toLowerCase();
            return url.endsWith(".mp4") || url.endsWith(".ts");
        } else {
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // In landscape the bars are hidden after a 300 ms delay rather than immediately on
            // focus gain.
            if (visibilityKit.isLand()) {
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                visibilityKit.hideSystemBar();
                            }
                        },
                        SYSTEM_BAR_DELAY_MS);
            } else {
                visibilityKit.showSystemBar();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        if (pausedByHome != null) {
            // Marks the next home event as expected; the in-app navigations clear this flag before
            // they leave.
            pausedByHome.setNextHomeEvent(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
        if (pausedByHome != null) {
            pausedByHome.onPause();
        }
    }

    /**
     * The pending task is cancelled with cancelRequested set, so a failure callback that still
     * arrives reports a cancel rather than an error.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissMsgDialog();
        if (player != null) {
            player.onDestroy();
        }

        try {
            if (currentTask != null) {
                cancelRequested = true;
                currentTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached local files get the full menu; remote items get only download, plus delete where
     * allowed. List order is display order, and delete appears only when HotStatus.hasDelete() is
     * true.
     */
    private List<ListPopupItem> buildPopupItems() {
        List<ListPopupItem> list = new ArrayList<>();
        if (isLocalCached) {
            list.add(new ListPopupItem(ACTION_EDIT, "编辑"));
            list.add(new ListPopupItem(ACTION_SAVE_PHONE, "保存至手机"));
            list.add(new ListPopupItem(ACTION_FRAME, "逐帧播放"));
            list.add(new ListPopupItem(ACTION_GIF, "视频转GIF"));
            if (HotStatus.hasDelete()) {
                list.add(new ListPopupItem(ACTION_DELETE, "删除"));
            }
            list.add(new ListPopupItem(ACTION_SHARE, "分享"));
        } else {
            list.add(new ListPopupItem(ACTION_DOWNLOAD, "下载"));
            if (HotStatus.hasDelete()) {
                list.add(new ListPopupItem(ACTION_DELETE, "删除"));
            }
        }
        return list;
    }

    /**
     * The editor receives mediaUrl directly, without the remux step the share and save actions
     * use.
     */
    private void openEditor() {
        launchSnsActivity(mediaUrl, true);
    }

    private void saveToPhone() {
        // Always remuxes first, even for mp4, then copies the temp file into DCIM under
        // outputFileName; FileUtils.copyFile replaces a file of that name. The copy is then
        // broadcast so the gallery can see it.
        transcodeForShare(new ProcessCallback() {
            public void onProcessed(boolean processed, String path) {
                if (processed) {
                    File originFile;
                    try {
                        originFile = FileUtils.getFile(path);
                        
                        File targetFile =
                                FileUtils.getFile(
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                                                + '/'
                                                + outputFileName);
                        FileUtils.copyFile(originFile, targetFile);
                        SaveImageUtil.broadcastFileToDcim(PlayVideoActivity.this.mContext, targetFile.getAbsolutePath());
                        showMessageDialog("视频已保存到手机相册：\n" + targetFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("处理视频异常");
                    }
                } else {
                    showToast("处理视频异常");
                }
            }
        });
    }

    /**
     * Starts the GIF screen by class name and passes the raw mediaUrl, which may not be mp4.
     */
    private void openVideoToGif() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.dc.app.main.sns.activity.VideoToGIFActivity");
        intent.putExtra("VIDEO_URL", mediaUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Overwrites the shared HotStatus item, points and local/delete flags that the map screen
     * reads. The map's result comes back in onActivityResult under REQUEST_VIDEO_MAP.
     */
    private void openVideoMap(MediaItem src, List<Poi> starts, List<Poi> stops) {
        HotStatus.setSwapItem(src);
        HotStatus.setPois(starts, stops);
        HotStatus.setLocal(true);
        HotStatus.setDelete(true);
        Intent intent = Small.getIntentOfUri("plugin.common.dr/video_map", activity);
        intent.putExtra("fromTrace", true);
        startActivityForResult(intent, REQUEST_VIDEO_MAP);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Downloads the current item as a one-element list. The player is stopped during the transfer
     * and restarted from the same URL resolution afterwards.
     */
    private void downloadCurrentMedia() {
        List<MediaItem> list = new ArrayList<>();
        list.add(currentItem);
        MediaDataAccess.getInstance()
                .downloadFiles(
                        list,
                        true,
                        new MediaDataAccess.FilesActionListener(handler) {
                            public TimaProgressDialog progressDialog;
                            public int resumePosition = 0;

                            // Saves the playback position before stopping, so a failed or
                            // cancelled download resumes where it was. The dialog's close button
                            // marks the cancel and drops currentTask before cancelling.
                            public void onPreAction(List<MediaItem> unUse, final Cancelable cancelable) {
                                currentTask = cancelable;
                                resumePosition = player.getCurrentPosition();
                                player.stop();
                                progressDialog = new TimaProgressDialog(activity, "正在下载...");
                                progressDialog.setCancelable(false);
                                progressDialog.setCloseButton(
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelRequested = true;
                                                currentTask = null;
                                                cancelable.cancel();
                                                progressDialog.setMsg("正在取消...");
                                            }
                                        });
                                progressDialog.setProgress(0);
                                progressDialog.show();
                            }

                            public void onStep(MediaItem item, List<MediaItem> list) {
                                progressDialog.setMsg("正在下载文件：" + (list.indexOf(item) + 1) + '/' + list.size());
                                progressDialog.setProgress(0);
                            }

                            public void onSubStep(long read, long download) {
                                // Percentage of bytes read; for example 512 of 2048 gives 25. Only
                                // the single progress bar is updated.
                                progressDialog.setProgress((int) (100.0F * (float) read / (float) download));
                            }

                            public void onActionSucceed(List<MediaItem> list) {
                                // Resetting resumePosition makes the freshly downloaded local file
                                // start from the beginning in onActionDone.
                                resumePosition = 0;
                                needRefresh = true;
                                showToast("下载成功");
                            }

                            public void onActionFailed(List<MediaItem> unUse, List<MediaItem> list, String message) {
                                // Items in the second list are unchecked. An empty second list is
                                // reported as a cancel or as the given message; a non-empty one is
                                // handled as success.
                                Iterator<MediaItem> iterator = list.iterator();
                                while (iterator.hasNext()) {
                                    iterator.next().checked = false;
                                }

                                if (list.size() == 0) {
                                    if (cancelRequested) {
                                        showToast("下载已取消");
                                    } else {
                                        showToast(message);
                                    }
                                } else {
                                    onActionSucceed(list);
                                }
                            }

                            public void onActionDone() {
                                if (!PlayVideoActivity.this.isFinishing()) {
                                    progressDialog.dismiss();
                                    // resolvePlayUrl now finds the downloaded file, which switches
                                    // to local playback, so seekability and the speed control are
                                    // re-evaluated for the new URL.
                                    resolvePlayUrl();
                                    player.setSeekable(DrHelper.get().playerSeekable(mediaUrl));
                                    player.refresh();
                                    player.replayWithSeek(mediaUrl, resumePosition);
                                    updateSpeedView();
                                }
                            }
                        });
    }

    private void deleteCurrent() {
        // Playback is released before deleting so the file is not in use. cancelRequested is reset
        // so an earlier cancel does not colour this operation's failure message.
        if (player != null) {
            player.onBackPressed();
            player.stop();
        }

        List<MediaItem> list = new ArrayList<>();
        list.add(currentItem);
        cancelRequested = false;
        MediaDataAccess.getInstance().deleteFiles(0, isLocal, list, new DeleteActionListener(handler, list));
    }

    public void showMorePop(View v) {
        dismissPopup();
        // Builds the popup fresh each time from buildPopupItems, so its contents follow the
        // current isLocalCached.
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_view, null);
        ListView listView = popupView.findViewById(R.id.popup_list);
        listView.setAdapter(new ListPopupAdapter(buildPopupItems()));
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismissPopup();
                        // The switch uses the item id, not the row position, because the menu's
                        // rows shift with isLocalCached and hasDelete.
                        switch ((int) id) {
                            case ACTION_EDIT:
                                openEditor();
                                break;
                            case ACTION_SAVE_PHONE:
                                saveToPhone();
                                break;
                            case ACTION_FRAME:
                                if (pausedByHome != null) {
                                    pausedByHome.setNextHomeEvent(false);
                                }
                                // The frame-by-frame viewer is gated by a VIP check and opened
                                // through shareVideo, which remuxes non-mp4 sources first.
                                if (UserManage.getInstance().checkVIP(PlayVideoActivity.this, "frame_play")) {
                                    shareVideo();
                                }

                                break;
                            case ACTION_GIF:
                                if (pausedByHome != null) {
                                    pausedByHome.setNextHomeEvent(false);
                                }
                                if (UserManage.getInstance().checkVIP(PlayVideoActivity.this, "video_to_gif")) {
                                    openVideoToGif();
                                }

                                break;
                            case ACTION_DOWNLOAD:
                                downloadCurrentMedia();
                                break;
                            case ACTION_DELETE:
                                showDeleteConfirm();
                                break;
                            case ACTION_SHARE:
                                shareVideoInternal();
                                break;
                        }
                    }
                });
        popupDialog = new Dialog(this);
        popupDialog.setContentView(popupView);
        Window window = popupDialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        // The window is shown non-focusable with the activity's system UI flags copied, and focus
        // is restored only after show, so the dialog does not bring back bars hidden in landscape.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_background));
        // Anchored from the top-right corner. For example, a 96 px square anchor at density 2
        // gives x = 48 + 20 = 68, y = 96 + 20 = 116 and width 292.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.x = v.getWidth() / 2 + dpToPx(10);
        params.y = v.getHeight() + dpToPx(10);
        params.width = dpToPx(146);
        popupDialog.show();
        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Clears the reference only after a real dismiss; a dialog that is no longer showing keeps its
     * stale reference until the next popup replaces it.
     */
    private synchronized void dismissPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    private int dpToPx(int i) {
        // Rounds to the nearest pixel; for example 10 dp at density 1.5 is 15.5, which becomes 15.
        return (int) (i * getResources().getDisplayMetrics().density + 0.5F);
    }

    // 打开逐帧播放，非mp4先转封装
    private void shareVideo() {
        // The frame viewer receives either the original mp4 path or the temp_cache.mp4 path
        // produced by the remux.
        if (!isMp4) {
            transcodeForShare(
                    new ProcessCallback() {
                        public void onProcessed(boolean processed, String path) {
                            if (processed) {
                                launchSnsActivity(path, false);
                            } else {
                                showToast("处理视频异常");
                            }
                        }
                    });
        } else {
            launchSnsActivity(mediaUrl, false);
        }
    }

    private void shareVideoInternal() {
        // Non-mp4 sources are remuxed, then copied from temp_cache.mp4 to share/outputFileName so
        // the shared file carries the item's own name. A copy IOException is only printed, with no
        // toast.
        if (!isMp4) {
            transcodeForShare(
                    new ProcessCallback() {
                        public void onProcessed(boolean processed, String path) {
                            if (processed) {
                                try {
                                    File targetFile = FileUtils.getFile(new String[]{getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR_NAME
                                                    + File.separator + outputFileName});
                                    FileUtils.copyFile(FileUtils.getFile(path), targetFile);
                                    shareFileInternal(targetFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast("处理视频异常");
                            }
                        }
                    });
        } else {
            shareFileInternal(new File(mediaUrl));
        }
    }

    private void shareFileInternal(File file) {
        if (pausedByHome != null) {
            pausedByHome.setNextHomeEvent(false);
        }
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured paths. The chooser is granted read permission on the URI.
        Uri uri = FileProvider.getUriForFile(activity, "com.dc.heijian.m.main", file);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity).setType("video/*").setStream(uri).createChooserIntent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Edit and frame modes start different activities by class name and read the path from
     * different extras.
     */
    private void launchSnsActivity(String path, boolean isEdit) {
        Intent intent = new Intent();
        if (isEdit) {
            intent.setClassName(this, "com.dc.app.main.sns.activity.VideoEditorActivity");
            intent.putExtra("DIRECT_SHARE_VIDEO", path);
            intent.putExtra("DISPLAY_TO_SHARE", true);
        } else {
            intent.setClassName(this, "com.dc.app.main.sns.activity.VideoFrameActivity");
            intent.putExtra("CHECK_FRAME_VIDEO", path);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void transcodeForShare(final ProcessCallback callback) {
        // Every remux writes to the same fixed temp file, deleted first, so a later call replaces
        // the previous result. The loading dialog spans onStart to onFinish.
        String targetPath = getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR_NAME + "/temp_cache.mp4";
        FileUtils.deleteQuietly(FileUtils.getFile(targetPath));
        runFfmpegTranscode(
                mediaUrl,
                targetPath,
                new ExecuteBinaryResponseHandler() {
                    public void onSuccess(String message) {
                        Log.d(TAG, "SUCCESS with output : " + message);
                        callback.onProcessed(true, targetPath);
                    }

                    public void onProgress(String message) {
                        Log.d(TAG, "onProgress ffmpeg:" + message);
                    }

                    public void onFailure(String message) {
                        Log.d(TAG, "SUCCESS with output : " + message);
                        callback.onProcessed(false, null);
                    }

                    public void onStart() {
                        Log.d(TAG, "onStart");
                        showLoadingDialog();
                    }

                    public void onFinish() {
                        Log.d(TAG, "onFinish");
                        hideLoadingDialog();
                    }
                });
    }

    private void runFfmpegTranscode(String srcPath, String targetPath, ExecuteBinaryResponseHandler handler) {
        String ext = FilenameUtils.getExtension(mediaUrl);
        // Video is stream-copied. Audio is copied too, except for a .mov source
        // (case-insensitive), where it is re-encoded to aac. "-y" lets ffmpeg overwrite the
        // target.
        FFMpegKit.execute(new String[] { "-i", srcPath, "-vcodec", "copy", "-acodec", (ext.equalsIgnoreCase("mov") ? "aac" : "copy"), targetPath, "-y"}, handler);
    }

    private void saveSnapshot(final Bitmap bitmap) {
        // Runs off the UI thread because PNG compression at quality 100 can be slow; showToast
        // posts back to the UI thread, which is why it can be called from here.
        new Thread(() -> {
            try {
                // Names are timestamped to the second, so two snapshots in the same second map to
                // the same file.
                String fileName = "Tima_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(System.currentTimeMillis())) +
                        ".png";
                File dest = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + '/' + fileName);
                FileUtils.forceMkdirParent(dest);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(dest))) {
                    MediaUtils.updateMediaStorage(PlayVideoActivity.this, dest);
                    showToast("截图已保存至手机相册");
                } else {
                    showToast("截图保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("截图保存失败");
            }
        }).start();
    }

    private void updateSpeedView() {
        // Only cached local files show the speed control. Elsewhere the view is INVISIBLE, which
        // keeps its layout space, and the rate is forced to 1.0 while speedIndex is kept, so the
        // chosen speed returns on the next cached item.
        if (isLocalCached) {
            speedView.setVisibility(View.VISIBLE);
            speedView.setText(SPEED_LABELS[speedIndex]);
            if (player != null) {
                player.setSpeed(SPEED_VALUES[speedIndex]);
            }
        } else {
            speedView.setVisibility(View.INVISIBLE);
            if (player != null) {
                player.setSpeed(SPEED_VALUES[SPEED_NORMAL_INDEX]);
            }
        }
    }

    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    private void showToast(final String msg) {
        // Cancels the previous toast so rapid messages replace each other instead of queueing; it
        // is posted to the UI thread so worker threads can call it.
        runOnUiThread(new Runnable() {
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void showDeleteConfirm() {
        if (currentItem == null) {
            return;
        }
        // The wording depends on whether the file lives on the phone or on the recorder.
        String msg = isLocal ? "从手机删除视频？" : "从记录仪删除视频？";
        new TimaMsgDialog.Builder(this).setMsg(msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showMessageDialog(String msg) {
        // Only one message dialog is kept; an open one is dismissed before the new one is shown.
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this).setMsg(msg).setPositiveButton("确定", null).show();
    }

    private void refreshCurrentItem() {
        // Called after the current item was removed. getCurrentMediaItem clamps to a neighbour and
        // resolves its URL; an empty list leads to onBackPressed, which for recorder playback also
        // notifies the recorder.
        MediaItem item = getCurrentMediaItem();
        if (item != null) {
            currentItem = item;
            playCurrentMedia();
        } else {
            onBackPressed();
        }
    }

    private void loadTraceData() {
        // Old points are cleared and the notice hidden first, so a new item never shows the
        // previous item's trace. Recorder items skip the lookup entirely.
        hideTraceNotice();
        startPois = null;
        stopPois = null;
        if (!isLocal) {
            Log.d(TAG, "DVR Gallery, Skip trace logic");
            return;
        }

        if (currentItem != null) {
            new PoiLoaderThread(currentItem,
                    new PoiLoadListener() {
                        public void onPoisLoaded(MediaItem item, final List<Poi> start, final List<Poi> stop) {
                            // Results are applied only if the same item is still current, compared
                            // by reference, and the fields are written on the UI thread.
                            if (currentItem == item) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        startPois = start;
                                        stopPois = stop;
                                        updateTraceNotice();
                                    }
                                });
                            }
                        }
                    }).start();
        }
    }

    /**
     * Looks up trace points for a window around item.time. Forwards uses [time, time + duration];
     * backwards uses [time - duration, time + duration]. For example, time 1000000 with duration
     * 60000 gives [1000000, 1060000] or [940000, 1060000].
     */
    private List<Poi> queryTracePois(MediaItem item, boolean forwards) {
        List<Poi> list = new ArrayList<>();
        // Reads the duration synchronously from item.url, which is why callers run this on
        // PoiLoaderThread. A duration of 0 or less yields null.
        long dura = VideoUtil.getVideoDurationSync(item.url);
        Log.d(TAG, "parseTrace, duration:" + dura);
        if (dura > 0) {
            long start = item.time;
            if (!forwards) {
                start = item.time - dura;
            }
            
            long stop = item.time + dura;
            List<TraceLoc> locs = TraceDBKit.listLoc(start, stop, 1000);
            Log.d(TAG, "parseTrace after locs:" + locs.size());
            if (locs.size() > 0) {
                for (TraceLoc loc : locs) {
                    Poi poi = new Poi();
                    poi.latitude = (float) loc.lat;
                    poi.longitude = (float) loc.lng;
                    poi.angle = loc.angle;
                    // Speed is scaled by 3.6, so 10 becomes 36.
                    poi.speed = loc.speed * 3.6f;
                    poi.active = true;
                    poi.event = false;
                    list.add(poi);
                }
            }
        }
        // Returns null rather than an empty list, so callers and updateTraceNotice can treat null
        // as "no trace".
        return list.size() <= 0 ? null : list;
    }

    private void hideTraceNotice() {
        traceNoticeView.setVisibility(View.GONE);
    }

    private void updateTraceNotice() {
        // The "trace_match_start" preference (default true) selects which list decides visibility.
        // For example, with false and a non-null stopPois the notice is eligible. It shows only
        // while the controls are visible.
        boolean showStart = SPUtils.getInstance().getBoolean("trace_match_start", true);
        boolean visible = showStart && startPois != null ? true : false;
        if (!showStart && stopPois != null) {
            visible = true;
        }

        if (visible && controlsVisible) {
            traceNoticeView.setVisibility(View.VISIBLE);
        } else {
            traceNoticeView.setVisibility(View.GONE);
        }
    }

    private void setControlsVisible(final boolean visible) {
        // Posted to the UI thread because it is driven by the player's visibility callback and
        // touches views.
        runOnUiThread(new Runnable() {
            public void run() {
                controlsVisible = visible;
                topBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                updateTraceNotice();
            }
        });
    }

    /**
     * Receives true with the remuxed file's path, or false with null.
     */
    public interface ProcessCallback {
        void onProcessed(boolean processed, String path);
    }
    
    /**
     * Invoked on the loader thread, so implementations must move any view work to the UI thread.
     */
    public interface PoiLoadListener {
        void onPoisLoaded(MediaItem item, List<Poi> starts, List<Poi> stops);
    }
    
    /**
     * Runs the forward and backward queries one after the other, then reports them with the item
     * it was started for, so the receiver can discard results for an item that is no longer
     * current.
     */
    public class PoiLoaderThread extends Thread {
        public MediaItem item;
        public PoiLoadListener listener;

        public PoiLoaderThread(MediaItem item, PlayVideoActivity.PoiLoadListener listener) {
            this.item = item;
            this.listener = listener;
        }

        public void run() {
            List<Poi> starts = queryTracePois(item, true);
            List<Poi> stops = queryTracePois(item, false);
            if (listener != null) {
                listener.onPoisLoaded(item, starts, stops);
            }

        }
    }

    private class DeleteActionListener extends MediaDataAccess.FilesActionListener {
        public TimaMsgDialog progressDialog;
        public final List<MediaItem> deleteItems;
        public TextView msgView;

        public DeleteActionListener(Handler handler, List<MediaItem> list) {
            super(handler);
            deleteItems = list;
        }

        /**
         * The confirm dialog's positive button acts as cancel for the running delete; msgView is
         * kept so the step and cancel handlers can update the text.
         */
        public void onPreAction(List<MediaItem> unUse, final Cancelable cancelable) {
            currentTask = cancelable;
            progressDialog = new TimaMsgDialog.Builder(activity).setMsg("正在删除文件...")
                            .setPositiveButton("取消", new CancelDeleteClickListener(this, cancelable)).create();
            msgView = progressDialog.getMsgView();
            progressDialog.show();
        }

        public void onStep(MediaItem unUse, List<MediaItem> list) {
            msgView.setText("正在删除文件...");
        }

        public void onActionSucceed(List<MediaItem> list) {
            showToast("删除成功");
            // The deleted items leave the shared list before refreshCurrentItem picks the next
            // item to play.
            PlayVideoActivity.this.items.removeAll(deleteItems);
            PlayVideoActivity.this.needRefresh = true;
            PlayVideoActivity.this.items.remove(currentItem);
            refreshCurrentItem();
        }

        public void onActionFailed(List<MediaItem> unUse, List<MediaItem> list, String message) {
            // Mirrors the download handling: an empty second list means a cancel or failure, and a
            // non-empty one is handled as success.
            if (list.size() == 0) {
                if (cancelRequested) {
                    showToast("删除已取消");
                } else {
                    showToast("删除失败");
                }
            } else {
                onActionSucceed(list);
            }
        }

        public void onActionDone() {
            // The dialog is dismissed only while the activity is not finishing.
            if (!PlayVideoActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class CancelDeleteClickListener implements DialogInterface.OnClickListener {
        public final Cancelable cancelable;
        public final PlayVideoActivity.DeleteActionListener owner;

        public CancelDeleteClickListener(PlayVideoActivity.DeleteActionListener owner, final Cancelable cancelable) {
            this.owner = owner;
            this.cancelable = cancelable;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Marks the cancel and drops currentTask before cancelling, so onDestroy does not
            // cancel again and the failure callback reports a cancel.
            cancelRequested = true;
            currentTask = null;
            cancelable.cancel();
            owner.msgView.setText("正在取消...");
        }
    }
}
