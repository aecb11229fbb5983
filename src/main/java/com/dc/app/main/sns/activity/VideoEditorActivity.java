/*
 * Lets the user choose a clip of a local video and passes the cut file on. onCreate checks the
 * source, builds the player, seek bar and frame strip, then asks for the length off the UI thread.
 * initRange runs once the length is known: it sets the first clip, adds the two-handle range bar,
 * loads the frames and starts the preview with progressRunnable. After that, selectRange is the
 * only place the clip changes, and it keeps the range bar, the seek bar highlight, the preview and
 * the tip in step. clickNext cuts startPos..endPos with ffmpeg, and goOn hands the file on and
 * finishes.
 */
package com.dc.app.main.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.main.sns.entity.MediaFile;
import com.dc.app.main.sns.utils.SnsUtils;
import com.dc.app.main.sns.view.VideoEditorSeekBar;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.ffmpeg.ExecuteBinaryResponseHandler;
import com.dc.lib.ffmpeg.FFMpegKit;
import com.dc.lib.ffmpeg.Flide;
import com.dc.lib.ijkplayer.IjkVideoView;
import com.dc.video.trimmer.RangeSeekBarView;
import com.dc.video.trimmer.SpacesItemDecoration;
import com.dc.video.trimmer.TrimConfig;
import com.dc.video.trimmer.VideoTrimListener;
import com.dc.video.trimmer.VideoTrimmerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Cuts a clip of 5 to 15 seconds out of a video: the strip of frames shows the whole video, the
 * two handles over it pick the clip, which loops in the preview. "Next" cuts it with ffmpeg and
 * goes on: to ShareMediaActivity when DISPLAY_TO_SHARE is set, else to PublishActivity. Started for
 * a result by the media picker (is_video, files), it returns the publish screen's Intent instead.
 */
public class VideoEditorActivity extends BaseActivity implements VideoTrimListener {

    public static final String EXT_DIRECT_SHARE_VIDEO = "DIRECT_SHARE_VIDEO";
    public static final String EXT_DISPLAY_TO_SHARE = "DISPLAY_TO_SHARE";
    /**
     * Key under which ShareMediaActivity receives the cut file's path; being private, only this
     * class writes it.
     */
    private static final String EXT_TRIMMED_VIDEO_URL = "TRIMMED_VIDEO_URL";
    /**
     * Period of progressRunnable, so the preview can run up to about this long past endPos before
     * it is pulled back.
     */
    private static final int PROGRESS_INTERVAL_MS = 100;

    private final TrimConfig trimConfig = new TrimConfig();
    private final Handler handler = new Handler();
    /**
     * Source video, taken from DIRECT_SHARE_VIDEO or, when the picker's extras are present, from
     * the first picked file.
     */
    private String videoPath;
    /**
     * The picked file, null unless the picker started this screen; goOn builds the outgoing clip
     * from it.
     */
    private MediaFile source;
    private boolean displayToShare;
    /**
     * True only when the picker sent a video; goOn then returns its Intent with setResult instead
     * of starting PublishActivity.
     */
    private boolean forResult;
    /**
     * Length in ms, 0 until initRange runs; clickNext and onResume test it to know whether the
     * length is known.
     */
    private long duration;
    /**
     * Clip bounds in ms from the start of the video; the seek bar, range bar, preview loop and
     * ffmpeg cut all read them.
     */
    private long startPos;
    private long endPos;

    private IjkVideoView videoView;
    private VideoEditorSeekBar seekBar;
    private RangeSeekBarView rangeSeekBar;
    private VideoTrimmerAdapter frameAdapter;
    private TextView tipView;

