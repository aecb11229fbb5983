/*
 * Names the message kinds exchanged between car unit and phone; Client and Server take keys as
 * plain strings.
 */
package com.dc.lib.transfer.enums;

public enum KEY_ENUM {
    /**
     * 车机发送给手机的消息
     */
    CAR_MESSAGE,
    /**
     * 车机发送给手机的日志
     */
    CAR_LOG,
    CAR_SIGN,
    CAR_AD,
    /**
     * 手机发送给车机的广告
     */
    MOBILE_TO_VT_ADMSG,
    MOBILE_TO_VT_ADFILE
}
