/*
 * Builds relative query paths for the device's custom command API. Each path holds a get or set
 * endpoint, a numeric command id and optional par and str arguments. The constants are the ids
 * passed as cmd. Every shorter helper delegates to the four-argument get and fixes its set flag.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import com.dc.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
    public static final int IOTYPE_CDR_GETVERSION = 2001;
    public static final int IOTYPE_CDR_GETDEVICEINFO = 2002;
    public static final int IOTYPE_CDR_GETCDRCARD_STATUS = 2004;
    public static final int IOTYPE_CDR_GETRECORDSTATUS = 2005;
    public static final int IOTYPE_CDR_AHD_STATUS = 2006;


    public static final int IOTYPE_CDR_REMOTERECORD_SWITCH = 1100;//录像命令
    public static final int IOTYPE_CDR_REMOTETAKEPHOTO = 1101;//拍照

    public static final int IOTYPE_CMD_FILE_LIST = 3015;//文件列表

    public static final int IOTYPE_PARK_MONITOR = 907;//停车监控
    public static final int IOTYPE_RECORD_SETTINGS = 910;    //录像设置
    public static final int IOTYPE_PARK_LANDSCAPE = 916;//横竖屏
    public static final int IOTYPE_LENS_FLIP = 932;//翻转
    public static final int IOTYPE_VOICE_REPORT = 933;//语音报告

    public static final int IOTYPE_CDR_SET_WIFI_SSID = 3003;//设置WIFI名称
    public static final int IOTYPE_CDR_SET_WIFI_PASSPHRASE = 3004;//设置密码

    public static final int IOTYPE_CDR_SET_TIME = 3006;//设置时间
    public static final int IOTYPE_CDR_SET_DATE = 3005;//设置日期

    public static final int IOTYPE_CDR_FORMATSDCARD_VALUE = 1013;//格式化卡
    public static final int IOTYPE_CDR_DELETE_FILE = 4003;	// 删除文件

    public static final int IOTYPE_CMD_PRE_MODE = 3033;	// 运行/停车模式

    public static final int IOTYPE_CDR_GET_MENU_ITEM = 3031;

    public static final int IOTYPE_CDR_SET_RESET_WIFI = 3032;

    public static final int IOTYPE_CDR_FECTORYRESET_VALUE = 1014;

    public static final int IOTYPE_GET_WIFI_INFO = 3007;


    /**
     * Example: get(2001) returns "api/getdeviceinfo/?custom=1&cmd=2001".
     */
    public static String get(int id) {
        return get(id, null, null, false);
    }

    public static String getParam(int id, String param) {
        return get(id, param, null, false);
    }

    public static String getStr(int id, String str) {
        return get(id, null, str, false);
    }

    /**
     * Example: setParam(907, "1") returns "api/setdeviceinfo/?custom=1&cmd=907&par=1".
     */
    public static String setParam(int id, String param) {
        return get(id, param, null, true);
    }

    public static String setStr(int id, String str) {
        return get(id, null, str, true);
    }


    /**
     * When both are non-null, par comes before str. Both values are appended as given, with no URL
     * encoding.
     */
    public static String get(int id, String param, String str, boolean set) {
        StringBuilder sb = new StringBuilder();
        if (set) {
            sb.append("api/setdeviceinfo/?custom=1&cmd=");
        } else {
            sb.append("api/getdeviceinfo/?custom=1&cmd=");
        }
        sb.append(id);
        if (param != null) {
            sb.append("&par=");
            sb.append(param);
        }

        if (str != null) {
            sb.append("&str=");
            sb.append(str);
        }
        return sb.toString();
    }
}
