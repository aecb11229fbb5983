/*
 * Builds an ijkplayer configuration for hardware decoding. It starts from the library's common
 * defaults and switches MediaCodec on, with auto-rotation and resolution-change handling off.
 */
package com.dc.app.dr.hisilicon.common.config;

import com.dc.lib.ijkplayer.CustomConfig;

public class PlayerConfig {


	/**
	 * 获取使用mediaCodec的播放器配置
	 */
	public static CustomConfig getMediaCodecConfig() {
		CustomConfig In = CustomConfig.defaultCommonConfig();
		In.setUsingMediaCodec(true);
		In.setUsingMediaCodecAutoRotate(false);
		In.setMediaCodecHandleResolutionChange(false);
		In.player().put("mediacodec-all-videos", "1");  // 所有视频使用硬解
		In.player().put("mediacodec-hevc", "1");  // 兼容H265
		In.player().put("start-on-prepared", "1"); // 准备好即播放
		return In;
	}

}
