package com.dc.app.vt.qqmusic.enums;

/**
 * 播放状态
 */
public enum PlayStateEnum {
    /**
     * 播放
     */
    PLAY,
    /**
     * 停止 暂停
     */
    PAUSE
}
