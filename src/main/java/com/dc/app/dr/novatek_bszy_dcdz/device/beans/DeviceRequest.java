/*
 * Holds the numeric command codes sent to the device and builds the request paths that carry them.
 * Every path starts with custom=1 and the cmd code, followed by an optional par argument, an
 * optional str argument or both. The three short overloads fix which of the two is present.
 */
package com.dc.app.dr.novatek_bszy_dcdz.device.beans;

import com.dc.lib.dr.res.devices.BaseDeviceRequest;

public class DeviceRequest extends BaseDeviceRequest {
    public static final int CMD_SWITCH_MODE = 3001;
    public static final int CMD_WIFIAPP_CMD_QUERY = 3002;
    public static final int CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE = 3030;
    public static final int CMD_WIFIAPP_CMD_QUERY_MENUITEM = 3031;
    public static final int CMD_SET_WIFI_NAME = 3003;
    public static final int CMD_SET_WIFIPW = 3004;
    public static final int CMD_SET_DATE = 3005;
    public static final int CMD_SET_TIME = 3006;
    public static final int CMD_VERSION = 3012;
    public static final int CMD_GET_CAM_COUNT = 9002;
    public static final int CMD_GET_CARD_STATUS = 3024;
    public static final int CMD_SET_GUARD_FPS = 3040;
    public static final int CMD_SET_GUARD_DURATION = 3041;


    public static final int CMD_CAPTURE = 1001;
    public static final int CMD_PIC_RESOLUTION = 1002;


    public static final int CMD_RECORD = 2001;
    public static final int CMD_VIDEO_RESOLUTION = 2002;
    public static final int CMD_RECORD_MODE = 2012;
    public static final int CMD_LOOPING = 2003;
    public static final int CMD_WDR = 2004;
    public static final int CMD_MOTION_DECTECT = 2006;
    public static final int CMD_SOUNDINDICATOR = 2007;
    public static final int CMD_WATERMARK = 2008;
    public static final int CMD_GSENSORDPI = 2011;
    public static final int CMD_PARK_GSENSORDPI = 8071;
    public static final int CMD_RAW_ENCODE = 2017;

    public static final int CMD_ADAS = 9001;


    public static final int CMD_GET_THUMB = 4001;
    public static final int CMD_DELETE_ONE = 4003;
    //获取文件列表
    public static final int CMD_FILE_LIST = 3015;
    public static final int CMD_HEART_BEAT = 3016;

    public static final int CMD_CAR_DETECT_BATTERY = 6002;
    public static final int CMD_PARKING_MODE = 6001;
    public static final int CMD_SET_MOVIE_PARK = 3038;
    public static final int CMD_AUTO_EVENT_VIDEO = 8085;

    public static final int CMD_RECORD_STATUS = 2016;
    public static final int CMD_RESET = 3011;
    public static final int CMD_FORMAT = 3010;

    public static final int CMD_REQUEST_STREAM = 8057;
    public static final int CMD_RELEASE_STREAM =  8070;
    public static final int CMD_GET_WIFI_INFO = 3029;



    public static final int CMD_VIDEO_ENCODE = 8083;
    public static final int CMD_VOICE = 8084;
    public static final int CMD_ALL_SETTINGS = 3014;

    /**
     * CmdQueryResponse searches the command-query reply for this code's decimal text to set
     * switchStorage.
     */
    public static final int CMD_SWITCH_STORAGE = 8203;
    public static final int CMD_SWITCH_CAMERA = 3028;

    public static final int CMD_RECONNECT_WIFI = 3018;

    /**
     * Appends par before str when both are given, and a null argument leaves its key out entirely.
     * Example: get(2001, "1", null) yields "/?custom=1&cmd=2001&par=1", and get(3004, null, "abc")
     * yields "/?custom=1&cmd=3004&str=abc".
     */
    public static String get(int cmd, String param, String str) {
        StringBuilder uri = new StringBuilder();
        uri.append("/?custom=1&cmd=").append(cmd);
        if(param != null) {
            uri.append("&par=").append(param);
        }
        if(str != null) {
            uri.append("&str=").append(str);
        }

        return uri.toString();
    }

    /**
     * Bare command path, e.g. get(3016) gives "/?custom=1&cmd=3016".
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
}
