/*
 * Builds ijkplayer option sets for two playback paths: a live config taken from the library's live
 * defaults with a capped cache, and a decoding config taken from the common defaults that turns on
 * MediaCodec for all videos, HEVC included, and strips several format options.
 */
package com.dc.app.dr.novatek_bszy_dcdz.common.config;

import com.dc.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getLiveConfig() {
        CustomConfig config = CustomConfig.defaultLiveConfig();
        config.player().put("max-cached-duration", "1500");
        return config;
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();
        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        config.player().put("mediacodec-all-videos", "1");
        //不指定时，使用的是Mediacodec_h264加速软解，而不是硬解。
        config.player().put("mediacodec-hevc", "1");

        // Makes playback begin as soon as preparation completes, with no separate start call.
        config.player().put("start-on-prepared", "1");

        config.player().put("max-fps", "30");
        // Both the skip_frame value and the removal of skip_loop_filter apply to the codec option
        // group, not to the player group.
        config.codec().put("skip_frame", "5");
        config.codec().remove("skip_loop_filter");

        /**
         * 删除添加的
         * http-detect-range-support
         * reconnect_streamed

         reconnect_delay_max

         icy
         *
         *
         */
        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");
        return config;
    }
}
