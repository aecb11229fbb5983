/*
 * Overlay view for a video player that turns taps into MediaControl callbacks and shows the
 * controls that match the current PlayState. The host player reports each state through
 * setPlayState, which stores it, switches which child views are visible and echoes the state back
 * through onPlayState. Taps on the play or retry button are routed by the stored state in
 * togglePlay, and a tap on the video surface also posts a VideoPlayerClickEvent on the default
 * EventBus. setMediaControl must be called before any tap or setPlayState call, because those
 * paths call mediaControl directly.
 */
package com.dc.app.main.sns.view.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.app.main.sns2.event.VideoPlayerClickEvent;
import com.dc.heijian.m.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class MediaController extends FrameLayout implements View.OnClickListener {
    private ImageView videoThumb, playButton, voiceButton, retryButton;
    private RelativeLayout playLayout, errorLayout;
    private ProgressBar loadingBar, speedBar;
    private TextView totalTimeText;
    private MediaControl mediaControl;
    /**
     * Starts as INIT until the host calls setPlayState. togglePlay and the delayed hide task in
     * onClick both read it.
     */
    private PlayState playState = PlayState.INIT;
    private Context context;
    private View backView;
    /**
     * When false, the show*State methods leave the voice button's visibility as it is, so a button
     * hidden through showViewVoice(false) stays hidden.
     */
    private boolean showVoice = true;
    /**
     * Only toggleVoice flips this flag, and the first tap turns the sound on. showViewVoiceState
     * changes just the icon and leaves the flag unchanged.
     */
    private boolean voiceOpen = false;

    /**
     * Each constructor runs initViews, so the view fields are set whichever constructor the layout
     * inflater or code uses.
     */
    public MediaController(Context context) {
        super(context);
        initViews(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setMediaControl(MediaControl mediaControl) {
        this.mediaControl = mediaControl;
    }

    public ImageView getVideoThumb() {
        return videoThumb;
    }

    /**
     * 视频播放的各状态
     */
    public enum PlayState {
        /**
         * onPlayState receives the ordinal, giving INIT 0, PLAY 1, PAUSE 2, LOADING 3 and ERROR 4.
         * Reordering these constants changes the integers the callback sees.
         */
        INIT,//初始状态
        PLAY,//播放中
        PAUSE,//暂停状态
        LOADING,//加载中
        ERROR//播放失败
    }

    /**
     * 视频播放控制回调
     */
    public interface MediaControl {
        void onStart();//开始播放

        void onPause();//暂停播放

        void onContinue();//继续播放

        void onControlVoice(boolean isOpen);//操作声音

        void onPlayState(int state);
    }

    //切换声音开关
    private void toggleVoice() {
        // Flips the flag, redraws the icon, then tells the host. So two taps give
        // onControlVoice(true) and then onControlVoice(false).
        if (voiceOpen) {
            voiceOpen = false;
            showViewVoiceState(voiceOpen);
        } else {
            voiceOpen = true;
            showViewVoiceState(voiceOpen);
        }
        mediaControl.onControlVoice(voiceOpen);
    }

    //切换播放开关
    private void togglePlay() {
        // This only asks the host to act and never changes playState itself, so the view changes
        // only when the host calls setPlayState. INIT and ERROR both start playback. Taps during
        // LOADING are ignored, which stops repeated start requests while the video buffers.
        switch (playState) {
            case INIT:
                mediaControl.onStart();
                break;
            case LOADING:
                break;
            case PLAY:
                mediaControl.onPause();
                break;
            case PAUSE:
                mediaControl.onContinue();
                break;
            case ERROR:
                mediaControl.onStart();
                break;
        }
    }

    //关闭
    private void finishActivity() {
        Context context = getContext();
        // The view's context may be a wrapper around the Activity, so the loop unwraps base
        // contexts until it finds one. If it reaches a context that is not a wrapper first,
        // nothing is finished.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                return;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    //格式化时间
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        // Time is taken as milliseconds, and minutes wrap at an hour: 65000 gives "01:05", but
        // 3725000 (1h 2m 5s) gives "02:05".
        SimpleDateFormat formatTime = new SimpleDateFormat("mm:ss");
        // 时长按UTC格式化，避免本地时区偏移影响分钟数
        formatTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatTime.format(new Date(time));
    }

    private void initViews(Context context) {
        // Inflating attaches the layout as children of this view, so every findViewById below
        // depends on it running first and on the layout having these ids.
        View.inflate(context, R.layout.sns_video_media_controller, this);
        videoThumb = findViewById(R.id.ivVideoThumb);
        playLayout = findViewById(R.id.rlVideoPlay);
        playButton = (ImageView) findViewById(R.id.ivVideoPlay);
        errorLayout = (RelativeLayout) findViewById(R.id.rlVideoError);
        voiceButton = (ImageView) findViewById(R.id.ivVideoVoice);
        loadingBar = findViewById(R.id.progressVideoWaiting);
        totalTimeText = findViewById(R.id.tvTotalTime);
        speedBar = (ProgressBar) findViewById(R.id.progressVideoSpeed);
        retryButton = (ImageView) findViewById(R.id.ivRetry);
        backView = findViewById(R.id.back);

        backView.setOnClickListener(this);
        this.context = context;
        playLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    public void playFinish() {
        setPlayState(PlayState.INIT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlVideoPlay:
                // During playback, a tap on the surface shows the pause button and the back view
                // for 2000 ms. The delayed task checks the state again, so if the video was paused
                // or stopped in the meantime, the controls stay visible.
                if (playState == PlayState.PLAY) {
                    playButton.setVisibility(VISIBLE);
                    backView.setVisibility(VISIBLE);
                    playButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playState == PlayState.PLAY) {
                                playButton.setVisibility(GONE);
                                backView.setVisibility(GONE);
                            }
                        }
                    }, 2000);
                }
                // Posted on every surface tap, whatever the state.
                EventBus.getDefault().post(new VideoPlayerClickEvent());
                break;
            case R.id.ivVideoVoice:
                toggleVoice();
                break;
            case R.id.ivVideoPlay:
                togglePlay();
                break;
            case R.id.back:
                finishActivity();
                break;
            case R.id.ivRetry:
                // Retry uses the same path as the play button, so in ERROR it calls onStart.
                togglePlay();
            default:
                break;
        }
    }

    /**
     * 更新播放状态，并切换到对应界面显示。
     *
     * @param state 当前视频播放状态
     */
    public void setPlayState(PlayState state) {

        // The state is stored before the views switch so that later taps and the pending hide task
        // see it. The callback fires on every call, including repeats of the same state.
        playState = state;
        switch (state) {
            case INIT:
                showInitState();
                break;
            case LOADING:
                showLoadingState();
                break;
            case PLAY:
                showPlayState();
                break;
            case ERROR:
                showErrorState();
                break;
            case PAUSE:
                showPauseState();
                break;
        }
        //回调方法
        mediaControl.onPlayState(playState.ordinal());
    }

    /**
     * 更新显示的视频总时长
     *
     * @param totalTime 视频总时长
     */
    public void setTotalTime(long totalTime) {
        // Zero or negative durations show "00:00" instead of being formatted.
        String time = totalTime > 0 ? formatTime(totalTime) : "00:00";
        totalTimeText.setText(time);
    }

    /**
     * 更新播放进度
     *
     * @param speed 进度值
     */
    public void setProgressSpeed(int speed) {
        speedBar.setProgress(speed);
    }


    /**
     * 切换到播放初始界面
     */
    private void showInitState() {
        // The idle view shows the thumbnail, play icon and total time, and hides the progress bar.
        videoThumb.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        backView.setVisibility(VISIBLE);
        totalTimeText.setVisibility(VISIBLE);
        if (showVoice)
            voiceButton.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        speedBar.setVisibility(GONE);
        // The same ImageView serves as both play and pause button, so its icon is reset in each
        // state that shows it.
        playButton.setImageResource(R.drawable.sns_video_play);
    }

    private void showPauseState() {
        videoThumb.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        backView.setVisibility(VISIBLE);
        totalTimeText.setVisibility(GONE);
        if (showVoice)
            voiceButton.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        speedBar.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.sns_video_play);
    }

    /**
     * While playing, the pause icon is set but the button stays hidden until a tap on the surface
     * reveals it.
     */
    private void showPlayState() {
        videoThumb.setVisibility(GONE);
        playButton.setVisibility(GONE);
        backView.setVisibility(GONE);
        totalTimeText.setVisibility(GONE);
        if (showVoice)
            voiceButton.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
        speedBar.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.sns_video_pause);
    }

    /**
     * 切换到播放出错界面
     */
    private void showErrorState() {
        // In the error view only the error layout, which holds the retry button, and the back view
        // remain.
        videoThumb.setVisibility(GONE);
        playButton.setVisibility(GONE);
        backView.setVisibility(VISIBLE);
        totalTimeText.setVisibility(GONE);
        if (showVoice)
            voiceButton.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        speedBar.setVisibility(GONE);
    }

    /**
     * 切换到视频加载中界面
     */
    private void showLoadingState() {
        videoThumb.setVisibility(GONE);
        playButton.setVisibility(GONE);
        backView.setVisibility(VISIBLE);
        totalTimeText.setVisibility(GONE);
        if (showVoice)
            voiceButton.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        speedBar.setVisibility(GONE);
    }

    //设置voice控件是否显示
    public void showViewVoice(boolean showVoice) {
        // The flag is kept for later state switches, and the current visibility is applied at
        // once.
        this.showVoice = showVoice;
        if (showVoice)
            voiceButton.setVisibility(VISIBLE);
        else
            voiceButton.setVisibility(GONE);
    }

    /**
     * Changes only the icon: it neither updates voiceOpen nor notifies mediaControl.
     */
    public void showViewVoiceState(boolean open) {
        if (open) {
            voiceButton.setImageResource(R.drawable.sns_video_sound_open);
        } else {
            voiceButton.setImageResource(R.drawable.sns_video_sound_close);
        }
    }
}
