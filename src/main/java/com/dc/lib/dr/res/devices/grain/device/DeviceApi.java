/*
 * Gives one static entry point per device command. Each method builds a query string with
 * DeviceRequest, then hands it and the callback to the single DeviceHttpEngine. If the callback is
 * synchronous, the returned object holds the parsed reply or an error status. Otherwise it is a
 * placeholder whose call field can cancel the request, and the result arrives through the
 * callback.
 */
package com.dc.lib.dr.res.devices.grain.device;

import android.annotation.SuppressLint;

import com.dc.lib.dr.res.devices.grain.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.grain.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("all")
public class DeviceApi {
    /**
     * Sends "?cmd=101" with no further parts.
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_START_RECORD, callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_STOP_RECORD, callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_RECORD_STATUS, callback);
    }

    /**
     * The camera choice goes as type, so type 1 gives "?cmd=104&type=1".
     */
    public static <T extends DeviceResponse> T switchCamera(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(DeviceRequest.CMD_SWITCH_CAMERA, type), callback);
    }

    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_TAKE_PICTURE, callback);
    }

    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_HEART_BEAT, callback);
    }

    /**
     * The file-type code, such as FILE_TYPE_EVENT (1), selects the list and gives
     * "?cmd=201&type=1".
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(DeviceRequest.CMD_GET_FILE_LIST, type), callback);
    }

    public static <T extends DeviceResponse> T deleteFile(int type, String path, ApiCallback<T> callback) {
        // The file type goes as type and the path as param. For example, type 1 gives
        // "?cmd=202&type=1&param=" followed by the path.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.get(DeviceRequest.CMD_DEL_FILE, type, path, null), callback);
    }

    public static <T extends DeviceResponse> T formatSD(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_FORMAT, callback);
    }

    /**
     * The setting name goes as param and its new value as value, so setSetting("wdr", "1", cb)
     * sends "?cmd=301&param=wdr&value=1".
     */
    public static <T extends DeviceResponse> T setSetting(String param, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.get(DeviceRequest.CMD_SET_SETTING, null, param, value), callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_ALL_SETTINGS, callback);
    }

    public static <T extends DeviceResponse> T getDeviceInfo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_GET_DEVICE_INFO, callback);
    }

    public static <T extends DeviceResponse> T setTime(ApiCallback<T> callback){
        // The pattern puts a literal $ between the date and the time, and the resulting string is
        // sent unencoded as param of command 306; the time comes from the phone's current clock in
        // its default time zone.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss", Locale.ENGLISH);
        String timestamp = simpleDateFormat.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(DeviceRequest.CMD_SET_TIME, timestamp), callback);
    }

    public static <T extends DeviceResponse> T factoryReset(ApiCallback<T> callback){
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_RESTORE_FACTORY, callback);
    }

    /**
     * These three send any command code with a single value, type or param part, including codes
     * that have no dedicated method here, such as CMD_POWER_OFF.
     */
    public static <T extends DeviceResponse> T setByValue(int cmd, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getValue(cmd, value), callback);
    }

    public static <T extends DeviceResponse> T setByType(int cmd, int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getType(cmd, type), callback);
    }

    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }
}
