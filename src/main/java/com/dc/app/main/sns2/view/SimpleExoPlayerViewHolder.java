/*
 * A RecyclerView holder that plays a post's first video in an IjkVideoView under toro's ToroPlayer
 * contract. bind stores the post, picks the URI, the thumbnail and a portrait or landscape frame
 * size, and resets the UI. play, pause and release go through the inner PlaybackController, whose
 * state decides whether a call prepares, resumes or does nothing. Player listeners move that state
 * on prepare, first frame, completion and network error. While playing, a Timer ticks every 200 ms
 * through a handler to update the remaining time. Stopping the timer sends a browse record for
 * logged-in users when more than a second was played.
 */
package com.dc.app.main.sns2.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dc.app.main.sns.utils.ToastUtil;
import com.dc.app.main.sns2.api.ApiCallback;
import com.dc.app.main.sns2.api.ApiManager;
import com.dc.app.main.sns2.request.BrowseRecordRequest;
import com.dc.app.main.sns2.response.Forum1DataBean;
import com.dc.app.main.sns2.response.Forum2MediaBean;
import com.dc.app.main.sns2.response.Response;
import com.dc.app.main.sns2.utils.MuteTool2;
import com.dc.app.vt.video.utils.TimeUtils;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.ScreenUtil;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.user.UserManage;
import com.dc.app.main.sns.view.aspectration.AspectRatioLayout;
import com.dc.lib.ijkplayer.IjkVideoView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * toro支持的ViewHolder封装
 */
public class SimpleExoPlayerViewHolder extends RecyclerView.ViewHolder implements ToroPlayer {

    private final int updateMessage = 11;
    /**
     * The Timer runs on its own thread, so its ticks are posted here and the views are touched on
     * the thread that built the holder.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == updateMessage) {
                updateProgressText();
            }
            return false;
        }
    });
    public IjkVideoView playerView;
    public View itemView;
    /**
     * Set by onInvisible only when it paused a playing video, and consumed by onVisible.
     */
    public boolean resumeOnVisible = false;
    public TextView accessCountText;
    public TextView remainingTimeText;
    public ImageView thumbImageView;
    private Timer progressTimer;
    private @Nullable
    Uri mediaUri;
    /**
     * Refreshed on each timer tick, sent by recordBrowse, and zeroed by bind and after each
     * recorded browse.
     */
    public long playedPosition;
    public long duration;
    public ImageView silent;
    public View replayView;
    private String thumbnailUrl;
    public AspectRatioLayout mediaGroup;
    private PlaybackController stateController;


    /**
     * Keeps play and release consistent with the player's asynchronous prepare. Every method
     * except the mark methods does nothing while no post is bound.
     */
    public class PlaybackController {


        public PlaybackState state = PlaybackState.inited;

        /**
         * A release during preparation is deferred: the state becomes releasing and onPrepared
         * stops the player. A playing video stops at once. A paused or completed state is left
         * unchanged.
         */
        public void release2() {
            if (bean == null) {
                return;
            }
            if (state == PlaybackState.preparing) {
                state = PlaybackState.releasing;
            } else if (state == PlaybackState.playing) {
                playerView.stopPlayback();
                state = PlaybackState.inited;
            }
        }

        public void finishRelease() {
            if (bean == null) {
                return;
            }
            if (state == PlaybackState.releasing) {
                playerView.stopPlayback();
                state = PlaybackState.inited;
            }
        }

        public void checkBean() {
        }

        public void markPlaying() {
            state = PlaybackState.playing;
        }

        public void markPaused() {
            state = PlaybackState.paused;
        }

        public void markCompleted() {
            state = PlaybackState.completed;
        }

        /**
         * Returns whether play() should touch the player. From inited it installs listeners and
         * moves to preparing. From paused or completed it moves to playing. In preparing, playing
         * and releasing it returns false, so repeated play calls do not restart playback.
         */
        public boolean prepareOrResume() {
            if (bean == null) {
                return false;
            }
            if (state == PlaybackState.inited) {
                setPlayerListeners();
                state = PlaybackState.preparing;
                return true;
            } else if (state == PlaybackState.paused) {
                state = PlaybackState.playing;
                return true;
            } else if (state == PlaybackState.completed) {
                state = PlaybackState.playing;// 重新播放
                return true;
            } else {
                return false;
            }
        }

        /**
         * Used after a network error so the next play prepares afresh.
         */
        public void reset() {
            if (bean != null) {
                state = PlaybackState.inited;
            }
        }

    }


    /**
     * 播放状态管理
     */
    public enum PlaybackState {

