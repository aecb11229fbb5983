/*
 * Turns a status code into a user notification through NotifyKit: one message for APP_SD_ERROR,
 * and a generic one for any other code.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import com.dc.lib.dr.res.utils.NotifyKit;

/**
 * DVR设备错误码工具类
 *
 */
public class HisiErrorKit {

    /**
     * 存储卡错误码
     */
    public static final int APP_SD_ERROR = -100;

    /**
     * 根据错误码发送通知
     */
    public static void parse(int status) {

        String desc;
        if (status == APP_SD_ERROR) {
            desc = "无存储卡或存储卡异常";
        } else {
            desc = "未知错误";
        }
        NotifyKit.sendDrNotify(false, desc);
    }
}
