/*
 * Builds the relative query paths sent to the device: every request is "/?custom=1&cmd=<code>"
 * with an optional par and an optional str argument, and the constants hold the command codes
 * callers pass in. The three short helpers all delegate to the four-argument get, each setting the
 * arguments it does not take to null.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import com.dc.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
    // WIFI app command / APP 命令
    public static final int CMD_SWITCH_MODE = 3001;
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_FORMAT = 3010;
    public static final int CMD_RESET = 3011;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_ALL_SETTINGS = 3014;
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_HEART_BEAT = 3016;
    public static final int CMD_GET_FREE_SPACE = 3017;
    public static final int CMD_RECONNECT_WIFI = 3018;
    public static final int CMD_GET_SD_STATUS = 3024;
    public static final int CMD_SWITCH_CAMERA = 3028;
    public static final int CMD_GET_WIFI_INFO = 3029;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_PIC_RESOLUTION = 1002;
    public static final int CMD_RECORD = 2001;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_LOOPING = 2003;//循环录影设定
    public static final int CMD_WDR = 2004;//Wide Dynamic Range
    public static final int CMD_MOVIE_PARK = 3038;//停车录影设定
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_GSENSORDPI = 2011;//g sensor ?
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_RECORD_STATUS = 2016;//录影状态查询
    public static final int CMD_RAW_ENCODE = 2017;
    /**
     * FileListResponse appends this same code to each file URL to build its thumbnail link.
     */
    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_DELETE_ONE = 4003;


    /**
     * Sends the bare command with no arguments, e.g. get(CMD_HEART_BEAT) gives
     * "/?custom=1&cmd=3016".
     */
    public static String get(int cmd) {
        return get(cmd, null, null);
    }

    public static String getParam(int cmd, String param) {
        return get(cmd, param, null);
    }

    public static String getStr(int cmd, String str) {
        return get(cmd, null, str);
    }

    /**
     * A null param or str leaves that argument out entirely. Values are appended exactly as given,
     * so any URL escaping is up to the caller. Example: get(CMD_RECORD, "1", null) gives
     * "/?custom=1&cmd=2001&par=1", and getStr(CMD_SET_WIFI_NAME, "car") gives
     * "/?custom=1&cmd=3003&str=car".
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder buf = new StringBuilder();
        buf.append("/?custom=1&cmd=");
        buf.append(cmd);
        if (param != null) {
            buf.append("&par=");
            buf.append(param);
        }
        if (str != null) {
            buf.append("&str=");
            buf.append(str);
        }
        return buf.toString();
    }


}
