/*
 * A RelativeLayout that wraps a VideoView with a MediaController overlay, inflated from one
 * layout, and routes the controller's play, pause, continue and voice callbacks back into its own
 * playback methods. Playback runs from setVideoUrl to startPlay or goOnPlay, which call
 * prepareVideo to set the path and listeners, start the VideoView, request audio focus and start a
 * 200 ms Timer. Timer ticks go through a Handler to update the progress bar. The MediaPlayer
 * handed to onPrepared is kept to apply the mute setting and to answer isPlaying. Pausing,
 * completion, errors and release give up audio focus.
 */
package com.dc.app.main.sns.view.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dc.heijian.m.main.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * VideoPlayer，本播放器基于VideoView/MediaPlayer。
 */
public class VideoViewPlayer extends RelativeLayout {

    private static final String logTag = VideoViewPlayer.class.getName();

    private VideoView videoView;
    private MediaController mediaController;
    private ImageView thumbImageView;
    private PlayClickListener playClickListener;
    private VideoPlayerListener videoPlayerListener;
    private Context context;
    private String url;
    /**
     * Set true once prepareVideo has run through startPlay or goOnPlay; release resets it, so the
     * next goOnPlay sets the video path again before starting.
     */
    private boolean started = false;
    /**
     * Read only in onPrepared, so a change takes effect when the media is next prepared; the
     * controller's voice toggle changes volume directly instead.
     */
    private boolean voiceOpen;
    /**
     * Null means no timer is running; goOnPlay and startPlayback test it so repeated calls never
     * schedule a second timer.
     */
    private Timer progressTimer;
    /**
     * Holds only what setTotalTime was given; nothing here reads it back from the VideoView.
     */
    private long totalTime;
    /**
     * Assigned only in onPrepared, so it is null until the first preparation, and release does not
     * clear it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Ordinal of MediaController.PlayState as last reported through onPlayState; isPlaying and
     * setPlayState compare against these ordinals.
     */
    private int playState;

    private final int progressMessage = 11;
    /**
     * Created without an explicit Looper, so it runs on the thread that built the view; this moves
     * the Timer's background ticks onto that thread before any view is touched.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == progressMessage) {
                updateProgress();
            }
            return false;
        }
    });
    /**
     * 媒体条件交互
     */
    private MediaController.MediaControl mediaControl = new MediaController.MediaControl() {
        @Override
        public void onStart() {
            // A registered PlayClickListener takes over the play click entirely; without one,
            // playback starts from position 0.
            if (playClickListener != null) {
                playClickListener.onClickPlay();
            } else {
                startPlay(0);
            }
        }

        @Override
        public void onControlVoice(boolean isOpen) {
            // Changes the volume of the current MediaPlayer at once but leaves voiceOpen
            // untouched, so a later onPrepared reapplies the older setting.
            if (isOpen) unmuteAudio();
            else muteAudio();
            if (playClickListener != null) {
                playClickListener.onVoiceChanged(isOpen);
            }
        }

        @Override
        public void onContinue() {
            goOnPlay();
        }

        @Override
        public void onPause() {
            pausePlay();
        }

        @Override
        public void onPlayState(int state) {
            playState = state;
            if (videoPlayerListener != null) {
                videoPlayerListener.onPlayState(state);
            }
        }
    };
    /**
     * 媒体准备
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Kept for muteAudio, unmuteAudio and isPlaying, which have no other handle on the
            // player.
            mediaPlayer = mp;
            if (voiceOpen) unmuteAudio();
            else muteAudio();
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The first rendered frame or a lagging track moves the controller out of
                    // LOADING into PLAY; returning true marks the info as handled.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ||
                            what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        mediaController.setPlayState(MediaController.PlayState.PLAY);
                        return true;
                    }
                    return false;
                }
            });
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stopping the ticks leaves the last progress value shown while the controller shows
            // its finished state.
            stopProgressTimer();
            mediaController.playFinish();
            abandonAudioFocus2();
        }
    };
    /**
     * 媒体出错
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled.
            mediaController.setPlayState(MediaController.PlayState.ERROR);
            abandonAudioFocus2();
            return true;
        }
    };

    /**
     * 初始化参数
     */
    public VideoViewPlayer(Context context) {
        super(context);
        initView(context);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoViewPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获得当前播放进度
     */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * 获得当前状态
     */
    public int getPlayState() {
        return playState;
    }

    /**
     * 获得预览图
     */
    public ImageView getThumbImageView() {
        return thumbImageView;
    }

    /**
     * 获得视频总时长ms
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * 获得视频Url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 继续播放
     */
    public void goOnPlay() {
        // The first call after construction or release sets the path and listeners before start.
        if (!started) {
            started = true;
            prepareVideo();
        }
        videoView.start();
        mediaController.setPlayState(MediaController.PlayState.PLAY);
        if (progressTimer == null) {
            startProgressTimer();
        }
        // Focus is requested on every continue; an AUDIOFOCUS_GAIN callback in turn calls back
        // into this method.
        requestAudioFocus2();
    }

    /**
     * 检测是否正播放
     */
    public boolean isPlaying() {
        // A LOADING state also counts as playing, so a buffering video is reported busy; an
        // exception from the player is taken as not playing.
        boolean playing = false;
        if (mediaPlayer != null) {
            try {
                playing = mediaPlayer.isPlaying();

            } catch (Exception e) {
                playing = false;
            }
        }
        boolean loading = getPlayState() == MediaController.PlayState.LOADING.ordinal();
        return playing || loading;
    }

    /**
     * 暂停播放
     */
    public void pausePlay() {
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.PAUSE);
        // Giving up focus here means a later AUDIOFOCUS_GAIN will not resume a video the user
        // paused.
        abandonAudioFocus2();
    }

