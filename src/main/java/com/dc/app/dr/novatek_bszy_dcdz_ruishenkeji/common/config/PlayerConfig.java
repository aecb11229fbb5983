/*
 * Builds ijkplayer option sets for this app: getCustomConfig starts from the library's common
 * defaults for playing recorded files, and getLiveConfig starts from its live defaults for
 * low-latency RTSP preview. Each method edits the player, codec and format option maps in place
 * with put and remove, then returns the config. The live config reads DeviceKit.rtspTCP when it is
 * called, so the transport follows whatever that flag holds at that moment.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.common.config;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.lib.ijkplayer.CustomConfig;

public class PlayerConfig {
    public static CustomConfig getCustomConfig(String rtspUrl) {
        CustomConfig customConfig = CustomConfig.defaultCommonConfig();
        // 使用mediacodec
        customConfig.setUsingMediaCodec(true);
        // 是否支持图像的自动翻转
        customConfig.setUsingMediaCodecAutoRotate(false);
        // 是否支持分辨率的变更
        customConfig.setMediaCodecHandleResolutionChange(false);

        customConfig.player().put("mediacodec-all-videos", "1");
        customConfig.player().put("mediacodec-hevc", "1");// mediaCodec解码hevc优化
        customConfig.player().put("start-on-prepared", "1");// 准备完成后是否自动开始播放
        customConfig.player().put("max-fps", "30");// 视频最大处理帧数
        customConfig.codec().put("skip_frame",
                "5");// 跳帧
        // Removing a key here means the option is not passed at all, so the player's own default
        // applies instead of the value in the common defaults.
        customConfig.codec().remove("skip_loop_filter");
        customConfig.format().remove("http-detect-range-support");
        customConfig.format().remove("reconnect_streamed");
        customConfig.format().remove("reconnect_delay_max");
        customConfig.format().remove("icy");
        customConfig.format().put("seekable", "1");

        // A null URL skips format detection. Lower-casing first means both "clip.ts" and "clip.TS"
        // force the MPEG-TS demuxer.
        if (rtspUrl != null) {
            if (rtspUrl.toLowerCase().endsWith(".ts")) {
                customConfig.player().put("iformat", "mpegts");
            }
        }
        return customConfig;
    }

    public static CustomConfig getLiveConfig() {
        CustomConfig customConfig = CustomConfig.defaultLiveConfig();
        customConfig.player().remove("infbuf");
        customConfig.player().put("flush_packets", "1");// 默认快速读取数据，减少延迟
        // 允许丢帧
        customConfig.player().put("framedrop","10");
        customConfig.player().put("max_cached_duration", "2000");// 设置缓冲区的最大缓冲时长
        // 播放前最小缓存帧数
        customConfig.player().put("min-frames", "10");
        customConfig.player().put("start-on-prepared", "1");// 准备完成后是否自动开始播放

        // Live preview undoes the frame skipping that getCustomConfig sets and takes the opposite
        // approach to the loop filter.
        customConfig.codec().remove("skip_frame");
        customConfig.codec().put("skip_loop_filter", "-16");

        customConfig.format().remove("fflags");
        // analyzeduration is in microseconds, so 100000 limits stream probing to 0.1 s; together
        // with the 8192-byte probesize, the first frame can appear sooner.
        customConfig.format().put("analyzeduration", "100000");// 减少一些无谓的参数，加速首帧显示速度
        customConfig.format().put("max_delay", "5000");// 减少一些无谓的参数，加速首帧显示速度
        customConfig.format().put("probesize", "8192");// 分析视频数据量，加速首帧显示速度
        // The transport is chosen on each call from the shared DeviceKit flag, so a player built
        // after the flag changes uses the new transport.
        if (DeviceKit.rtspTCP) {
            customConfig.format().put("rtsp_transport", "tcp");
        } else {
            customConfig.format().put("rtsp_transport", "udp");
        }
        return customConfig;
    }
}
