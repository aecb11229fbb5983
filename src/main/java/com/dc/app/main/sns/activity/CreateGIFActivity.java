/*
 * Previews frame images, passed in the launching intent along with a video path, as a looping
 * animation, and turns them into a GIF on demand. A Handler reposts frameRunnable every
 * frameDelayMs milliseconds, and the seek bar sets that delay. The loop only runs after
 * preloadFrames has seen every frame and set playing. Each save or share button copies the frames
 * to numbered files in a cache folder and has ffmpeg encode them at the preview's frame rate.
 * GifResultCallback then routes back through the static entry points to hide the loading dialog
 * and save or share the GIF.
 */
package com.dc.app.main.sns.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dc.app.main.sns.view.aspectration.AspectRatioImageView;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.dc.lib.ffmpeg.FFMpegKit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class CreateGIFActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    //动画宽度
    public static final int GIF_WIDTH = 1920;

    //动画高度
    public static final int GIF_HEIGHT = 1080;

    private static final String TAG = "CreateGIFActivity";

    //最长帧间隔：2秒
    private static final long DEFAULT_DURATION_MS = 2000;

    //最短通过时间
    private static final long MIN_FRAME_DELAY_MS = 250;

    private static final String EXTRA_VIDEO_URL = "VIDEO_URL";

    //分享到Tima
    private static final int MODE_SHARE_TIMA = 0;
    //分享到更多
    private static final int MODE_SHARE_MORE = 1;
    //保存到本地相册
    private static final int MODE_SAVE = 2;

    /**
     * Frame image paths in playback order, which is also the order of the numbered copies given to
     * ffmpeg.
     */
    private ArrayList<String> framePaths;
    private AspectRatioImageView previewView;
    private SeekBar speedSeekBar;
    /**
     * Milliseconds between preview frames, and, inverted, the GIF frame rate; only
     * onProgressChanged sets it.
     */
    private long frameDelayMs;
    private Handler handler;
    /**
     * Index of the frame shown last; frameRunnable advances it before loading and wraps it to 0.
     */
    private int frameIndex;
    private Runnable frameRunnable;
    /**
     * Last toast shown, kept so that a new message cancels it instead of queueing behind it.
     */
    private Toast toast;
    private TimaLoadingDialog loadingDialog = null;
    private String videoPath;
    /**
     * Set once all frames are preloaded; until then resumeFrameAnimation does nothing, so onResume
     * and seek-bar release can't start the loop early.
     */
    private boolean playing;

    /**
     * Posts hideLoading to the UI thread so that it can be called from a non-UI callback.
     */
    private void hideLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Removing pending callbacks before posting keeps exactly one frame chain running, even when
     * resume is called twice in a row, such as onResume followed by seek-bar release.
     */
    private void resumeFrameAnimation() {
        if (playing) {
            handler.removeCallbacks(frameRunnable);
            handler.post(frameRunnable);
        }
    }

    /**
     * Drops the pending next frame; the chain then stops because frameRunnable only continues by
     * reposting itself.
     */
    private void stopFrameAnimation() {
        handler.removeCallbacks(frameRunnable);
    }

    // Entry points used by the GIF result callbacks
    public static void hideLoadingFromCallback(CreateGIFActivity activity) {
        // Posts to the UI thread, unlike hideLoadingFor, so it suits the ffmpeg failure path.
        activity.hideLoadingOnUiThread();
    }

    public static void showToastFromCallback(CreateGIFActivity activity, String msg) {
        activity.toast(msg);
    }

    /**
     * Calls hideLoading directly, so callers must already be on the UI thread, as
     * DeliverGifRunnable is.
     */
    public static void hideLoadingFor(CreateGIFActivity activity) {
        activity.hideLoading();
    }

    /**
     * Lets the callback classes reach the private action dispatch with the mode they were created
     * with.
     */
    public static void handleGifActionFor(CreateGIFActivity activity, String gifPath, int action) {
        activity.handleGifAction(gifPath, action);
    }

    /**
     * Loads every frame through Glide with the same size and cache strategy the preview later
     * uses, so frameRunnable's loads can be served from cache. The loading dialog stays up until
     * the count of finished loads, successes and failures alike, reaches framePaths.size().
     */
    private void preloadFrames() {
        //加载帧动画
        showLoading();
        // A one-element array so the anonymous listeners can increment a shared count.
        final int[] counter = new int[]{0};
        for (String path : framePaths) {
            Glide.with(this).load(path)
                    .override(GIF_WIDTH, GIF_HEIGHT)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return onResourceReady(null, model, target, null, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d(TAG, "onResourceReady:" + resource);
                            // Failed loads are passed here too, so every frame adds to the count.
                            counter[0]++;
                            // With 3 frames, the third completion, whichever frame it is, starts
                            // playback.
                            if (counter[0] >= framePaths.size()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playing = true;
                                        // If the activity is paused, only playing is set, and
                                        // onResume starts the loop later.
                                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                            resumeFrameAnimation();
                                        }
                                        hideLoading();
                                    }
                                });
                            }
                            // Returning false lets Glide continue its normal handling of the
                            // result.
                            return false;
                        }
                    })
                    .dontAnimate()
                    .dontTransform()
                    .preload();
        }
    }

    /**
     * Does nothing on a finishing activity; the dialog is created once and reused by every later
     * call.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies frames into cache/frame_tmp as 000.jpg, 001.jpg and so on in list order, matching the
     * %03d.jpg input pattern in encodeGif. Returns null if the folder can't be made or any copy
     * fails.
     */
    private File copyFramesToTempDir() {
        File dir = new File(getCacheDir(), "frame_tmp");
        try {
            // Clears files from any earlier export, including GIFs written there; a failure here
            // is only logged and copying carries on.
            FileUtils.deleteDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileUtils.forceMkdir(dir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int index = 0;
        for (String path : framePaths) {
            String formatFileName = String.format("%03d.jpg", index++);
            File source = new File(path);
            File dest = new File(dir, formatFileName);
            try {
                FileUtils.copyFile(source, dest);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return dir;
    }

    /**
     * Posts to the UI thread so that ffmpeg callbacks can use it; cancelling the previous toast
     * makes the new message replace it.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(CreateGIFActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * Reads the numbered images as an image2 sequence at frameRate frames per second, scales them
     * to width while -1 keeps the aspect ratio, and writes output, whose .gif extension picks the
     * format. Example: 4.0, dir/%03d.jpg, 1920, dir/x.gif gives -framerate 4.0 -f image2 -i
     * dir/%03d.jpg -vf scale=1920:-1 dir/x.gif.
     */
    private String[] buildFfmpegCommand(float frameRate, String input, int width, String output) {
        List<String> res = new ArrayList<>();
        res.add("-framerate");
        res.add(String.valueOf(frameRate));
        res.add("-f");
        res.add("image2");
        res.add("-i");
        res.add(input);
        res.add("-vf");
        res.add("scale=" + width + ":-1");
        res.add(output);


        String[] ret = new String[res.size()];
        res.toArray(ret);
        Log.d(TAG,"CMD:"+Arrays.toString(ret));
        return ret;
    }


    /**
     * Copies the frames on the calling thread while the loading dialog is up. On failure it hides
     * the dialog and toasts; otherwise encoding goes on, and GifResultCallback later hides the
     * dialog and applies mode.
     */
    private void exportGifThen(int mode) {
        showLoading();
        File framePath = copyFramesToTempDir();
        if (framePath == null) {
            hideLoading();
            toast("创建GIF失败，请稍后再试");
        } else {
            encodeGif(framePath, new GifResultCallback(this, mode));
        }
    }


    private void encodeGif(File framePath, final GifCreationListener listener) {
        // Inverts the preview delay so the GIF plays at the same speed: 1125 ms gives about 0.889
        // fps, and 250 ms gives 4 fps.
        float fps = 1000f / frameDelayMs;

        // The name is the video's file name, an underscore, the current millis and .gif, and the
        // file goes inside the frame folder, so the next export's cleanup removes it.
        final String gifOutputName = FilenameUtils.getName(videoPath) + "_" + System.currentTimeMillis() + ".gif";
        final String outputGifPath = new File(framePath, gifOutputName).getAbsolutePath();
        final String[] command = buildFfmpegCommand(fps, framePath.getAbsolutePath() + "/%03d.jpg", GIF_WIDTH, outputGifPath);
        ExecuteBinaryResponseHandler responseHandler = new ExecuteBinaryResponseHandler() {

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish CMD:" + Arrays.toString(command));
            }

            @Override
            public void onFailure(String s) {
                Log.d(TAG, "ffmpeg onFailure!");
                listener.onFailed(s);
            }

            @Override
            public void onProgress(String s) {

                Log.d(TAG, "ffmpeg onProgress:" + s);
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart CMD:" + Arrays.toString(command));
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "ffmpeg onSuccess!");
                // Reports the path chosen above, not ffmpeg's output text.
                listener.onGifCreated(outputGifPath);
            }
        };

        FFMpegKit.execute(command, responseHandler);
    }

    /**
     * Copies the GIF into the public DCIM folder under its own name, overwriting a file of the
     * same name, then asks MediaUtils to register it; any exception becomes a toast with its
     * message.
     */
    private void saveGifToGallery(final String path) {
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String targetPath = dir + "/" + FilenameUtils.getName(path);
        File gif = new File(path);
        File target = new File(targetPath);
        try {
            FileUtils.copyFile(gif, target);
            MediaUtils.updateMediaStorage(this, target);
            toast("GIF已保存到本地相册");
        } catch (Exception e) {
            e.printStackTrace();
            toast("保存GIF失败：" + e.getMessage());
        }
    }

    /**
     * Builds a content URI through FileProvider with this authority and opens a chooser for image
     * receivers; the read-grant flag lets the chosen app open the URI. If no provider for that
     * authority covers the file, getUriForFile throws and the catch shows a toast.
     */
    private void shareGif(final String path) {
        try {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(this,
                    "com.dc.heijian.m.main",
                    file);
            Intent intent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setStream(uri)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast("分享GIF失败：" + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread through DeliverGifRunnable; a missing file gets a toast, and an action
     * outside the three modes does nothing.
     */
    private void handleGifAction(String gifPath, int action) {
        if (!new File(gifPath).exists()) {
            toast("操作失败：文件不存在");
            return;
        }
        switch (action) {
            case MODE_SHARE_TIMA:
                TimaUtil.shareToSNS(this, gifPath, false);
                break;
            case MODE_SHARE_MORE:
                shareGif(gifPath);
                break;
            case MODE_SAVE:
                saveGifToGallery(gifPath);
                break;
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Each button starts the same export and differs only in the mode applied to the finished GIF.
     */
    public void clickSave(View view) {
        exportGifThen(MODE_SAVE);
    }

    public void clickShareMore(View view) {
        exportGifThen(MODE_SHARE_MORE);
    }

    public void clickShareTima(View view) {
        exportGifThen(MODE_SHARE_TIMA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gif);

        Intent intent = getIntent();
        // Expects the frames under "files" and the video path under "video"; if either is missing
        // or there are no frames, it toasts and finishes before any view or handler is set up.
        framePaths = intent.getStringArrayListExtra("files");
        videoPath = intent.getStringExtra("video");

        if (videoPath == null || framePaths == null || framePaths.size() == 0) {
            toast("无效的图片文件");
            finish();
            return;
        }

        previewView = findViewById(R.id.gif_preview);
        speedSeekBar = findViewById(R.id.gif_speed);
        speedSeekBar.setOnSeekBarChangeListener(this);
        // Created on the UI thread, so frame loads and reposts run there.
        handler = new Handler();
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                // Advances before loading, so the first tick shows frame 1, or frame 0 when there
                // is only one.
                frameIndex++;
                if (frameIndex >= framePaths.size()) {
                    frameIndex = 0;
                }
                String path = framePaths.get(frameIndex);
                Glide.with(CreateGIFActivity.this).load(path)
                        .override(GIF_WIDTH, GIF_HEIGHT)
                        .placeholder(previewView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate()
                        .dontTransform()
                        .into(previewView);
                // Reads frameDelayMs on every tick, so a new seek-bar speed applies from the next
                // frame.
                handler.postDelayed(frameRunnable, frameDelayMs);
            }
        };
        // When this changes the progress, the attached listener's onProgressChanged gives
        // frameDelayMs its midpoint value of 1125 ms before preloading begins.
        speedSeekBar.setProgress(50);
        preloadFrames();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the pending frame is dropped; playing stays true, so onResume restarts the loop.
        stopFrameAnimation();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress linearly from 2000 ms at 0 to 250 ms at 100; at 50, 50 * 1750 / 100 + 250
        // = 1125 ms, so higher progress plays faster.
        float ratio = progress;
        frameDelayMs = (long) ((100 - ratio) * (DEFAULT_DURATION_MS - MIN_FRAME_DELAY_MS) / 100 + MIN_FRAME_DELAY_MS);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeFrameAnimation();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the preview while the thumb is dragged; release resumes it with the new delay.
        stopFrameAnimation();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        resumeFrameAnimation();
    }

    /**
     * Receives the result from encodeGif's ffmpeg handler: the output GIF path on success, or
     * ffmpeg's failure text otherwise.
     */
    public interface GifCreationListener {

        void onGifCreated(String path);


        void onFailed(String toast);
    }


}
