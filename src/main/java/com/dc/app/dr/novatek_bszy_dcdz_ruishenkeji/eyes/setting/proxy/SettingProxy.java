/*
 * Wraps DeviceApi so that callers can change device settings by method name instead of raw ids.
 * Most setters pass a fixed device setting id and the caller's value to DeviceApi.setCommon.
 * Reset, format, Wi-Fi credentials, reconnect and the full settings fetch use their own DeviceApi
 * calls. The caller's callback is passed through unchanged, and the class keeps no state between
 * calls.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.proxy;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String sourceFileName = "SettingProxy.java";


    public <T extends DeviceResponse> void getAllSettings(ApiCallback<T> callback) {
        DeviceApi.getAllSettings(callback);
    }

    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.reconnectWifi(callback);
    }

    /**
     * "Horizon" is the id that SettingsAdapter also mirrors into DeviceKit.settings.horizon after
     * a successful change.
     */
    public <T extends DeviceResponse> void setCrossLine(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Horizon", value, callback);
    }

    public <T extends DeviceResponse> void setDetectBattery(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("VoltageDetect", value, callback);
    }

    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.setFactoryReset(callback);
    }

    public <T extends DeviceResponse> void setFlicker(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Flicker", value, callback);
    }

    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.setFormat(callback);
    }

    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("GSensor", value, callback);
    }

    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("LoopingVideo", value, callback);
    }


    /**
     * Unlike the other ids, this one is sent as a full dotted menu path.
     */
    public <T extends DeviceResponse> void setMirrorFlip(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Camera.Menu.MirrorFlip", value, callback);
    }

    /**
     * Sends the same "Timelapse" id as setTimelapse, so both methods write the same device
     * setting.
     */
    public <T extends DeviceResponse> void setParkingGuard(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Timelapse", value, callback);
    }

    public <T extends DeviceResponse> void setPhotoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Imageres", value, callback);
    }

    public <T extends DeviceResponse> void setRecStamp(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("RecStamp", value, callback);
    }

    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("SoundIndicator", value, callback);
    }

    public <T extends DeviceResponse> void setTimelapse(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Timelapse", value, callback);
    }

    public <T extends DeviceResponse> void setTimelapsePowerOff(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("TimelapsePowerOff", value, callback);
    }

    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Videores", value, callback);
    }

    public <T extends DeviceResponse> void setVolume(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("Volume", value, callback);
    }

    public <T extends DeviceResponse> void setWatermark(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("VideoStamp", value, callback);
    }

    public <T extends DeviceResponse> void setWdr(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("WDR", value, callback);
    }

    /**
     * The password and SSID go through dedicated DeviceApi calls, not setCommon.
     */
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        DeviceApi.setWifiPW(pwd, callback);
    }

    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        DeviceApi.setWiFiSSID(ssid, callback);
    }

    public <T extends DeviceResponse> void setWifiSwitch(String value, ApiCallback<T> callback) {
        DeviceApi.setCommon("WiFi", value, callback);
    }

    /**
     * The first setDeviceTime call uses a wrapper callback. Its failure goes straight to the
     * caller and no second call is made. On success its response is dropped and setDeviceTime is
     * called again with the caller's callback, so the caller sees only the outcome of that second
     * call.
     */
    public <T extends DeviceResponse> void syncTime(final ApiCallback<T> callback) {
        DeviceApi.setDeviceTime(new ApiCallback<T>() {
            @Override
            public void onFailure(int statusCode, String message) {
                callback.onFailure(statusCode, message);
            }

            @Override
            public void onSuccess(T response) {
                DeviceApi.setDeviceTime(callback);
            }
        });
    }
}
