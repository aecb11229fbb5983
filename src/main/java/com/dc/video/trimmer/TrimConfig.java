/*
 * Holds the trimming limits: by default a 15 s maximum clip, 10 frames across the seek bar and a 5
 * s minimum. init overwrites the maximum time and its millisecond form, the frame count and the
 * VIP flag, and derives a 30 dp thumbnail height in pixels.
 */
package com.dc.video.trimmer;

import android.content.Context;
import android.util.DisplayMetrics;

public class TrimConfig {
    public int VIDEO_MAX_TIME = 15;
    /**
     * Computed once from the field's default when the object is built, so setting VIDEO_MAX_TIME
     * directly does not change it; init updates both.
     */
    public long MAX_SHOOT_DURATION = VIDEO_MAX_TIME * 1000L;
    public int MAX_COUNT_RANGE = 10;//seekBar的区域内一共有多少张图片
    public long MIN_SHOOT_DURATION = 5000L;// 最小剪辑时间5s

    public int recyclerPadding;
    public int thumbHeight;

    public boolean showVipLink;

    public void init(Context context, int maxTime, int maxFrame, boolean showVipLink) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        this.VIDEO_MAX_TIME = maxTime;
        this.MAX_SHOOT_DURATION = maxTime * 1000L;
        this.MAX_COUNT_RANGE = maxFrame;
        this.showVipLink = showVipLink;

        this.recyclerPadding = 0;
        final int widthPixels = metrics.widthPixels;

        this.thumbHeight = dpToPx(30, metrics.density);
    }

    private int dpToPx(int dp, float density) {
        // Rounds half up; for example, 30 dp at density 2.75 gives 82.5 + 0.5, truncated to 83 px.
        return (int) (dp * density + 0.5f);
    }
}
