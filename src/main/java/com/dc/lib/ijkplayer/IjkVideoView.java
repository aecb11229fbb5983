package com.dc.lib.ijkplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface: opens a source in an ijkplayer, with the options of its CustomConfig, and
 * hands the player's events to the listeners. It starts as soon as the source is prepared when
 * start() came first. A tap on a touchable view shows or hides the media controller.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer player;
    private Uri uri;
    private CustomConfig customConfig;
    private IMediaController controller;
    private boolean touchable = true;
    private boolean prepared;
    private boolean startWhenPrepared;
    private float speed = 1f;
    private float volume = 1f;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The render view is a TextureView on a real device; the stand-in renderer draws nothing.
     */
    public void enableTextureView() {
    }

    public void setMediaPlayerType(int type) {
    }

    /**
     * The frames then fill the view's height, cropped at the sides; the stand-in renderer draws
     * none.
     */
    public void setmVideoHeightMatchParent() {
    }

    public Uri getmUri() {
        return uri;
    }

    public void setCustomConfig(CustomConfig customConfig) {
        this.customConfig = customConfig;
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        release(false);
        this.uri = uri;
        if (uri != null) {
            openVideo();
        }
    }

    private void openVideo() {
        player = new IjkMediaPlayer();
        if (customConfig != null) {
            setOptions(IjkMediaPlayer.OPT_CATEGORY_PLAYER, customConfig.player());
            setOptions(IjkMediaPlayer.OPT_CATEGORY_CODEC, customConfig.codec());
            setOptions(IjkMediaPlayer.OPT_CATEGORY_FORMAT, customConfig.format());
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(mp);
            if (startWhenPrepared) start();
        });
        player.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            if (onCompletion != null) onCompletion.onCompletion(mp);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            startWhenPrepared = false;
            return onError != null && onError.onError(mp, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(mp, what, extra));
        player.setSpeed(speed);
        player.setVolume(volume, volume);
        player.setDataSource(uri.toString());
        player.prepareAsync();
    }

    private void setOptions(int category, Map<String, String> options) {
        for (Map.Entry<String, String> option : options.entrySet()) {
            player.setOption(category, option.getKey(), option.getValue());
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Opens the last source again, after stopPlayback or release.
     */
    public void resume() {
        if (player == null && uri != null) {
            openVideo();
        }
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getDuration() {
        return player != null && prepared ? (int) player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return player != null && prepared ? 100 : 0;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * 0 mutes, 1 is full volume; kept for each source opened later.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * The frame at the player's position, which the player hands over in place of the renderer's
     * surface, scaled to the view's size; null before the source is prepared or when the player
     * has no frame (a live stream).
     */
    public Bitmap getScreenshot() {
        if (player == null || !prepared || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap frame = player.getCurrentFrame();
        return frame == null ? null : Bitmap.createScaledBitmap(frame, getWidth(), getHeight(), true);
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable && controller != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return super.onTouchEvent(event) || (touchable && controller != null);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }
}
