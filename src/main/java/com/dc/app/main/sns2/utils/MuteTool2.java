package com.dc.app.main.sns2.utils;

import com.dc.app.main.sns2.view.SimpleExoPlayerViewHolder;
import com.dc.heijian.m.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One sound switch for all feed videos: they start muted, and a tap on any video's sound button
 * turns the sound on or off for every video on screen. Each bound holder's player takes the
 * state, and its "silent" icon shows it.
 */
public class MuteTool2 {
    private static MuteTool2 instance;

    private final List<SimpleExoPlayerViewHolder> silentViews = new ArrayList<>();
    private boolean mute = true;

    public static synchronized MuteTool2 getInstance() {
        if (instance == null) {
            instance = new MuteTool2();
        }
        return instance;
    }

    public void changeMute() {
        mute = !mute;
        for (SimpleExoPlayerViewHolder holder : silentViews) {
            showState(holder);
        }
    }

    public void addCurrentSilentView(SimpleExoPlayerViewHolder holder) {
        if (!silentViews.contains(holder)) {
            silentViews.add(holder);
        }
        showState(holder);
    }

    public void removeCurrentSilentView(SimpleExoPlayerViewHolder holder) {
        silentViews.remove(holder);
    }

    private void showState(SimpleExoPlayerViewHolder holder) {
        holder.playerView.setVolume(mute ? 0f : 1f);
        if (holder.silent != null) {
            holder.silent.setImageResource(mute ? R.drawable.sns_video_sound_close : R.drawable.sns_video_sound_open);
        }
    }
}