    /**
     * Keeps the preview inside the clip: past its end it starts again at its start.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with a clip of 3000..8000 and a position of 8050 ms, the position is >=
            // endPos, so the preview jumps back to 3000 and the bar shows 3000, not 8050. A
            // position before startPos, as after the whole file loops, is handled the same way.
            int position = videoView.getCurrentPosition();
            if (position >= endPos || position < startPos) {
                videoView.seekTo((int) startPos);
                position = (int) startPos;
            }
            seekBar.setProgress(position);
            // Re-posts itself, so it keeps running until onPause or onDestroy removes it; only
            // initRange and onResume start it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra(EXT_DIRECT_SHARE_VIDEO);
        displayToShare = intent.getBooleanExtra(EXT_DISPLAY_TO_SHARE, false);
        ArrayList<MediaFile> files = intent.getParcelableArrayListExtra(MediaPickerActivity.EXT_FILES);
        // The picker's extras win over DIRECT_SHARE_VIDEO: when the picker sent a video, the first
        // file's uri replaces videoPath.
        if (intent.getBooleanExtra(MediaPickerActivity.EXT_IS_VIDEO, false) && files != null && files.size() > 0) {
            forResult = true;
            source = files.get(0);
            videoPath = source.uri;
        }
        // Returns before setContentView, so the views stay null; that is why onPause, onResume and
        // onDestroy check videoView.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            toast("无效的视频文件");
            finish();
            return;
        }
        setContentView(R.layout.sns_activity_video_editor);
        // Must run before the trimConfig fields below are read for the strip width and, later, the
        // clip limits.
        trimConfig.init(this, 15, 10, false);
        tipView = findViewById(R.id.video_shoot_tip);
        videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Loops the whole file; progressRunnable then keeps the preview inside the clip.
                mp.setLooping(true);
            }
        });
        VideoUtil.setupMediaCodec(videoView, videoPath);
        videoView.setVideoPath(videoPath);

        seekBar = findViewById(R.id.video_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's drags seek; the runnable's own setProgress calls come with
                // fromUser false and are ignored. The target is clamped: with a clip of
                // 2000..7000, a drag to 9000 seeks to 7000, and the runnable then sends the
                // preview back to 2000.
                if (fromUser) {
                    videoView.seekTo(Math.max((int) startPos, Math.min(progress, (int) endPos)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Screen width less the padding on both sides, split into equal parts. For example, 1080
        // px with padding 40 and 10 parts gives (1080 - 80) / 10 = 100 px per frame.
        int frameWidth = (getResources().getDisplayMetrics().widthPixels - 2 * trimConfig.recyclerPadding) / trimConfig.MAX_COUNT_RANGE;
        frameAdapter = new VideoTrimmerAdapter(this, trimConfig.MAX_COUNT_RANGE, frameWidth);
        RecyclerView framesView = findViewById(R.id.video_frames_recycler);
        framesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        framesView.addItemDecoration(new SpacesItemDecoration(trimConfig.recyclerPadding, trimConfig.MAX_COUNT_RANGE));
        framesView.setAdapter(frameAdapter);

        showLoadingDialog();
        // Both outcomes go through runOnUiThread because they touch the dialog and the views; on
        // failure the screen closes.
        VideoUtil.getVideoDuration(videoPath, new VideoUtil.DurationListener() {
            @Override
            public void onSucceed(final long durationMS) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        initRange(durationMS);
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        toast("无法获取视频长度信息");
                        finish();
                    }
                });
            }
        });
    }

    private void initRange(long durationMs) {
        // The length may arrive after the user has left, and then nothing is built.
        if (isFinishing()) {
            return;
        }
        duration = durationMs;
        startPos = 0;
        // The first clip starts at 0 and is as long as allowed. With a limit of 15000, a 40 s
        // video gives 0..15000 and an 8 s video gives 0..8000.
        endPos = Math.min(duration, trimConfig.MAX_SHOOT_DURATION);
        seekBar.setMax((int) duration);
        seekBar.updateRectRange(startPos, endPos);
        seekBar.setShowRect(true);

        // Built here rather than in the layout because its range needs the duration.
        rangeSeekBar = new RangeSeekBarView(this, 0, duration);
        // Capped by the duration so that a video shorter than the minimum can still be selected
        // whole.
        rangeSeekBar.setMinShootTime(Math.min(trimConfig.MIN_SHOOT_DURATION, duration));
        rangeSeekBar.setSelectedMinValue(startPos);
        rangeSeekBar.setSelectedMaxValue(endPos);
        rangeSeekBar.setStartEndTime(startPos, endPos);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, RangeSeekBarView.Thumb thumb) {
                // Acts only when a handle is let go; the handle that did not move keeps its
                // current bound from startPos or endPos.
                if (action == MotionEvent.ACTION_UP && thumb != null) {
                    selectRange(thumb == RangeSeekBarView.Thumb.MIN ? minValue : startPos,
                            thumb == RangeSeekBarView.Thumb.MAX ? maxValue : endPos, thumb);
                }
            }
        });
        ((FrameLayout) findViewById(R.id.video_range_layout)).addView(rangeSeekBar,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Playback and the loop check start only now, when endPos has been set.
        showRange();
        loadFrames();
        videoView.start();
        handler.post(progressRunnable);
    }

    /**
     * Takes a new clip; one longer than the longest allowed is shortened at the handle that was
     * not moved.
     */
    private void selectRange(long start, long end, RangeSeekBarView.Thumb moved) {
        // Example with a 15000 ms limit and a clip of 10000..20000: dropping the start handle at
        // 2000 makes end 17000, and dropping the end handle at 30000 makes start 15000.
        if (end - start > trimConfig.MAX_SHOOT_DURATION) {
            if (moved == RangeSeekBarView.Thumb.MIN) {
                end = start + trimConfig.MAX_SHOOT_DURATION;
            } else {
                start = end - trimConfig.MAX_SHOOT_DURATION;
            }
        }
        startPos = start;
        endPos = end;
        rangeSeekBar.setSelectedMinValue(startPos);
        rangeSeekBar.setSelectedMaxValue(endPos);
        rangeSeekBar.setStartEndTime(startPos, endPos);
        seekBar.updateRectRange(startPos, endPos);
        // Restarts the preview at the new start, so the clip plays from its beginning.
        videoView.seekTo((int) startPos);
        showRange();
    }

