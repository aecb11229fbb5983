/*
 * Static entry points for device commands, each forwarding one request string to the shared
 * DeviceHttpEngine and returning what it returns. Queries pass only a request key and go out as
 * GET. Commands that change device state build the string with DeviceRequest.setParam for values
 * or setStr for text, and go out as POST. The callback decides the mode: a sync callback yields
 * the parsed reply as the return value, while an async one gets its result through onSuccess or
 * onFailure and the return value only carries the pending call.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import android.annotation.SuppressLint;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    public static <T extends DeviceResponse> T getVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_GETVERSION, callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_GETDEVICEINFO, callback);
    }

    /**
     * setByParam and setByStr differ only in which DeviceRequest builder shapes the value, so pick
     * the one the key expects.
     */
    public static <T extends DeviceResponse> T setByParam(int key, String value, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(key, value), true, deviceCallback);
    }

    public static <T extends DeviceResponse> T setByStr(int key, String value, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(key, value), true, deviceCallback);
    }


    /**
     * Remote photo is a set request on its own key with the value "0".
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(DeviceRequest.IOTYPE_CDR_REMOTETAKEPHOTO, "0"), true, callback);
    }

    /**
     * Recording uses one switch key: "1" here starts, and "0" in stopRecord stops.
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(DeviceRequest.IOTYPE_CDR_REMOTERECORD_SWITCH, "1"), true, callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(DeviceRequest.IOTYPE_CDR_REMOTERECORD_SWITCH, "0"), true, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_GETCDRCARD_STATUS, callback);
    }

    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CMD_FILE_LIST, callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String fileName, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(DeviceRequest.IOTYPE_CDR_DELETE_FILE, fileName), true, deviceCallback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_GETRECORDSTATUS, callback);
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_GET_MENU_ITEM, callback);
    }

    public static <T extends DeviceResponse> T getAHDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_CDR_AHD_STATUS, callback);
    }

    /**
     * Sends the phone's current local date as year-month-day with zero padding; Locale.ENGLISH
     * keeps the digits ASCII on any device language.
     */
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = format.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(DeviceRequest.IOTYPE_CDR_SET_DATE, date), true, callback);
    }

    /**
     * Same as setDeviceDate but with the 24-hour time, e.g. 2:05:09 PM is sent as "14:05:09"; date
     * and time go out as two separate requests.
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = format.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(DeviceRequest.IOTYPE_CDR_SET_TIME, time), true, callback);
    }

    public static <T extends DeviceResponse> T getSsid(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.IOTYPE_GET_WIFI_INFO, callback);
    }

    /**
     * Pre mode uses one key with the values inverted from recording: "0" here starts, and "1" in
     * stopPreMode stops.
     */
    public static <T extends DeviceResponse> T startPreMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(DeviceRequest.IOTYPE_CMD_PRE_MODE, "0"), true, callback);
    }
    public static <T extends DeviceResponse> T stopPreMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(DeviceRequest.IOTYPE_CMD_PRE_MODE, "1"), true, callback);
    }

}