    /**
     * 停止播放，恢复初始参数
     */
    public void release() {
        // Resets to the initial state but keeps url, so goOnPlay or startPlay can play the same
        // video again.
        videoView.stopPlayback();
        started = false;
        mediaController.setPlayState(MediaController.PlayState.INIT);
        stopProgressTimer();
        abandonAudioFocus2();
    }

    /**
     * 设置交互监听
     */
    public void setPlayClickListener(PlayClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }

    /**
     * Restores a state given as an ordinal. For example, the LOADING ordinal with seekTime 5000
     * runs goOnPlay(5000), which starts and then seeks to 5 s; an unknown ordinal falls back to
     * the initial state.
     */
    public void setPlayState(int playState, int seekTime) {
        Log.d(logTag, "setPlayState seekTime:" + seekTime + " state:" + playState);
        if (playState == MediaController.PlayState.INIT.ordinal()) {
            showInitState();
        } else if (playState == MediaController.PlayState.PLAY.ordinal() ||
                playState == MediaController.PlayState.LOADING.ordinal()) {
            goOnPlay(seekTime);
        } else if (playState == MediaController.PlayState.PAUSE.ordinal()) {
            pausePlay();
        } else if (playState == MediaController.PlayState.ERROR.ordinal()) {
            showErrorState();
        } else {
            showInitState();
        }
    }

