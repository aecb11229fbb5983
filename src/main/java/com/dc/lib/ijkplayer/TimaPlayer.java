/*
 * Wraps the IjkVideoView in the activity's layout and adds a loading spinner and a seek-time label
 * as its children. The constructor installs listeners for every player event, and these forward to
 * the optional callbacks set through the on... methods. A pending seek is applied when the next
 * source is prepared. Retries run on a main-thread Handler, and stop() cancels any that is
 * pending. The activity must forward onPause, onResume, onDestroy, onBackPressed and orientation
 * changes so that play state and full screen follow it.
 */
package com.dc.lib.ijkplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dc.lib.main.common.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Player of one screen: drives the activity's IjkVideoView (R.id.video_view) and, when the
 * layout has them, its play/pause, next, previous and snapshot buttons. A live stream that fails
 * is opened again up to the maximum retry count, then reported once through onRetryError; a
 * recorded source reports its error through onError. With gestures on, a horizontal drag over the
 * video of a seekable recorded source seeks by the distance dragged (the video's width spans the
 * whole length), showing the new time while the finger is down.
 */
public class TimaPlayer {
    /**
     * Wait in milliseconds between a live error and reopening the stream.
     */
    private static final long RETRY_DELAY = 2000L;

    private final Activity activity;
    private final IjkVideoView videoView;
    private final ProgressBar loadingView;
    private final TextView seekTimeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last source passed to play(), which retry reopens.
     */
    private String url;
    private boolean live;
    /**
     * When false, drags and pending seeks are ignored.
     */
    private boolean seekable = true;
    /**
     * Changed only through onConfigurationChanged; toggleFullScreen and onBackPressed rely on it.
     */
    private boolean portrait = true;
    /**
     * Set in onPause; tells onResume whether to restart.
     */
    private boolean resumePlaying;
    /**
     * 0 turns retries off; errors of a live stream then go to onError rather than onRetryError.
     */
    private int maxRetryCount;
    /**
     * Counts retries of the current stream; only refresh and resetRetryCount reset it.
     */
    private int retryCount;
    /**
     * Position in ms to seek to once the next source is prepared; -1 means none.
     */
    private int pendingSeek = -1;
    private SnapshotListener snapshotListener;
    private PlayerActionListener actionListener;
    private Runnable completeListener;
    private OnControlPanelVisibilityChangeListener panelListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnRetryErrorListener retryErrorListener;

