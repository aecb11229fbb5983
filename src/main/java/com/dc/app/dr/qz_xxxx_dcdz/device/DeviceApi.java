package com.dc.app.dr.qz_xxxx_dcdz.device;

import android.annotation.SuppressLint;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each method maps to a numeric device command. Reads go as GET and setters go as POST. A
 * synchronous callback gets the parsed result back. An asynchronous one gets a placeholder whose
 * call can cancel the request.
 */
public class DeviceApi {

    public static <T extends DeviceResponse> T getVersion(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2001, callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2002, callback);
    }

    public static <T extends DeviceResponse> T setByParam(int key, String value, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(key, value), true, deviceCallback);
    }

    public static <T extends DeviceResponse> T setByStr(int key, String value, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(key, value), true, deviceCallback);
    }


    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(1101, "0"), true, callback);
    }

    /**
     * Command 1100 takes 1 to start recording and 0 to stop.
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(1100, "1"), true, callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(1100, "0"), true, callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2004, callback);
    }

    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3015, callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String fileName, ApiCallback<T> deviceCallback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(4003, fileName), true, deviceCallback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2005, callback);
    }

    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3031, callback);
    }

    public static <T extends DeviceResponse> T getAHDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(2006, callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Date and time are sent as two separate commands, each formatted in the phone's default
        // time zone. The English locale keeps the digits ASCII.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = format.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(3005, date), true, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = format.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setStr(3006, time), true, callback);
    }

    public static <T extends DeviceResponse> T getSsid(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(3007, callback);
    }

    /**
     * Pre mode uses the opposite values from recording: 0 starts it and 1 stops it.
     */
    public static <T extends DeviceResponse> T startPreMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(3033, "0"), true, callback);
    }
    public static <T extends DeviceResponse> T stopPreMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.setParam(3033, "1"), true, callback);
    }

}