    /**
     * 设置视频总时长ms
     */
    public void setTotalTime(long totalTime) {
        mediaController.setTotalTime(totalTime);
        this.totalTime = totalTime;
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    /**
     * 调用播放调用,设置视频Url
     */
    public void setVideoUrl(String url) {
        // An empty url is ignored and the previous url stays in place.
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "videoUrl should not be null");
            return;
        }
        this.url = url;
    }

    /**
     * 设置声音开关
     */
    public void setVoiceOpen(boolean voiceOpen) {
        this.voiceOpen = voiceOpen;
    }

    /**
     * 设置等待进度视图
     */
    public void setWaiting() {
        // Changes only the controller's display, not the VideoView.
        mediaController.setPlayState(MediaController.PlayState.LOADING);
    }

    /**
     * 显示声音开关
     */
    public void showViewVoice(boolean isShow) {
        mediaController.showViewVoice(isShow);
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        startPlay(0);
    }

    /**
     * @param seekTime 开始播放 并定位
     */
    public void startPlay(int seekTime) {
        // Unlike goOnPlay, sets the path every time; startPlayback shows LOADING until onInfo
        // switches it to PLAY.
        prepareVideo();
        startPlayback(seekTime);
        started = true;
    }

    public void goOnPlay(int seekTime) {
        goOnPlay();
        // The seek comes after start; a seekTime of 0 or less keeps the current position.
        if (seekTime > 0) {
            videoView.seekTo(seekTime);
        }
    }

    private void abandonAudioFocus2() {
        // The same listener instance is passed to request and abandon, which is how AudioManager
        // pairs the two calls.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * 音频失去处理通知
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(logTag, "onAudioFocusChange focusChange:" + focusChange);
            // A transient loss pauses but keeps the focus request, so a later AUDIOFOCUS_GAIN
            // resumes through goOnPlay; a permanent loss gives up focus and pauses.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                videoView.pause();
                mediaController.setPlayState(MediaController.PlayState.PAUSE);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                goOnPlay();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus2();
                pausePlay();
            }
        }
    };

    /**
     * 音频抓取
     */
    private void requestAudioFocus2() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for long-term focus on the music stream.
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 音量静音
     */
    private void muteAudio() {
        // Before onPrepared there is no player, so only the controller's voice icon changes.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
        mediaController.showViewVoiceState(false);
    }

    /**
     * 开启音量
     */
    private void unmuteAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        mediaController.showViewVoiceState(true);
    }

    private void showErrorState() {
        // Rewinds and pauses but keeps the VideoView's source and the started flag.
        videoView.seekTo(0);
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.ERROR);
        stopProgressTimer();
    }

    private void showInitState() {
        videoView.seekTo(0);
        videoView.pause();
        mediaController.setPlayState(MediaController.PlayState.INIT);
        stopProgressTimer();
    }

    private void initView(Context context) {
        this.context = context;
        // The layout must contain views with the ids videoView and mediaController, or the lookups
        // below return null.
        inflate(context, R.layout.sns_video_player, this);
        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.mediaController);
        mediaController.setMediaControl(mediaControl);
        // The thumbnail belongs to the controller; getThumbImageView hands out this same view.
        thumbImageView = mediaController.getVideoThumb();
        mediaController.setPlayState(MediaController.PlayState.INIT);
    }

    private void prepareVideo() {
        // Without a url nothing is set, though callers still go on to start the VideoView.
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "url should not be null");
            return;
        }
        videoView.setVideoPath(url);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setVisibility(View.VISIBLE);
    }

    private void startPlayback(int seek) {
        if (progressTimer == null) {
            startProgressTimer();
        }
        mediaController.setPlayState(MediaController.PlayState.LOADING);
        videoView.start();
        // Seeking after start; a seek of 0 or less plays from the start.
        if (seek > 0) videoView.seekTo(seek);
        requestAudioFocus2();
    }

    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(progressMessage);
            }
        }, 0, 200);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // Cancel stops future runs; a message already queued may still update the progress
            // once more.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void syncTotalTime() {
        int totalTime = videoView.getDuration();
        mediaController.setTotalTime(totalTime);
    }

    private void updateProgress() {
        int totalTime = videoView.getDuration();
        // VideoView reports a duration of -1 before preparation, so this guard skips the update
        // and avoids a division by zero.
        if (totalTime <= 0) {
            return;
        }
        int videoPosition = videoView.getCurrentPosition();
        // Integer percentage; for example, position 45000 of 180000 ms gives 25.
        int speed = videoPosition * 100 / totalTime;
        mediaController.setProgressSpeed(speed);
    }

    /**
     * onClickPlay replaces the default start from 0; onVoiceChanged follows each voice toggle.
     */
    public interface PlayClickListener {
        void onClickPlay();

        void onVoiceChanged(boolean isOpen);
    }

    /**
     * Receives each controller state as an ordinal, after playState has been updated.
     */
    public interface VideoPlayerListener {
        void onPlayState(int state);
    }
}
