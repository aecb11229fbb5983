/*
 * Holds three string maps, one per ijkplayer option category, filled by the static factories and
 * the setters. IjkVideoView reads them whole and copies every entry onto each new player when it
 * opens a source. A change made later therefore applies only to the next source that is opened.
 */
package com.dc.lib.ijkplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * ijkplayer options by category (player, codec, format), handed to the player by
 * IjkVideoView.setCustomConfig before a source is opened. The defaults are a plain set that the
 * device variants trim or extend: recorded files keep whole frames, live streams favour a short
 * delay.
 */
public class CustomConfig {
    private final Map<String, String> player = new HashMap<>();
    private final Map<String, String> codec = new HashMap<>();
    private final Map<String, String> format = new HashMap<>();

    /**
     * Each call returns a new instance, so tuning one screen's config does not affect another's.
     */
    public static CustomConfig defaultCommonConfig() {
        CustomConfig config = new CustomConfig();
        config.player.put("framedrop", "1");
        config.player.put("start-on-prepared", "0");
        config.codec.put("skip_loop_filter", "48");
        config.format.put("http-detect-range-support", "0");
        config.format.put("reconnect_streamed", "1");
        config.format.put("reconnect_delay_max", "5");
        config.format.put("icy", "0");
        return config;
    }

    /**
     * Starts from the common set, so a live config carries all of those entries plus these.
     */
    public static CustomConfig defaultLiveConfig() {
        CustomConfig config = defaultCommonConfig();
        config.player.put("infbuf", "1");
        config.player.put("packet-buffering", "0");
        config.codec.put("skip_frame", "0");
        config.format.put("fflags", "nobuffer");
        return config;
    }

    /**
     * Returns the map itself, not a copy, so callers can add or change options directly.
     */
    public Map<String, String> player() {
        return player;
    }

    public Map<String, String> codec() {
        return codec;
    }

    public Map<String, String> format() {
        return format;
    }

    /**
     * Flags are stored as "1" or "0" strings, like every other option here, because setOption
     * receives every value as a string.
     */
    public void setUsingMediaCodec(boolean using) {
        player.put("mediacodec", using ? "1" : "0");
    }

    public void setUsingMediaCodecAutoRotate(boolean rotate) {
        player.put("mediacodec-auto-rotate", rotate ? "1" : "0");
    }

    public void setMediaCodecHandleResolutionChange(boolean handle) {
        player.put("mediacodec-handle-resolution-change", handle ? "1" : "0");
    }
}
