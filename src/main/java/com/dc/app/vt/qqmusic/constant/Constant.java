/*
 * Holds app-wide mutable static state: the current play mode, whether the first mobile-network
 * prompt is still pending, and the play state.
 */
package com.dc.app.vt.qqmusic.constant;

import com.dc.app.vt.qqmusic.enums.PlayModeEnum;
import com.dc.app.vt.qqmusic.enums.PlayStateEnum;

public class Constant {
	/**
	 * 0-顺序播放，1-单曲循环，2-随机播放
	 */
	public static  PlayModeEnum playModeEnum = PlayModeEnum.ORDER;
	/**
	 * 第一次播放是否提示
	 */
	public static boolean FIRST_ASK_NETWORK = true;

	/**
	 * 当前车机播放状态
	 */
	public static PlayStateEnum playStateEnum = PlayStateEnum.PAUSE;
}