    /**
     * Reopens the same URL with the spinner shown; play() first removes any other pending retry.
     */
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            play(url);
        }
    };

    private final View.OnTouchListener dragToSeek = new View.OnTouchListener() {
        // State of one touch: the down point, whether its direction has been decided, and the
        // start and target positions in ms. from < 0 means this touch is not seeking.
        private float downX, downY;
        private boolean decided;
        private int from, target;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Offsets from the down point; at ACTION_DOWN they are stale but unused.
            float dx = event.getX() - downX, dy = event.getY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    decided = false;
                    from = -1;
                    // Consuming the down keeps the rest of the touch coming here. Returning false
                    // later hands an event to the view's onTouchEvent, which is how a tap's up
                    // still toggles the panel.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The direction is decided once, after the finger passes the system touch
                    // slop; small jitter before that neither seeks nor counts as a drag.
                    if (!decided && Math.hypot(dx, dy) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
                        decided = true;
                        // Only a mostly horizontal drag on a seekable recorded source with a known
                        // length seeks. A vertical drag, or one on a live source, leaves from at
                        // -1 for the rest of the touch.
                        if (Math.abs(dx) > Math.abs(dy) && seekable && !live && videoView.getDuration() > 0) {
                            from = videoView.getCurrentPosition();
                        }
                    }
                    if (from < 0) return false;
                    int duration = videoView.getDuration();
                    // The full view width equals the full duration. On a 1000 px view of a 600000
                    // ms video, dragging 250 px from 60000 targets 210000, clamped to 0..duration.
                    target = Math.max(0, Math.min(duration, from + (int) (dx / v.getWidth() * duration)));
                    // Shows target and length as elapsed times, for example "03:30/10:00".
                    seekTimeView.setText(DateUtils.formatElapsedTime(target / 1000) + "/" + DateUtils.formatElapsedTime(duration / 1000));
                    seekTimeView.setVisibility(View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (from < 0) return false;
                    from = -1;
                    seekTimeView.setVisibility(View.GONE);
                    // The seek happens once, on release, not during the drag; a cancel also seeks
                    // to the last target shown.
                    videoView.seekTo(target);
                    return true;
            }
            return false;
        }
    };

    /**
     * Built-in controller: it keeps the flag and reports each change to panelListener. A
     * controller passed to setMediaController replaces it.
     */
    private final IMediaController panel = new IMediaController() {
        private boolean showing;

        @Override
        public void hide() {
            showing = false;
            if (panelListener != null) panelListener.change(false);
        }

        @Override
        public void show() {
            showing = true;
            if (panelListener != null) panelListener.change(true);
        }

        @Override
        public boolean isShowing() {
            return showing;
        }
    };

    public TimaPlayer(Activity activity) {
        this.activity = activity;
        // Requires R.id.video_view in the activity's layout, which must already be set as content
        // view.
        videoView = activity.findViewById(R.id.video_view);
        videoView.setMediaController(panel);
        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(View.GONE);
        // -2 is WRAP_CONTENT; both overlays sit centred over the video, inside the video view
        // itself.
        videoView.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        seekTimeView = new TextView(activity);
        seekTimeView.setTextColor(Color.WHITE);
        seekTimeView.setTextSize(20);
        seekTimeView.setVisibility(View.GONE);
        videoView.addView(seekTimeView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            // Applies a seek requested by replayWithSeek once the new source can seek, then clears
            // it; when seeking is off, the request is dropped.
            if (pendingSeek >= 0 && seekable) videoView.seekTo(pendingSeek);
            pendingSeek = -1;
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            // The spinner stays until the first video frame is rendered, not just until
            // preparation ends.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) loadingView.setVisibility(View.GONE);
            if (infoListener != null) infoListener.onInfo(what, extra);
            return false;
        });
        videoView.setOnCompletionListener(mp -> {
            if (completeListener != null) completeListener.run();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Live errors within the retry budget are swallowed and retried after 2 s; with 3
            // retries, the fourth error is the one reported.
            if (live && retryCount < maxRetryCount) {
                retryCount++;
                handler.postDelayed(retry, RETRY_DELAY);
                return true;
            }
            loadingView.setVisibility(View.GONE);
            // A live stream with retries reports only through onRetryError; a live stream without
            // retries, or a recorded source, reports through onError.
            if (live && maxRetryCount > 0) {
                if (retryErrorListener != null) retryErrorListener.onRetryError();
            } else if (errorListener != null) {
                errorListener.onError(what, extra);
            }
            return true;
        });
        // Each button is optional; bind skips any id that is missing from the layout.
        bind(R.id.app_video_play, v -> {
            // Decides by the player's current state; while preparing, isPlaying is false, so a
            // click asks for start again.
            if (videoView.isPlaying()) videoView.pause();
            else videoView.start();
        });
        bind(R.id.app_video_next, v -> {
            if (actionListener != null) actionListener.onNextClicked();
        });
        bind(R.id.app_video_previous, v -> {
            if (actionListener != null) actionListener.onPreviousClicked();
        });
        bind(R.id.btn_snapshot, v -> {
            // The bitmap may be null, for example before preparation, and the listener must allow
            // for that.
            if (snapshotListener != null) snapshotListener.onSnapshot(videoView.getScreenshot());
        });
    }

    private void bind(int id, View.OnClickListener listener) {
        View view = activity.findViewById(id);
        if (view != null) view.setOnClickListener(listener);
    }

    public boolean isPlayerSupport() {
        try {
            // Loads ijkplayer's native libraries; any Throwable, such as UnsatisfiedLinkError,
            // means the player cannot run on this device.
            IjkMediaPlayer.loadLibrariesOnce(null);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void play(String url) {
        this.url = url;
        // Cancels a pending retry so that it cannot replace this new source two seconds later.
        handler.removeCallbacks(retry);
        showLoading();
        // setVideoPath releases the old player first; start() then makes the new one play as soon
        // as it is prepared.
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void replayWithSeek(String url, int position) {
        // The position is kept until the prepared event; a second call before then replaces it.
        pendingSeek = position;
        play(url);
    }

    /**
     * Stops the current source and clears its retries and pending seek, before the next one.
     */
    public void refresh() {
        release();
        retryCount = 0;
        pendingSeek = -1;
    }

    public void stop() {
        handler.removeCallbacks(retry);
        // stopPlayback also forgets the start intent, so nothing starts until play() or start()
        // runs again.
        videoView.stopPlayback();
    }

    public void release() {
        stop();
        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setSpeed(float speed) {
        videoView.setSpeed(speed);
    }

    public void setCustomConfig(CustomConfig customConfig) {
        videoView.setCustomConfig(customConfig);
    }

    public void setMediaController(IMediaController controller) {
        videoView.setMediaController(controller);
    }

    public void setTouchable(boolean touchable) {
        videoView.setTouchable(touchable);
    }

    public void enableTextureView() {
        videoView.enableTextureView();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    /**
     * Turns seeking by a horizontal drag over the video on or off; a tap still shows or hides the
     * control panel.
     */
    public void gesture(boolean enable) {
        // The drag listener runs before the view's onTouchEvent; null leaves only the view's tap
        // handling.
        videoView.setOnTouchListener(enable ? dragToSeek : null);
    }

    public void live(boolean live) {
        // Affects error handling and drag seeking from the next event on.
        this.live = live;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public void setSnapshotListener(SnapshotListener snapshotListener) {
        this.snapshotListener = snapshotListener;
    }

    public void setActionListener(PlayerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public TimaPlayer onControlPanelVisibilityChange(OnControlPanelVisibilityChangeListener listener) {
        panelListener = listener;
        return this;
    }

    public TimaPlayer onComplete(Runnable listener) {
        completeListener = listener;
        return this;
    }

    public TimaPlayer onInfo(OnInfoListener listener) {
        infoListener = listener;
        return this;
    }

    public TimaPlayer onError(OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public TimaPlayer onRetryError(OnRetryErrorListener listener) {
        retryErrorListener = listener;
        return this;
    }

    /**
     * Only requests the orientation; portrait changes once the activity reports the new
     * configuration through onConfigurationChanged.
     */
    public void toggleFullScreen() {
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onConfigurationChanged(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Back in full screen returns to portrait and is consumed.
     */
    public boolean onBackPressed() {
        // Back is not consumed in portrait, so the activity handles it normally.
        if (portrait) {
            return false;
        }
        toggleFullScreen();
        return true;
    }

    public void onPause() {
        // A source that is still loading counts as playing, so a screen paused during loading
        // starts playback again on resume.
        resumePlaying = videoView.isPlaying() || loadingView.getVisibility() == View.VISIBLE;
        videoView.pause();
    }

    public void onResume() {
        if (resumePlaying) {
            // start() also covers a player that is not yet prepared, because the start intent is
            // kept until preparation.
            videoView.start();
        }
    }

    public void onDestroy() {
        release();
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    public interface OnControlPanelVisibilityChangeListener {
        void change(boolean isShowing);
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnRetryErrorListener {
        void onRetryError();
    }
}
