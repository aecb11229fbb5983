/*
 * Builds the query strings the engine appends to the device URL, and names the command codes and
 * setting keys it sends. Every request starts with "?cmd=" and the code; the helpers differ only
 * in which optional part they fill. Nothing is URL-encoded, so a param or value that holds '&',
 * '=' or spaces goes into the URL unchanged.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

@SuppressWarnings("ALL")
public class DeviceRequest {


    /**
     * Gives just the command, for example get(101) gives "?cmd=101".
     */
    public static String get(int actionCmd) {
        return get(actionCmd, null, null, null);
    }

    /**
     * For example, getParam(306, "x") gives "?cmd=306&param=x".
     */
    public static String getParam(int actionCmd, String param) {
        return get(actionCmd, null, param, null);
    }

    /**
     * The int is boxed to a non-null Integer, so a type part is always added, even for 0:
     * getType(104, 0) gives "?cmd=104&type=0".
     */
    public static String getType(int actionCmd, int type) {
        return get(actionCmd, type, null, null);
    }

    /**
     * For example, getValue(301, "1") gives "?cmd=301&value=1".
     */
    public static String getValue(int actionCmd, String value) {
        return get(actionCmd, null, null, value);
    }

    /**
     * Parts are appended in the order cmd, type, param, value, and null parts are omitted. param
     * and value go in as given, without encoding. For example, get(202, 1, "/a.mp4", null) gives
     * "?cmd=202&type=1&param=/a.mp4".
     */
    public static String get(int actionCmd, Integer type, String param, String value) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("?cmd=")
                .append(actionCmd);
        if (type != null) {
            stringBuilder.append("&type=").append(type);
        }
        if (param != null) {
            stringBuilder.append("&param=").append(param);
        }
        if (value != null) {
            stringBuilder.append("&value=").append(value);
        }


        return stringBuilder.toString();
    }

    /**
     * Setting keys sent as param of CMD_SET_SETTING. Each must match the device key exactly,
     * because it goes into the URL unchanged.
     */
    public static final String SETTING_CAPACITY_LOCK = "capacity_lock";
    public static final String SETTING_NETWORK_AP = "network_ap";
    public static final String SETTING_FLICKER_FREQUENCY = "flicker_frequency";
    public static final String SETTING_OSD_ON = "osd_on";
    public static final String SETTING_VIDEO_RESOLUTION = "video_resolution";
    public static final String SETTING_LOW_POWER_PROTECT = "low_power_protect";
    public static final String SETTING_LOOPING_VIDEO = "looping_video";
    public static final String SETTING_AUDIO_ON = "audio_on";
    public static final String SETTING_AUTO_RECORDING = "auto_recording";
    public static final String SETTING_EXPOSURE = "exposure";
    public static final String SETTING_LOW_FPS_REC_TIME = "low_fps_rec_time";
    public static final String SETTING_TV = "tv";
    public static final String SETTING_WDR = "wdr";
    public static final String SETTING_WHITE_BALANCE = "white_balance";
    public static final String SETTING_GSENSOR_SENSITIVITY = "gsensor_sensitivity";
    public static final String SETTING_EMR_GSENSOR_SENSITIVITY = "emr_gsensor_sensitivity";
    public static final String SETTING_SPEAKER_VOLUM = "speaker_volume";
    public static final String SETTING_PARK_GSENSOR_SENSITIVITY = "park_gsensor_sensitivity";
    public static final String SETTING_RECORD_MODE = "record_mode";
    public static final String SETTING_PICTURE_RESOLUTION = "picture_resolution";
    public static final String SETTING_UPSIDEDOWN = "upsidedown";
    /**
     * The camera and file-type values are the same as in BaseDeviceRequest and are passed as the
     * type part.
     */
    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int FILE_TYPE_GENERAL = 0;
    public static final int FILE_TYPE_EVENT = 1;
    public static final int FILE_TYPE_PARK = 2;
    public static final int FILE_TYPE_PICTURE = 3;
    /**
     * Command codes written after "cmd="; codes without a DeviceApi method can still be sent
     * through setByValue, setByType or setByParam.
     */
    public static final int CMD_START_RECORD = 101;
    public static final int CMD_STOP_RECORD = 102;
    public static final int CMD_GET_RECORD_STATUS = 103;
    public static final int CMD_SWITCH_CAMERA = 104;
    public static final int CMD_TAKE_PICTURE = 105;
    public static final int CMD_HEART_BEAT = 501;
    public static final int CMD_GET_FILE_LIST = 201;
    public static final int CMD_DEL_FILE = 202;
    public static final int CMD_FORMAT = 308;
    public static final int CMD_SET_SETTING = 301;
    public static final int CMD_GET_SETTING = 302;
    public static final int CMD_GET_SINGLE_SETTING = 304;
    public static final int CMD_GET_ALL_SETTINGS = 303;
    public static final int CMD_SET_TIME = 306;
    public static final int CMD_GET_DEVICE_INFO = 305;
    public static final int CMD_RESTORE_FACTORY = 309;
    public static final int CMD_POWER_OFF = 3001;
    public static final int CMD_GET_GPS_INFO = 3021;
}