    private void showRange() {
        // Whole seconds, rounded down: a clip of 7900 ms shows 7.
        tipView.setText(String.format(Locale.CHINA, "已选取%d秒", (endPos - startPos) / 1000));
    }

    /**
     * One frame in the middle of each of the strip's equal parts, cut off the UI thread.
     */
    private void loadFrames() {
        final int count = trimConfig.MAX_COUNT_RANGE;
        // Frame i is taken at i * step + step / 2. A 60000 ms video in 10 parts gives step 6000
        // and times 3000, 9000, …, 57000.
        final long step = duration / count;
        new Thread("trim-frames") {
            @Override
            public void run() {
                // Stops early once the activity is finishing, so no more frames are cut for a
                // closed screen.
                for (int i = 0; i < count && !isFinishing(); i++) {
                    final String frame = Flide.with(VideoEditorActivity.this).load(videoPath)
                            .size(-1, trimConfig.thumbHeight).time(i * step + step / 2).get();
                    // A frame that could not be made is skipped, so the strip can hold fewer than
                    // count entries; each one found is added on the UI thread.
                    if (frame != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                frameAdapter.addCache(frame);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    public void clickBack(View view) {
        onCancel();
    }

    /**
     * Cuts the clip into the cache and goes on with it.
     */
    public void clickNext(View view) {
        // The length is not known yet, so there is no clip to cut.
        if (duration <= 0) {
            return;
        }
        videoView.pause();
        showLoadingDialog();
        File dir = new File(getCacheDir(), "trim");
        dir.mkdirs();
        // Named by the current time so earlier cuts are kept; -y still lets ffmpeg write over an
        // existing file.
        final File output = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
        // -ss before -i seeks in the input, and -t gives the clip length. A clip of 2500..9500
        // gives -ss 2.500 -t 7.000.
        String[] cmd = {"-y", "-ss", seconds(startPos), "-i", videoPath, "-t", seconds(endPos - startPos), output.getAbsolutePath()};
        FFMpegKit.execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                hideLoadingDialog();
                // onTrim only shows a toast; goOn then passes the file on and finishes.
                onTrim(duration, endPos - startPos);
                goOn(output.getAbsolutePath());
            }

            @Override
            public void onFailure(String message) {
                hideLoadingDialog();
                toast("视频剪辑失败");
                // After a failed cut the user stays on this screen and the preview resumes.
                videoView.start();
            }
        });
    }

    private static String seconds(long ms) {
        // Locale.ENGLISH keeps the decimal separator a dot, as ffmpeg expects, whatever the device
        // locale.
        return String.format(Locale.ENGLISH, "%.3f", ms / 1000.0);
    }

    @Override
    public void onTrim(long originDuration, long trimDuration) {
        toast(String.format(Locale.CHINA, "已剪辑%d秒", trimDuration / 1000));
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void goOn(String trimmed) {
        if (displayToShare) {
            Intent it = new Intent(this, ShareMediaActivity.class);
            it.putExtra(EXT_TRIMMED_VIDEO_URL, trimmed);
            startActivity(it);
        } else {
            // SnsUtils fills info; only its first two values go into the clip, together with the
            // file's size.
            int[] info = new int[3];
            SnsUtils.getMediaInfo(trimmed, info);
            // A new MediaFile is the base when the picker did not start this screen.
            MediaFile clip = (source != null ? source : new MediaFile()).copy(trimmed, info[0], info[1], new File(trimmed).length());
            // The clip's duration comes from the chosen range, not from the cut file.
            clip.duration = (int) (endPos - startPos);
            ArrayList<MediaFile> files = new ArrayList<>();
            files.add(clip);
            Intent it = new Intent(this, PublishActivity.class);
            it.putExtra(MediaPickerActivity.EXT_IS_VIDEO, true);
            it.putParcelableArrayListExtra(MediaPickerActivity.EXT_FILES, files);
            // For the picker, the publish Intent is returned as the result instead of being
            // started.
            if (forResult) {
                setResult(RESULT_OK, it);
            } else {
                startActivity(it);
            }
        }
        // Every path finishes this screen, so going back does not return to the editor.
        finish();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        // Stops the loop check while the screen is hidden; onResume restarts it.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // duration > 0 stops the first onResume, which comes before the length is known, from
        // starting playback early; initRange starts it then.
        if (videoView != null && duration > 0) {
            videoView.start();
            handler.post(progressRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null removes every callback and message of this handler, including a pending
        // progressRunnable.
        handler.removeCallbacksAndMessages(null);
        hideLoadingDialog();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
