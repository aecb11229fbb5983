/*
 * Builds ijkplayer option sets. The live set is the library default as is. The media-codec set
 * takes the common default, forces hardware decoding for all videos and HEVC, then adds or drops
 * single options.
 */
package com.dc.app.dr.qz_xxxx_dcdz.common.config;

import com.dc.lib.ijkplayer.CustomConfig;

public class PlayerConfig {

    public static CustomConfig getLiveConfig() {
        return CustomConfig.defaultLiveConfig();
    }

    public static CustomConfig getMediaCodecConfig() {
        CustomConfig config = CustomConfig.defaultCommonConfig();

        config.setUsingMediaCodec(true);
        config.setUsingMediaCodecAutoRotate(false);
        config.setMediaCodecHandleResolutionChange(false);
        config.player().put("mediacodec-all-videos", "1");
        config.player().put("mediacodec-hevc", "1");

        config.player().put("start-on-prepared", "1");
        config.player().put("max-fps", "30");

        config.codec().put("skip_frame", "5");
        // Removing a key leaves that option to the player's built-in default instead of any value
        // the common config put there.
        config.codec().remove("skip_loop_filter");

        config.format().remove("http-detect-range-support");
        config.format().remove("reconnect_streamed");
        config.format().remove("reconnect_delay_max");
        config.format().remove("icy");

        return config;
    }

}
