/*
 * Plays a looping, tap-to-pause preview of a video whose path arrives in an intent extra, and lets
 * the user send a copy through the system share chooser or save a copy into the public DCIM
 * folder. onCreate reads the path, finishes at once if it is empty, wires the player listeners and
 * fixes a timestamped file name that both share actions reuse. Playback follows the lifecycle:
 * onResume starts it, which is also how the preview first begins, and onPause pauses it. Leaving
 * through back goes through a non-cancelable confirmation dialog.
 */
package com.dc.app.main.sns.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ShareMediaActivity extends BaseActivity {

    private static final String LOG_TAG = "ShareMediaActivity";

    /**
     * Subdirectory of the cache directory that holds copies handed to other apps;
     * FileProvider.getUriForFile only accepts files under paths configured for the authority used
     * in clickShareMore.
     */
    private static final String SHARE_DIR_NAME = "share";

    private static final String EXTRA_TRIMMED_VIDEO_URL = "TRIMMED_VIDEO_URL";

    private Activity activity;
    private IjkVideoView videoView;
    private String videoPath;
    /**
     * Set once in onCreate as a 14-digit yyyyMMddHHmmss timestamp plus .mp4, so repeated share or
     * save actions on the same screen write to the same name and copyFile overwrites the earlier
     * copy.
     */
    private String fileName;

    private TimaMsgDialog msgDialog = null;
    private TimaLoadingDialog loadingDialog = null;
    private Toast toast = null;

    /**
     * The reference is cleared only when the dialog was showing; showMsgDialog replaces it either
     * way.
     */
    private void dismissMsgDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    /**
     * The dialog is built on the first call and then reused, so a hint passed on a later call is
     * not applied.
     */
    private void showLoading(String hint) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, hint);
        }
        loadingDialog.show();
    }

    private void showMsgDialog(String msg) {
        dismissMsgDialog();
        msgDialog = new TimaMsgDialog.Builder(this).setMsg(msg).setPositiveButton("确定", null).show();
    }

    /**
     * Also starts the preview for the first time, since the path is set in onCreate and this runs
     * from onResume. The null check covers an onCreate that finished early before the view was
     * found.
     */
    private void resumePlayback() {
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Cancels any previous toast first so only one is shown; an empty or null text only cancels.
     */
    private void toast(String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (!TextUtils.isEmpty(text)) {
            toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickShareMore(View view) {
        try {
            // Copies into cache/share because a content URI can only be produced for a file inside
            // a FileProvider root; copyFile creates the share directory if it is missing.
            File file = FileUtils.getFile(getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR_NAME + File.separator
                    + fileName);
            FileUtils.copyFile(FileUtils.getFile(videoPath), file);
            // The authority must match a declared FileProvider; otherwise getUriForFile throws
            // IllegalArgumentException, not IOException.
            Uri apkUri = FileProvider.getUriForFile(activity, "com.dc.heijian.m.main", file);
            // The read-grant flag on the chooser intent lets the chosen app open the content URI
            // it receives.
            startActivity(ShareCompat.IntentBuilder.from(activity)
                    .setType("video/*")
                    .setStream(apkUri)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clickShareSaveAs(View view) {
        try {
            // Written straight into the root of the public DCIM folder under the same timestamp
            // name; the copy is then passed to MediaUtils.updateMediaStorage.
            File file = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + "/" + fileName);
            FileUtils.copyFile(FileUtils.getFile(videoPath), file);
            MediaUtils.updateMediaStorage(this, file);
            showMsgDialog("视频已保存到手机相册：\n" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            toast("处理视频异常");
        }
    }

    @Override
    public void onBackPressed() {
        // The negative button exits and the positive one only closes the dialog, so finish is
        // reached only through the exit choice.
        Dialog dialog = new TimaMsgDialog.Builder(activity).setMsg("退出将丢失正在编辑的内容，是否继续？").setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Non-cancelable, so outside taps and the back key cannot close it without a choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // An empty or missing path finishes before the layout is inflated, so videoView stays
        // null; the lifecycle helpers check for that.
        videoPath = getIntent().getStringExtra(EXTRA_TRIMMED_VIDEO_URL);
        Log.d(LOG_TAG, "video url:" + videoPath);
        if (TextUtils.isEmpty(videoPath)) {
            toast("无有效的媒体文件");
            finish();
            return;
        }
        setContentView(R.layout.activity_share_media);
        videoView = findViewById(R.id.video_view);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Consuming ACTION_DOWN is needed for the view to receive the matching
                    // ACTION_UP, which toggles playback; other actions return false.
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Set on each prepare so the preview restarts when it reaches the end.
                iMediaPlayer.setLooping(true);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                toast("视频预览错误！");
                // Returning true reports the error to the player as handled.
                return true;
            }
        });
        VideoUtil.setupMediaCodec(videoView, videoPath);
        videoView.setVideoPath(videoPath);
        fileName = "Tima_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(System.currentTimeMillis()))
                + ".mp4";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissMsgDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }
}