        playing,
        paused,

        /**
         * Start state, and also the state after a stop or reset; play from here prepares the
         * video.
         */
        inited,

        /**
         * 未prepared完成前，就被release
         */
        releasing,
        /**
         * Holds from prepareOrResume until the first rendered frame marks the video playing.
         */
        preparing,
        completed
    }

    public SimpleExoPlayerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        stateController = new PlaybackController();
        playerView = itemView.findViewById(R.id.videoView);

        accessCountText = itemView.findViewById(R.id.showTimes);
        remainingTimeText = itemView.findViewById(R.id.remineTime);
        thumbImageView = itemView.findViewById(R.id.thumbImageView);
        silent = itemView.findViewById(R.id.silent);
        replayView = itemView.findViewById(R.id.replay);

        mediaGroup = itemView.findViewById(R.id.mediaGroupVideo);

        View viewById = itemView.findViewById(R.id.silentClickGroup);

        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuteTool2.getInstance().changeMute();
            }
        });

        playerView.setmVideoHeightMatchParent();

        playerView.enableTextureView();

    }

    /**
     * 淡入并恢复可用
     */
    public static void fadeIn(View view) {
        // Enabling happens even when the view was already visible and no animation ran.
        fadeIn(view, 0.0F, 1.0F, 200L);
        view.setEnabled(true);
    }

    /**
     * 恢复显示
     */
    public static void fadeIn(View view, float fromAlpha, float toAlpha, long duration) {
        // Already visible views are skipped, so calling this again on each bind does not replay
        // the fade.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation mShowAction = new AlphaAnimation(fromAlpha, toAlpha);
        mShowAction.setDuration(duration);
        view.startAnimation(mShowAction);
    }

    /**
     * 淡出
     */
    public static void fadeOut(View view) {
        // Only a visible view is disabled, animated over 200 ms and set to GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        view.setEnabled(false);

        Animation alphaAnimation = new AlphaAnimation(1, 0);// 透明
        alphaAnimation.setDuration(200);
        view.startAnimation(alphaAnimation);
        view.setVisibility(View.GONE);
    }

    /**
     * Only logged-in users send a record, made of the post id, "VIDEO", the duration and the
     * played position. On success the shown count goes up by one. A count that is not a number is
     * left as it is.
     */
    private void recordBrowse() {


        if (UserManage.getInstance().isLogin()) {
            BrowseRecordRequest request = new BrowseRecordRequest(bean.getId(), "VIDEO", duration, playedPosition);
            ApiManager.getInstance().browseRecord(request, new ApiCallback<Response>(ContextForever.get()) {
                @Override
                public void onSuccess(Response responnse) {

                    try {
                        int times = Integer.parseInt(bean.getAccessCount());
                        bean.setAccessCount(String.valueOf(times + 1));
                        accessCountText.setText(bean.getAccessCount() + "次观看");
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Any earlier timer is cancelled, so at most one ticks. The first tick is immediate, then one
     * every 200 ms.
     */
    private void startProgressTimer() {

        this.replayView.setVisibility(View.GONE);

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                progressHandler.sendEmptyMessage(updateMessage);
            }

        }, 0, 200);
    }


    /**
     * Installed from prepareOrResume each time the controller leaves inited.
     */
    private void setPlayerListeners() {



        playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                stopProgressTimer();
                stateController.markCompleted();
            }
        });

        playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Completes a release that was requested while preparing; otherwise the state
                // stays preparing until the first frame.
                stateController.finishRelease();
            }
        });

        playerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // For this code the state resets and a no-network toast shows; other errors leave
                // the state unchanged.
                if (what == -10000) {
                    stateController.reset();
                    ToastUtil.showToast(itemView.getContext(), com.dc.app.common.dr.R.string.setting_no_network);

                }

                return false;
            }
        });

        playerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // This is the only path from preparing to playing.
                        stateController.markPlaying();
                        remainingTimeText.setVisibility(View.VISIBLE);
                        thumbImageView.setVisibility(View.GONE);
                        fadeOut(thumbImageView);

                        break;
                    default:
                        break;
                }
                return false;
            }


        });


    }

    /**
     * The replay button shows on every call. A browse is recorded only when a timer was running,
     * so pause followed by release records once, and only past 1000 ms. Example: a pause at 4500
     * ms records 4500 and then zeroes it.
     */
    private void stopProgressTimer() {
        this.replayView.setVisibility(View.VISIBLE);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;

            if (playedPosition > 1 * 1000) {
                recordBrowse();
                playedPosition = 0;
            }
        }
    }

    private void updateProgressText() {
        playedPosition = playerView.getCurrentPosition();
        duration = playerView.getDuration();
        // Example: a duration of 60000 and a position of 15000 leave 45000 ms for TimeUtils to
        // format.
        long leftTime = duration - playedPosition;
        remainingTimeText.setText(TimeUtils.formatTime(leftTime));
    }

    private Forum1DataBean bean;

    public void bind(Forum1DataBean dataBean) {

        this.bean = dataBean;

        // Only the first media item is used. Portrait media gets a box 0.6 by 0.79 screen widths,
        // for example 648 by 853 on a 1080 px screen, with a ratio of 0.6/0.79. Landscape media is
        // full width and 0.48 screen widths tall.
        if (dataBean.getMediaList().size() > 0) {
            Forum2MediaBean mediaBean = dataBean.getMediaList().get(0);
            mediaUri = Uri.parse(mediaBean.getQiniuurl());
            thumbnailUrl = mediaBean.getMiddleThumbnailUrl();
            if (mediaBean.getHeight() > mediaBean.getWidth()) {
                mediaGroup.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth() * 0.6F);
                mediaGroup.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() * 0.79F);
                mediaGroup.setWidthHeightRatio(0.7594937F);
            } else {
                mediaGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                mediaGroup.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth() * 0.48F);
                mediaGroup.setWidthHeightRatio(1.9062501F);
            }

            stateController.checkBean();
        } else {
            mediaUri = null;
        }

        // The holder registers with MuteTool2 here and in play, and release unregisters it.
        MuteTool2.getInstance().addCurrentSilentView(this);


        // Cleared so a recycled holder does not report the previous post's played time.
        this.playedPosition = 0;


        thumbImageView.setVisibility(View.VISIBLE);
        fadeIn(thumbImageView);
        // A black placeholder shows until Glide loads the thumbnail, whose source data is cached
        // on disk.
        thumbImageView.setImageDrawable(new ColorDrawable(Color.BLACK));
        Glide.with(itemView.getContext()).load(thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.DATA).into(thumbImageView);


        accessCountText.setText(dataBean.getAccessCount() + "次观看");

        replayView.setVisibility(View.GONE);
        remainingTimeText.setVisibility(View.GONE);
    }


    @Override
    @NonNull
    public PlaybackInfo getCurrentPlaybackInfo() {
        return new PlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {

    }

    @Override
    public int getPlayerOrder() {

        // Toro uses this adapter position to order its players.
        int adapterPosition = getAdapterPosition();

        return adapterPosition;
    }

    @Override
    @NonNull
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    public void onInvisible() {
        if (isPlaying()) {

            resumeOnVisible = true;
            pause();
        }
    }

    public void onVisible() {
        if (resumeOnVisible) {
            resumeOnVisible = false;
            play();
        }
    }

    @Override
    public void play() {
        if (bean == null) {
            return;
        }


        // prepareOrResume both gates and advances the state, so it must run before the player is
        // touched.
        boolean canPlay = this.stateController.prepareOrResume();
        if (canPlay) {
            // With no URI on the player, which release clears, setting one starts preparation.
            // Otherwise playback resumes. A position at zero or at the end is moved back to 0, so
            // a completed video replays.
            if (playerView.getmUri() == null) {
                playerView.setVideoURI(mediaUri);
            } else {
                if ((playerView.getCurrentPosition() <= 0) || (playerView.getCurrentPosition() == playerView.getDuration())) {
                    playerView.seekTo(0);
                }
                playerView.start();
            }
        }

        // This runs even when canPlay is false, so each play call restarts the progress timer.
        MuteTool2.getInstance().addCurrentSilentView(this);
        replayView.setVisibility(View.GONE);
        startProgressTimer();
    }

    public void pauseOrPlay() {
        if (playerView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void pause() {
        if (bean == null) {
            return;
        }

        playerView.pause();
        // The state is marked paused whatever it was, so the next play takes the resume branch.
        stateController.markPaused();
        stopProgressTimer();
    }

    @Override
    public void release() {
        // Stopping the timer first may send the browse record before the controller stops or
        // defers the stop and the URI is cleared.
        stopProgressTimer();

        stateController.release2();

        playerView.setVideoURI(null);
        MuteTool2.getInstance().removeCurrentSilentView(this);

    }

    @Override
    public boolean wantsToPlay() {
        float visibleAreaOffset = ToroUtil.visibleAreaOffset(this, itemView.getParent());

        // Toro plays this item only while at least 85% of it is visible within its parent.
        return visibleAreaOffset >= 0.85;
    }

}
