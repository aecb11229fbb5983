/*
 * Extends TimaPlayer with screen controls that are looked up by id in the hosting activity's
 * layout, so that layout must already be set before construction. The constructor wires the back
 * icon to the activity's back handling and attaches a GestureDetector to the video box. Each
 * vertical scroll step becomes a fraction of the box height, which is added to the music volume on
 * the right half or to the window brightness on the left half. The gesture and volumeAndBrightness
 * flags gate that path, and setFullScreenOnly locks landscape and changes what back does.
 */
package com.dc.lib.ijkplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dc.lib.main.common.R;

/**
 * The player of TimaPlayerActivity (layout activity_tima_player): the screen player with a title,
 * a back icon, the previous/next buttons, full-screen-only mode, and vertical swipes that set the
 * volume (right half) and the brightness (left half).
 */
public class TimaPlayerNew extends TimaPlayer {

    private final Activity activity;
    private boolean fullScreenOnly;
    /**
     * Shadow of the superclass gesture flag, kept here so onScroll can read it; both flags start
     * enabled.
     */
    private boolean gesture = true;
    private boolean volumeAndBrightness = true;
    private long retryTime;
    private String scaleType;

    public TimaPlayerNew(final Activity activity) {
        super(activity);
        this.activity = activity;
        activity.findViewById(R.id.app_video_finish).setOnClickListener(v -> activity.onBackPressed());
        final AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                View box = activity.findViewById(R.id.app_video_box);
                // Scrolls that are more horizontal than vertical, a missing start event and a box
                // not yet laid out (height 0, which the division below cannot take) are left
                // unhandled by returning false.
                if (!gesture || !volumeAndBrightness || e1 == null || Math.abs(dy) < Math.abs(dx) || box.getHeight() == 0) {
                    return false;
                }
                // dy is the distance since the previous scroll event and is positive when the
                // finger moves up, so upward swipes raise the value; a 40-pixel step on an
                // 800-pixel box gives 0.05.
                float percent = dy / box.getHeight();
                if (e1.getX() > box.getWidth() / 2f) {
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Example: volume 6 of max 15 with percent 0.2 gives round(6 + 3) = 9, which
                    // is then clamped to 0..max; flag 0 shows no system volume panel.
                    int volume = Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) + percent * max);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                } else {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    // A negative brightness means the window follows the system setting, so the
                    // swipe starts from 0.5 instead.
                    float now = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                    // The result is never below 0.01 nor above 1; for example, 0.5 plus 0.05 sets
                    // 0.55.
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, now + percent));
                    activity.getWindow().setAttributes(lp);
                }
                return true;
            }
        });
        // When the detector returns false, the box's own touch handling still runs.
        activity.findViewById(R.id.app_video_box).setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    public void setTitle(String title) {
        ((TextView) activity.findViewById(R.id.app_video_title)).setText(title);
    }

    public void setShowNavIcon(boolean show) {
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for previous and
        // next.
        activity.findViewById(R.id.app_video_finish).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void preNext(boolean show) {
        activity.findViewById(R.id.app_video_previous).setVisibility(show ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.app_video_next).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void gesture(boolean enable) {
        super.gesture(enable);
        gesture = enable;
    }

    public void volumeAndBrightness(boolean enable) {
        volumeAndBrightness = enable;
    }

    public void setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        if (fullScreenOnly) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // false selects the landscape layout, the same value
            // onConfigurationChanged(Configuration) passes for a landscape orientation.
            onConfigurationChanged(false);
        }
    }

    /**
     * Kept for the renderer, which retries live sources only; this screen plays recorded ones.
     */
    public void setRetryTime(long retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * Kept for the renderer's video surface ("fitParent" by default).
     */
    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Passes true for every orientation other than landscape, including undefined.
        onConfigurationChanged(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * In full-screen-only mode back leaves the screen instead of turning it to portrait.
     */
    @Override
    public boolean onBackPressed() {
        // When fullScreenOnly is set, the superclass is not consulted at all and false is
        // returned.
        return !fullScreenOnly && super.onBackPressed();
    }
}
