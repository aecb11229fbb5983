/*
 * Turns each settings change into a device request: most setters pass the chosen value with a
 * fixed DeviceRequest command code to DeviceApi.setByParam, and the caller's ApiCallback gets the
 * device's reply. A few paths differ: Wi-Fi name and password use their own DeviceApi calls,
 * factory reset and Wi-Fi reconnect send a bare command with no value, and cross lines are stored
 * locally without a device request. syncTime chains two requests, setting the date first, then the
 * time. The class keeps no per-instance state, so calls on one instance do not affect one another.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.proxy;

import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceApi;
import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.novatek.device.ApiCallback;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class SettingProxy {


    public <T extends DeviceResponse> void setADAS(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_ADAS, value, callback);
    }

    /**
     * Sends the parking G-sensor command, a different code from the one setGSensor sends.
     */
    public <T extends DeviceResponse> void setParkGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_PARK_GSENSORDPI, value, callback);
    }

    /**
     * Sends the value under CMD_AUTO_EVENT_VIDEO, the command paired with the auto event video
     * setting.
     */
    public <T extends DeviceResponse> void setEventVidoe(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_AUTO_EVENT_VIDEO, value, callback);
    }

    /**
     * Cross lines are saved locally through DeviceKit and success is reported at once on the
     * calling thread with a null response, so the callback's onSuccess must accept null.
     */
    public <T extends DeviceResponse> void setCrossLine(String value, ApiCallback<T> callback) {
        DeviceKit.saveCrossLines(value);
        callback.onSuccess(null);
    }

    public <T extends DeviceResponse> void setAutoRecord(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_RECORD_MODE, value, callback);
    }

    private static final String LOG_TAG = "SettingProxy.java";

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_GSENSORDPI, value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_WATERMARK, value, callback);
    }

    /**
     * Format goes through the same setByParam path as ordinary settings; the callback reports only
     * the device's reply to this one request.
     */
    public <T extends DeviceResponse> void setFormat(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_FORMAT, value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_PIC_RESOLUTION, value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_VIDEO_RESOLUTION, value, callback);
    }

    public <T extends DeviceResponse> void setMoveObserve(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_MOTION_DECTECT, value, callback);
    }

    public <T extends DeviceResponse> void setVideoEncode(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_VIDEO_ENCODE, value, callback);
    }

    public <T extends DeviceResponse> void setWDR(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_WDR, value, callback);
    }

    /**
     * Wi-Fi password and SSID do not use setByParam or a command code but dedicated DeviceApi
     * calls.
     */
    public <T extends DeviceResponse> void setWifiPwd(String value, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(value, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String value, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_SOUNDINDICATOR, value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_LOOPING, value, callback);
    }

    public <T extends DeviceResponse> void setDetectBattery(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_CAR_DETECT_BATTERY, value, callback);
    }

    public <T extends DeviceResponse> void setParkingMode(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_PARKING_MODE, value, callback);
    }

    public <T extends DeviceResponse> void setVoice(String value, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.CMD_VOICE, value, callback);
    }

    /**
     * Sends CMD_RESET through setByCmd, with no value attached.
     */
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setByCmd(DeviceRequest.CMD_RESET, callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        // Sends CMD_RECONNECT_WIFI as a bare command; its reply goes straight to the caller's
        // callback.
        DeviceApi.setByCmd(DeviceRequest.CMD_RECONNECT_WIFI, callback);

    }

    /**
     * The caller's callback is not given to the date request; a wrapper is, so the time is set
     * only after the date succeeds.
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        DeviceApi.setDeviceDate(new ApiCallback<T>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failed date step stops the chain and passes its code and message through
                // unchanged.
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(T response) {
                // The date reply is dropped here, and the caller's callback receives the time
                // request's outcome instead.
                DeviceApi.setDeviceTime(callback);
            }
        });
    }
}
