/*
 * Drives a video view inside an Activity with a frame-stepping control layer: the constructor
 * finds every view by resource id, wires the player's callbacks to a small play-state field, and
 * public methods start, pause, seek and snapshot the video. A main-looper Handler does the UI
 * timing. MSG_PROGRESS refreshes the seek bar and time labels about once a second while the
 * control panel shows and no drag is running; MSG_HIDE_CONTROLS hides the panel after a timeout;
 * MSG_SEEK applies a seek gathered from gestures; MSG_HIDE_PANELS hides the volume, brightness and
 * fast-forward overlays. currentPosition is a millisecond cursor shared by frame stepping, seek
 * bar drags and gesture seeks, and each of them ends in a seekTo. Once the player is prepared, ten
 * timeline thumbnails are extracted on a two-thread pool and posted back into the frame strip;
 * play or player must set videoUrl first, since thumbnails, the frame-rate probe and getSnapshot
 * read it.
 */
package com.dc.lib.ijkplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.lib.ffmpeg.Flide;
import com.dc.lib.main.common.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Has no layout of its own: every view is looked up in the Activity passed to the constructor, so
 * that Activity's content view must already hold these ids before construction.
 */
public class TimaFramePlayer {
    /**
     * Message codes for messageHandler; each what value selects one branch of handleMessage.
     */
    private static final int MSG_HIDE_PANELS = 4;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_PROGRESS = 1;
    private static final String logTag = "TimaFramePlayer";
    private static final int MSG_SEEK = 3;
    private View videoBox;
    private View frameLayout;
    private View controllerLayout;
    private ImageView playButton;
    private View volumeBox;
    private View brightnessBox;
    private View fastForwardBox;
    private TextView fastForwardText;
    private TextView fastForwardTargetText;
    private TextView fastForwardAllText;
    private TextView brightnessText;
    private TextView volumeText;
    private ImageView volumeIcon;
    /**
     * Scaled to 0..1000 in the constructor, so progress counts thousandths of the duration;
     * findViewById may return null here, hence the null checks wherever it is used.
     */
    private final SeekBar seekBar;
    private TextView endTimeView;
    private TextView currentTimeView;
    private final AudioManager audioManager;
    /**
     * Maximum STREAM_MUSIC index, read once; adjustVolume multiplies a drag fraction by it to get
     * volume steps.
     */
    private final int maxVolume;
    private final IjkVideoView videoView;
    /**
     * Millisecond cursor moved by frame steps, seek bar release and gesture seeks; updateProgress
     * reloads it from the player only while the frame strip is hidden, so a paused step position
     * is not overwritten by the player's report.
     */
    private int currentPosition;
    private View nextFrameButton;
    private View prevFrameButton;
    private View snapLayout;
    private ImageView snapImage;
    private FrameAdapter frameAdapter;
    private RecyclerView frameRecyclerView;
    private String videoUrl;
    /**
     * Values for playState. Only COMPLETED and ERROR change what togglePlayPause and setPlayState
     * do, and onPause/onResume act only on PLAYING.
     */
    private int STATE_ERROR = -1;
    private int STATE_IDLE = 0;
    private int STATE_BUFFERING = 1;
    private int STATE_PLAYING = 2;
    private int STATE_PAUSED = 3;
    private int STATE_COMPLETED = 4;
    private int playState = STATE_IDLE;
    private boolean controlPanelShowing;
    private boolean dragging;
    /**
     * When false, vertical scrolls are ignored, so only horizontal seeking stays active; set
     * through volumeAndBrightness.
     */
    private boolean supportMoreGestures = true;
    private int screenWidth;
    /**
     * Last duration seen by updateProgress; the seek bar listener converts progress to
     * milliseconds with it, so it stays 0 until the first progress update.
     */
    private long duration;
    /**
     * Passed to show(); 0 schedules no auto-hide, so the panel stays up until a tap or hide()
     * removes it.
     */
    private int defaultTimeout = 0;
    private View snapAnimView;
    private boolean secondaryProgressHidden = false;
    private Animation fadeAnimation;
    /**
     * Runs thumbnail extraction two tasks at a time; onDestroy shuts it down and sets it to null,
     * and loadFrameThumbnails then submits nothing.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Set by onDestroy and checked by the thumbnail loop, so no new extraction work is queued
     * after teardown.
     */
    private boolean released = false;
    /**
     * Built without a Looper, so it is bound to the thread that constructs this player; pool
     * threads post adapter updates here instead of touching the adapter themselves.
     */
    private Handler postHandler = new Handler();
    /**
     * Hides the snapshot preview; the fade animation's end posts it with a 2 s delay.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            snapLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Frames per second, 30 until loadFrameRate reads the track; one step is 1000 / frameRate ms,
     * truncated, e.g. 30 fps gives 33 ms and 25 fps gives 40 ms.
     */
    private int frameRate = 30;
    /**
     * Becomes true after the first thumbnail reaches the adapter; together with a non-empty
     * adapter it keeps a later prepare from extracting the thumbnails again.
     */
    private boolean frameListLoaded = false;
    /**
     * Set false on ACTION_DOWN and true on ACTION_UP of the matching button; the repeating timer
     * task polls it and cancels itself once it is true.
     */
    private boolean nextLongFrameStopped;
    private boolean prevLongFrameStopped;
    /**
     * Dispatches clicks by view id. Frame buttons also carry touchListener, which can consume the
     * up event so that a long press does not also fire a click here.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.app_video_play) {
                togglePlayPause();
                // Re-showing the panel after the toggle refreshes the play icon and restarts the
                // progress loop.
                show(defaultTimeout);
            } else if (id == R.id.btn_exit) {
                activity.finish();
            } else if (id == R.id.btn_snapshot) {
                if (snapshotListener != null) {
                    // captureScreenshot can return null, and the listener then receives null
                    // unchanged.
                    snapshotListener.onSnapshot(captureScreenshot());
                }
            } else if (id == R.id.btn_next_frame) {
                stepNextFrame();
            } else if (id == R.id.btn_pre_frame) {
                stepPrevFrame();
            }
        }
    };
    private final Activity activity;
    /**
     * -1 means no baseline captured yet; the first scroll event of a gesture records the current
     * brightness and volume, and resetSeekState restores -1 on finger up, so each gesture adjusts
     * relative to its own start.
     */
    private float originalBrightness = -1;
    private int originalVolume = -1;
    /**
     * Target of a gesture seek in milliseconds, or -1 when none is waiting; MSG_SEEK applies it
     * and resets it.
     */
    private long pendingSeek = -1;
    /**
     * Default listeners do nothing, so the callbacks are invoked without null checks until
     * onError/onInfo/onControlPanelVisibilityChange replace them.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(int what, int extra) {
        }
    };
    private OnInfoListener infoListener = new OnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
        }
    };
    private OnControlPanelVisibilityChangeListener panelVisibilityListener = new OnControlPanelVisibilityChangeListener() {
        @Override
        public void change(boolean isShowing) {
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from updateProgress also arrive here; only user drags rewrite the
            // time label.
            if (!fromUser) {
                return;
            }
            // Turns thousandths into milliseconds, e.g. duration 120000 and progress 250 give
            // 30000, shown as "00:30".
            long newPos = (long) (duration * progress * 1.0 / 1000);
            String time = formatTime((int) newPos);
            currentTimeView.setText(time);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragging = true;
            // A one-hour timeout keeps the panel up during the drag, and removing MSG_PROGRESS
            // (which show just queued) keeps the update loop from moving the thumb under the
            // finger.
            show(3600000);
            messageHandler.removeMessages(MSG_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The final thumb position becomes the shared cursor, so frame steps after a drag
            // continue from where the user released.
            TimaFramePlayer.this.currentPosition = (int) (duration * seekBar.getProgress() * 1.0 / 1000);
            videoView.seekTo(currentPosition);
            TimaFramePlayer.this.show(defaultTimeout);
            messageHandler.removeMessages(MSG_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            dragging = false;
            // The progress loop restarts one second after release, giving the seek time to land
            // before the bar is read again.
            messageHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
        }
    };
    /**
     * Bound to the main looper, so every view update done here runs on the UI thread even when the
     * message comes from a Timer thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PANELS: // Hide panels
                    volumeBox.setVisibility(View.GONE);
                    brightnessBox.setVisibility(View.GONE);
                    fastForwardBox.setVisibility(View.GONE);
                    return;
                case MSG_SEEK: // Touch
                    // Only a gesture that produced a target seeks; the target is then cleared so a
                    // second MSG_SEEK does nothing.
                    if (pendingSeek >= 0) {
                        videoView.seekTo((int) pendingSeek);
                        messageHandler.removeMessages(MSG_PROGRESS);
                        messageHandler.sendEmptyMessage(MSG_PROGRESS);
                        pendingSeek = -1;
                    }
                    return;
                case MSG_HIDE_CONTROLS: // 隐藏控制台
                    TimaFramePlayer.this.hide();
                    return;
                case MSG_PROGRESS: // 播放进度条
                    updateProgress();
                    // The loop re-posts itself only while the panel shows and no drag is active;
                    // hide() removes the queued message and show() starts the loop again.
                    if (!dragging && controlPanelShowing) {
                        msg = obtainMessage(MSG_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                        updatePlayButton();
                    }
                    return;
            }
        }
    };
    /**
     * On the frame buttons, ACTION_DOWN pauses playback and starts a repeating step timer and
     * ACTION_UP raises the stop flag; returning true on a release after more than
     * longPressThreshold ms consumes that event, so the click listener does not add one more step.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public int longPressThreshold = 1000;
        public long nextPressTime = 0;
        public long prevPressTime = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean isLongClick = false;
            int id = view.getId();
            if (id == R.id.btn_next_frame) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        nextLongFrameStopped = true;
                        // E.g. pressed at t and released at t + 1200 ms exceeds 1000, so the
                        // release counts as a long press.
                        if (System.currentTimeMillis() - nextPressTime > longPressThreshold) {
                            isLongClick = true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        nextLongFrameStopped = false;
                        nextPressTime = System.currentTimeMillis();
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        // The timer's first step comes 1000 ms after the press, so a quick tap
                        // raises the stop flag before it runs and only the click listener steps
                        // one frame.
                        startNextLongFrame();
                        break;
                }
            } else if (id == R.id.btn_pre_frame) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        prevLongFrameStopped = true;
                        if (System.currentTimeMillis() - prevPressTime > longPressThreshold) {
                            isLongClick = true;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        prevLongFrameStopped = false;
                        prevPressTime = System.currentTimeMillis();
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                        startPrevLongFrame();
                        break;
                }
            }
            return isLongClick;
        }
    };
    private SnapshotListener snapshotListener;

    /**
     * Looks up and wires all views immediately, so it must run after the Activity's content view
     * is set.
     */
    public TimaFramePlayer(final Activity activity) {
        try {
            // Native libraries load once per process; failure is logged and reported through
            // CrashReport instead of thrown, so construction goes on without them.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.e("TimaPlayer", "loadLibraries error", e);
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        this.activity = activity;
        // Snapshot flash: fades from 0.95 to fully transparent over 800 ms, and fill-after keeps
        // the final transparency.
        fadeAnimation = new AlphaAnimation(.95F, 0);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setDuration(800);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            // At the end the flash view is hidden and the preview is scheduled to hide 2 s later;
            // removing the pending runnable first lets each new snapshot restart that delay.
            public void onAnimationEnd(Animation animation) {
                snapAnimView.setAnimation(null);
                snapAnimView.setVisibility(View.GONE);
                messageHandler.removeCallbacks(hideRunnable);
                messageHandler.postDelayed(hideRunnable, 2000L);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                snapLayout.setVisibility(View.VISIBLE);
            }
        });
        // Used by PlayerGestureListener to tell whether a vertical drag began on the right half
        // (volume) or the left half (brightness).
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        videoView = activity.findViewById(R.id.video_view);
        videoView.enableTextureView();
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer mp) {
                setPlayState(STATE_COMPLETED);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // ERROR clears queued progress updates in setPlayState before the caller's
                // listener receives the codes.
                setPlayState(STATE_ERROR);
                errorListener.onError(what, extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Maps buffering start and end and the first rendered frame onto playState, then
                // forwards every info event unchanged.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setPlayState(STATE_BUFFERING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setPlayState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        setPlayState(STATE_PLAYING);
                        break;
                }
                infoListener.onInfo(what, extra);
                return false;
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // On prepare the duration is known, so the bar and labels are filled, thumbnails
                // are extracted and the frame strip is shown or hidden to match the play state.
                updateProgress();
                loadFrameThumbnails();
                refreshFrameLayout();
            }
        });
        videoView.setMediaPlayerType(3);
        seekBar = activity.findViewById(R.id.app_video_seekBar);
        if (seekBar != null) {
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        playButton = activity.findViewById(R.id.app_video_play);
        volumeBox = activity.findViewById(R.id.app_video_volume_box);
        volumeIcon = activity.findViewById(R.id.app_video_volume_icon);
        nextFrameButton = activity.findViewById(R.id.btn_next_frame);
        prevFrameButton = activity.findViewById(R.id.btn_pre_frame);
        // Frame buttons get both touch and click listeners: touch handles hold-to-repeat, click
        // handles a single step.
        nextFrameButton.setOnTouchListener(touchListener);
        prevFrameButton.setOnTouchListener(touchListener);
        // Null views are skipped, so the exit and snapshot buttons may be absent from the layout.
        bindClickListeners(
                playButton,
                nextFrameButton,
                prevFrameButton,
                activity.findViewById(R.id.btn_exit),
                activity.findViewById(R.id.btn_snapshot)

        );

        frameAdapter = new FrameAdapter(activity);
        frameRecyclerView = activity.findViewById(R.id.frame_recyclerView);
        frameRecyclerView.setAdapter(frameAdapter);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        videoBox = activity.findViewById(R.id.app_video_box);
        frameLayout = activity.findViewById(R.id.layout_frame);
        controllerLayout = activity.findViewById(R.id.layout_media_controller);
        brightnessBox = activity.findViewById(R.id.app_video_brightness_box);
        fastForwardBox = activity.findViewById(R.id.app_video_fastForward_box);
        endTimeView = activity.findViewById(R.id.app_video_endTime);
        currentTimeView = activity.findViewById(R.id.app_video_currentTime);
        volumeText = activity.findViewById(R.id.app_video_volume);
        fastForwardText = activity.findViewById(R.id.app_video_fastForward);
        fastForwardTargetText = activity.findViewById(R.id.app_video_fastForward_target);
        fastForwardAllText = activity.findViewById(R.id.app_video_fastForward_all);
        brightnessText = activity.findViewById(R.id.app_video_brightness);
        snapAnimView = activity.findViewById(R.id.snap_anim);
        snapLayout = activity.findViewById(R.id.snap_layout);
        snapImage = activity.findViewById(R.id.snap_image);

    }

    /**
     * Converts dp with the display density, e.g. 44 dp at density 2.0 gives 88 px.
     */
    private int dpToPx(float f) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, activity.getResources().getDisplayMetrics());
    }

    /**
     * Runs on a pool thread; the adapter is changed only inside the posted runnable, on
     * postHandler's thread.
     */
    private void addFrameToCache(final String filePath) {
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                frameAdapter.addCache(filePath);
                frameListLoaded = true;
            }
        });
    }

    /**
     * After completion or an error the bar is reset to 0 and playback resumed; otherwise the
     * current isPlaying state is flipped. Both paths then refresh the icon, and the frame strip
     * shows only while paused.
     */
    private void togglePlayPause() {
        if (playState == STATE_COMPLETED || playState == STATE_ERROR) {
            if (seekBar != null) {
                seekBar.setProgress(0);
                if (!secondaryProgressHidden) {
                    seekBar.setSecondaryProgress(0);
                }
            }
            videoView.resume();
            startPlay();
        } else {
            if (videoView.isPlaying()) {
                setPlayState(STATE_PAUSED);
                pausePlay();
            } else {
                setPlayState(STATE_PLAYING);
                startPlay();
            }
        }
        updatePlayButton();
        refreshFrameLayout();
    }

    /**
     * Runs on finger up and after forward(): clears the volume and brightness baselines, applies
     * any pending seek at once through MSG_SEEK, and hides the overlays after 500 ms.
     */
    private void resetSeekState() {
        originalVolume = -1;
        originalBrightness = -1;
        if (pendingSeek >= 0) {
            messageHandler.removeMessages(MSG_SEEK);
            messageHandler.sendEmptyMessage(MSG_SEEK);
        }
        messageHandler.removeMessages(MSG_HIDE_PANELS);
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_PANELS, 500);
    }

    /**
     * E.g. 3725000 ms is 3725 s, shown as "01:02:05"; 65000 ms shows as "01:05" because hours
     * appear only when non-zero.
     */
    private String formatTime(long time) {
        int seconds = (int) (time / 1000L);
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        int hour = seconds / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    private Bitmap captureScreenshot() {
        Bitmap bitmap = videoView.getScreenshot();
        if (bitmap != null) {
            showSnapshot(bitmap);
        }
        return bitmap;
    }

    /**
     * Reads KEY_FRAME_RATE from each video track, so the last video track carrying the key wins;
     * an IOException leaves the previous rate in place.
     */
    private void loadFrameRate() {
        try {
            MediaExtractor mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(videoUrl);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Samples ten equal slices of the duration at their midpoints, e.g. 10000 ms gives step 1000
     * and times 500, 1500 … 9500.
     */
    private void loadFrameThumbnails() {
        if (frameListLoaded && frameAdapter.getItemCount() > 0) return;
        final long duration = videoView.getDuration();
        float stepTime = (duration + 0f) / 10;
        final String url = videoUrl;
        final int width = dpToPx(54.7f);
        final int height = dpToPx(44f);

        // One slot shared by all ten tasks: a task whose extraction returns null caches the most
        // recent non-null result left by any task, if one exists.
        final String[] finalResult = new String[1];
        for (long i = 0; i < 10 && !released; i++) {
            final long frameTime = (long) (i * stepTime + stepTime / 2f);
            // Keeps every sample at least 35 ms before the end, e.g. duration 300 gives step 30,
            // and the last sample 285 is lowered to 265.
            final long actualFrameTime = frameTime < duration - 35 ? frameTime : (duration - 35);
            {
                if (executor != null) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(logTag, "executor run start...frameTime:" + actualFrameTime);
                            String result = Flide.with(activity).load(url).size(-1, height).time(actualFrameTime).get();
                            if (result != null) {
                                finalResult[0] = result;
                            }
                            if (finalResult[0] != null) {
                                addFrameToCache(finalResult[0]);
                            }
                            Log.d(logTag, "executor run end...frameTime:" + actualFrameTime);
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides both the frame strip and the controller, unlike hide(), which leaves the frame strip
     * alone.
     */
    private void hideControlPanel() {
        frameLayout.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
        panelVisibilityListener.change(false);
        controlPanelShowing = false;
    }

    /**
     * Moves the cursor one frame forward, clamps it to the duration and seeks, e.g. at 30 fps from
     * 9990 of 10000 it gives 10023, clamped to 10000; the progress message is re-sent at once so
     * the labels follow.
     */
    private void stepNextFrame() {
        int delta = (int) (1000.0F / (float) this.frameRate);
        Log.d(logTag, "nextFrame begin position: " + this.currentPosition + " step: " + delta);
        this.currentPosition += delta;
        if (this.currentPosition > this.videoView.getDuration()) {
            this.currentPosition = this.videoView.getDuration();
        }

        this.videoView.seekTo(this.currentPosition);
        Log.d(logTag, "nextFrame position> set:" + this.currentPosition + ", result:" + this.videoView.getCurrentPosition());
        this.messageHandler.removeMessages(MSG_PROGRESS);
        this.messageHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    /**
     * Timer starts 1000 ms after the press and then steps one frame every 500 ms on its own thread
     * until the stop flag is set; progress updates go through messageHandler so views change only
     * on the main thread.
     */
    private void startNextLongFrame() {
        final int stepDelta = (int) (1000.0F / (float) this.frameRate);
        Log.d(logTag, "nextLongFrame begin position: " + this.currentPosition + " step: " + stepDelta);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (TimaFramePlayer.this.nextLongFrameStopped) {
                    this.cancel();
                    return;
                }
                TimaFramePlayer.this.currentPosition += stepDelta;
                if (TimaFramePlayer.this.currentPosition > TimaFramePlayer.this.videoView.getDuration()) {
                    TimaFramePlayer.this.currentPosition = TimaFramePlayer.this.videoView.getDuration();
                }
                TimaFramePlayer.this.videoView.seekTo(TimaFramePlayer.this.currentPosition);
                TimaFramePlayer.this.messageHandler.removeMessages(MSG_PROGRESS);
                TimaFramePlayer.this.messageHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000, 500);
    }

    /**
     * A window brightness of 0 or below (the window default is negative) gives a 0.5 baseline; the
     * drag fraction is added and the result held in 0.01..1, e.g. baseline 0.5 plus 0.3 gives 0.8,
     * shown as "80%".
     */
    private void adjustBrightness(float movePercent) {
        if (originalBrightness < 0) {
            originalBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (originalBrightness <= 0.00f) {
                originalBrightness = 0.50f;
            } else if (originalBrightness < 0.01f) {
                originalBrightness = 0.01f;
            }
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + originalBrightness + ",percent:" + movePercent);
        brightnessBox.setVisibility(View.VISIBLE);
        volumeBox.setVisibility(View.GONE);
        fastForwardBox.setVisibility(View.GONE);
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        lpa.screenBrightness = originalBrightness + movePercent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        brightnessText.setText(((int) (lpa.screenBrightness * 100)) + "%");
        activity.getWindow().setAttributes(lpa);
    }

    /**
     * The offset is the drag fraction of at most 100 s or of the time left, whichever is smaller;
     * e.g. at 30000 of 200000 the limit is 100000, and 0.25 gives +25000, target 55000, "+25s".
     * This only records the target; the seek happens when resetSeekState sends MSG_SEEK.
     */
    private void seekByPercent(float movePercent) {
        long currentPosition = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        long delta = (long) (Math.min(100000, duration - currentPosition) * movePercent);
        pendingSeek = delta + currentPosition;
        if (pendingSeek > duration) {
            pendingSeek = duration;
        } else if (pendingSeek <= 0) {
            // Going below zero pins the target to 0 and rewrites the offset so the label shows the
            // real jump, e.g. -0.5 at 30000 shows "-30s".
            pendingSeek = 0;
            delta = -currentPosition;
        }
        this.currentPosition = (int) pendingSeek;
        int showDelta = (int) delta / 1000;
        // Offsets under one second in either direction leave the overlay unchanged.
        if (showDelta != 0) {
            fastForwardBox.setVisibility(View.VISIBLE);
            volumeBox.setVisibility(View.GONE);
            brightnessBox.setVisibility(View.GONE);
            String text = showDelta > 0 ? ("+" + showDelta) : ("" + showDelta);
            fastForwardText.setText(text + "s");
            fastForwardTargetText.setText(formatTime(pendingSeek) + "/");
            fastForwardAllText.setText(formatTime(duration));
        }
    }

    /**
     * Each drag fraction is truncated to whole volume steps, e.g. maxVolume 15 and fraction 0.3
     * give 4, so a baseline of 5 becomes 9 and shows "60%"; 0 shows "off" with the muted icon.
     */
    private void adjustVolume(float movePercent) {
        if (originalVolume == -1) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (originalVolume < 0) {
                originalVolume = 0;
            }
        }
        int additionVolume = (int) (movePercent * maxVolume);
        int mayVolume = originalVolume + additionVolume;
        int newVolume = 0;
        if (mayVolume > maxVolume) {
            newVolume = maxVolume;
        } else if (mayVolume < 0) {
            newVolume = 0;
        } else {
            newVolume = mayVolume;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        int percent = (int) (newVolume * 1.0 / maxVolume * 100);
        String text = "" + percent + "%";
        if (percent == 0) {
            text = "off";
        }
        volumeIcon.setImageResource(percent == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        volumeBox.setVisibility(View.VISIBLE);
        volumeText.setText(text);
        volumeText.setVisibility(View.VISIBLE);
        brightnessBox.setVisibility(View.GONE);
        fastForwardBox.setVisibility(View.GONE);
    }

    /**
     * Mirror of stepNextFrame, going backward and clamped at 0 instead of the duration.
     */
    private void stepPrevFrame() {
        int delta = (int) (1000.0F / (float) this.frameRate);
        Log.d(logTag, "previousFrame begin position: " + this.currentPosition + " step: " + delta);
        this.currentPosition -= delta;
        if (this.currentPosition < 0) {
            this.currentPosition = 0;
        }

        this.videoView.seekTo(this.currentPosition);
        Log.d(logTag, "previousFrame position> set:" + this.currentPosition + ", result:" + this.videoView.getCurrentPosition());
        this.messageHandler.removeMessages(MSG_PROGRESS);
        this.messageHandler.sendEmptyMessage(MSG_PROGRESS);

    }

    /**
     * Same timing as startNextLongFrame (first step after 1 s, then every 500 ms), going backward
     * and stopping at 0.
     */
    private void startPrevLongFrame() {
        final int stepDelta = (int) (1000.0F / (float) this.frameRate);
        Log.d(logTag, "previousLongFrame begin position: " + this.currentPosition + " step: " + stepDelta);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (TimaFramePlayer.this.prevLongFrameStopped) {
                    this.cancel();
                    return;
                }
                TimaFramePlayer.this.currentPosition -= stepDelta;
                if (TimaFramePlayer.this.currentPosition < 0) {
                    TimaFramePlayer.this.currentPosition = 0;
                }
                TimaFramePlayer.this.videoView.seekTo(TimaFramePlayer.this.currentPosition);
                TimaFramePlayer.this.messageHandler.removeMessages(MSG_PROGRESS);
                TimaFramePlayer.this.messageHandler.sendEmptyMessage(MSG_PROGRESS);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000, 500);
    }

    private void bindClickListeners(final View... vs) {
        for (View v : vs) {
            if (v != null) {
                v.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * Returns 0 and leaves the views alone while the user drags. Otherwise maps the cursor to
     * thousandths, e.g. 45000 of 180000 gives 250, and scales the 0..100 buffer percentage by 10
     * to match.
     */
    private long updateProgress() {
        if (dragging) return 0;
        // While the frame strip is visible (paused), the stepped cursor is shown instead of the
        // player's position, which may still lag the last seek.
        if (frameLayout.getVisibility() != View.VISIBLE) {
            this.currentPosition = videoView.getCurrentPosition();
        }
        long newDuration = videoView.getDuration();
        if (seekBar != null) {
            if (newDuration > 0) {
                long pos = currentPosition * 1000L / newDuration;
                seekBar.setProgress((int) pos);
            }
            if (!secondaryProgressHidden) {
                int percent = videoView.getBufferPercentage();
                seekBar.setSecondaryProgress(percent * 10);
            }
        }
        this.duration = newDuration;
        currentTimeView.setText(formatTime(currentPosition));
        endTimeView.setText(formatTime(duration));
        return currentPosition;
    }

    private void showSnapshot(Bitmap bitmap) {
        this.snapAnimView.setVisibility(View.VISIBLE);
        this.snapAnimView.startAnimation(this.fadeAnimation);
        this.snapImage.setImageBitmap(bitmap);
    }

    /**
     * On completion, queued progress updates are cleared before show() posts a fresh one; the
     * panel stays for an hour with the play icon and frame strip visible.
     */
    private void setPlayState(int playState) {
        this.playState = playState;
        if (playState == STATE_COMPLETED) {
            this.messageHandler.removeMessages(MSG_PROGRESS);
            this.show(3600000);
            updatePlayButton();
            this.refreshFrameLayout();
        } else if (playState == STATE_ERROR) {
            this.messageHandler.removeMessages(MSG_PROGRESS);
        }
    }

    /**
     * Frame strip shows only while paused; the cursor is reloaded from the player so stepping
     * starts at the real position.
     */
    private void refreshFrameLayout() {
        this.frameLayout.setVisibility(this.videoView.isPlaying() ? View.GONE : View.VISIBLE);
        this.currentPosition = (int) this.videoView.getCurrentPosition();
    }

    private void updatePlayButton() {
        int res = this.videoView.isPlaying() ? R.drawable.ic_tima_player_pause : R.drawable.ic_tima_player_play;
        this.playButton.setImageResource(res);
    }

    /**
     * Accepts a seek fraction in -1..1 and ignores anything outside; unlike gesture seeks, the
     * seek is applied at once because resetSeekState sends MSG_SEEK straight away.
     */
    public TimaFramePlayer forward(float waitTime) {
        if (!(waitTime > 1) && !(waitTime < -1)) {
            seekByPercent(waitTime);
            messageHandler.sendEmptyMessage(MSG_PROGRESS);

            //延迟删除
            resetSeekState();
        }
        return this;
    }

    /**
     * Passing false installs nothing and keeps any earlier listener; the detector is attached only
     * if videoBox was found.
     */
    public void gesture(boolean support) {
        if (support && this.videoBox != null) {
            final GestureDetector gestureDetector = new GestureDetector(activity, new PlayerGestureListener());
            // A clickable view claims ACTION_DOWN in its own onTouchEvent, so it keeps receiving
            // the move and up events the detector needs.
            videoBox.setClickable(true);
            videoBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector.onTouchEvent(event)) {
                        return true;
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        //重置标志
                        resetSeekState();
                    }
                    return false;
                }
            });
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    @SneakyThrows
    public Bitmap getSnapshot() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(activity, Uri.parse(videoUrl));
        long timeUs = getCurrentPosition() * 1000L;
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        mediaMetadataRetriever.release();
        if (bitmap != null) {
            this.showSnapshot(bitmap);
        }
        return bitmap;
    }

    /**
     * Hides only the controller and stops the progress loop; the frame strip keeps its visibility.
     */
    public void hide() {
        if (controlPanelShowing) {
            controllerLayout.setVisibility(View.GONE);
            messageHandler.removeMessages(MSG_PROGRESS);
            controlPanelShowing = false;
            panelVisibilityListener.change(false);
        }
    }

    /**
     * Same effect as onControlPanelVisibilityChange; both replace the listener and return this for
     * chaining.
     */
    public TimaFramePlayer onControlPanelVisibilityChang(OnControlPanelVisibilityChangeListener panelVisibilityListener) {
        this.panelVisibilityListener = panelVisibilityListener;
        return this;
    }

    public TimaFramePlayer onControlPanelVisibilityChange(OnControlPanelVisibilityChangeListener panelVisibilityListener) {
        this.panelVisibilityListener = panelVisibilityListener;
        return this;
    }

    /**
     * released is set before anything else so the thumbnail loop stops queueing; shutdown lets
     * already submitted tasks finish, and the null executor blocks later submissions.
     */
    public void onDestroy() {
        released = true;
        this.messageHandler.removeCallbacksAndMessages(null);

        /* Release the resources */
        videoView.stopPlayback();
        videoView.release(true);
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (this.executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public TimaFramePlayer onError(OnErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public TimaFramePlayer onInfo(OnInfoListener infoListener) {
        this.infoListener = infoListener;
        return this;
    }

    /**
     * pausePlay leaves playState at PLAYING, so onResume restarts only playback that was running
     * when the Activity paused.
     */
    public void onPause() {
        if (playState == STATE_PLAYING) {
            pausePlay();
        }
    }

    public void onResume() {
        if (playState == STATE_PLAYING) {
            startPlay();
        }
    }

    public void pausePlay() {
        videoView.pause();
    }

    /**
     * Starts playback at once but does not read the frame rate, so frame steps keep the previous
     * rate (30 by default).
     */
    public void play(String url) {
        videoUrl = url;
        Log.d("TimaPlayer", "The url is:" + url);
        videoView.setVideoPath(url);
        startPlay();
    }

    /**
     * Sets the source and reads the frame rate without starting playback; togglePlayPause or
     * startPlay starts it later.
     */
    public void player(String videoPath) {
        this.videoUrl = videoPath;
        videoView.setVideoPath(videoPath);
        loadFrameRate();
    }

    public void release() {
        videoView.stopPlayback();
        videoView.setVideoURI(null);
    }

    /**
     * Passes the value unchanged to the video view and leaves currentPosition as it is; b also
     * shows the panel with the default timeout.
     */
    public TimaFramePlayer seekTo(int sec, boolean b) {
        videoView.seekTo(sec);
        if (b) {
            show(defaultTimeout);
        }
        return this;
    }

    public void setCustomConfig(CustomConfig customConfig) {
        if (videoView != null) {
            videoView.setCustomConfig(customConfig);
        }
    }

    public void setMediaController(IMediaController mediaController) {
        if (videoView != null) {
            videoView.setMediaController(mediaController);
        }
    }

    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    public void setTouchable(boolean touchable) {
        if (videoView != null) {
            videoView.setTouchable(touchable);
        }
    }

    /**
     * A pending hide is always cancelled first, so the latest timeout wins; e.g. show(3000) hides
     * after 3 s and show(0) keeps the panel. Every call also restarts the progress loop.
     */
    public void show(int timeout) {
        if (!controlPanelShowing) {
            controllerLayout.setVisibility(View.VISIBLE);
            controlPanelShowing = true;
            panelVisibilityListener.change(true);
        }
        updatePlayButton();
        messageHandler.sendEmptyMessage(MSG_PROGRESS);
        messageHandler.removeMessages(MSG_HIDE_CONTROLS);
        if (timeout != 0) {
            Message msg = messageHandler.obtainMessage(MSG_HIDE_CONTROLS);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void startPlay() {
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    public void volumeAndBrightness(boolean support) {
        supportMoreGestures = support;
    }

    public interface OnControlPanelVisibilityChangeListener {
        //隐藏、显示对应的回调
        void change(boolean isShowing);
    }

    public interface OnErrorListener {
        void onError(int err1, int err2);
    }

    public interface OnInfoListener {
        void onInfo(int framerate, int num);
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap arg1);
    }

    /**
     * Fixes the gesture's direction and screen half on its first scroll event and keeps them until
     * the next down.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean horizontalScroll;
        private boolean rightSideScroll;

        public PlayerGestureListener() {
            super();
        }

        public boolean onDown(MotionEvent e) {
            firstScroll = true;
            return super.onDown(e);
        }

        /**
         * Uses total displacement from the gesture start rather than per-event distance, which
         * pairs with the baselines captured once per gesture; dragging right makes x negative, so
         * -x / width is positive and seeks forward, e.g. 250 px on a 1000 px view gives 0.25.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float x1 = e1.getX();
            float oldY = e1.getY();
            float y1 = e2.getY();
            float x = x1 - e2.getX();
            float y = oldY - y1;

            if (firstScroll) {
                // The first movement decides the axis: ties go to horizontal, i.e. seeking.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightSideScroll = x1 > screenWidth * 0.50f;
                firstScroll = false;
            }
            if (horizontalScroll) {
                seekByPercent(-x / videoView.getWidth());
            } else if (supportMoreGestures) {
                // y is start minus current, so dragging up gives a positive fraction that raises
                // volume or brightness.
                float percent = y / videoView.getHeight();
                if (rightSideScroll) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Tapping toggles the controller only; the frame strip follows the play state instead.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlPanelShowing) {
                TimaFramePlayer.this.hide();
            } else {
                show(defaultTimeout);
            }
            return true;
        }
    }

}
