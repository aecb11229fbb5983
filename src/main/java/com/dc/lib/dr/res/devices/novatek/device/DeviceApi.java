/*
 * Static shortcuts that map each device operation to a command request and hand it to the shared
 * DeviceHttpEngine with the caller's callback. Each one returns the engine's bean. When
 * callback.sync is set, that bean is already parsed from the reply. Otherwise it is a fresh bean
 * whose call field holds the enqueued request, and the result arrives through the callback.
 * Arguments are attached through DeviceRequest.getParam or getStr before sending.
 */
package com.dc.lib.dr.res.devices.novatek.device;

import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {
    /**
     * A name starting with "http:" goes through httpAction, which is always asynchronous and never
     * parses a body. Any other name is sent as a delete command with the name as its string
     * argument.
     */
    public static <T extends DeviceResponse> T deleteFile(String fileName, ApiCallback<T> callback) {
        if (fileName.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(fileName, callback);
        } else {
            return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, fileName), callback);
        }
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_ALL_SETTINGS, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_VERSION, callback);
    }

    public static <T extends DeviceResponse> T getFileList(int catalog, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FILE_LIST, callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RECORD_STATUS, callback);
    }

    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_FREE_SPACE, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_SD_STATUS, callback);
    }

    /**
     * The reply is parsed into the callback's response class, so the class passed in must have a
     * parse that understands this reply.
     */
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_WIFI_INFO, callback);
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * The bare command number goes through the engine's int overload to DeviceRequest.get, with no
     * argument.
     */
    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    /**
     * Same as setByStr, but the value is attached through DeviceRequest.getParam rather than
     * getStr.
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Formats the phone's current date as a four-digit year, month and day joined by hyphens.
        // Locale.ENGLISH keeps the digits ASCII whatever the user's locale is.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, date), callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Uses the 24-hour clock, so a quarter past two in the afternoon plus 9 seconds is sent as
        // 14:15:09.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, time), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, ssid), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pw), callback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Recording is switched by the same command, with argument "1" here and "0" in stopRecord.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1"), callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0"), callback);
    }

    public static <T extends DeviceResponse> T switchCamera(String cameraName, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, cameraName), callback);
    }

    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode number is sent as its decimal text, e.g. mode 2 becomes "2".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_CAPTURE, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RAW_ENCODE, callback);
    }
}
