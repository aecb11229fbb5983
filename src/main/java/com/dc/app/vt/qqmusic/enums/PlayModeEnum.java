package com.dc.app.vt.qqmusic.enums;

/**
 * 播放模式
 */
public enum PlayModeEnum {
    /**
     * 循环
     */
    ORDER,
    /**
     * 单曲循环
     */
    SINGLE_CYCLE,
    /**
     * 随机
     */
    SHUFFLE
}
