/*
 * Wraps single device settings as calls into DeviceApi, each pairing a fixed command id with a
 * string value and passing the caller's callback straight through. Most methods issue one request.
 * syncTime sends two, and setWifiInfo chains two, the second only after the first succeeds. No
 * state is held.
 */
package com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.proxy;

import com.dc.app.dr.qz_xxxx_dcdz.device.ApiCallback;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceApi;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceRequest;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;

public class SettingProxy {

    private static final String TAG = "SettingProxy.java";

    // ----------------------------------------------------------------

    public <T extends DeviceResponse> void setVoice(String voice, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.IOTYPE_VOICE_REPORT, voice, callback);
    }


    public <T extends DeviceResponse> void setFlip(String flip, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.IOTYPE_LENS_FLIP, flip, callback);
    }

    /**
     * 提示音
     */
    public <T extends DeviceResponse> void setSoundIndicator(String soundIndicator, ApiCallback<T> callback) {
        // Same command number as Keys.KEY_SOUND_INDICATOR, written here as an int literal.
        DeviceApi.setByParam(910, soundIndicator, callback);
    }


    public <T extends DeviceResponse> void setMoviePark(String movePark, ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.IOTYPE_PARK_MONITOR, movePark, callback);
    }


    /**
     * 停车录制时长
     */
    public <T extends DeviceResponse> void setParkGuardTime(String parkTime, ApiCallback<T> callback) {
        // Same command number as Keys.KEY_PARK_GUARD_TIME, written here as an int literal.
        DeviceApi.setByParam(916, parkTime, callback);
    }

    // -------------------------------------------------------------------------

    /**
     * 设置sd卡格式化
     */
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        // Formatting carries no user choice, so a fixed "0" is sent as the value; factory reset
        // below does the same.
        DeviceApi.setByParam(DeviceRequest.IOTYPE_CDR_FORMATSDCARD_VALUE, "0", callback);
    }


    /**
     * 设置恢复出厂设置
     */
    public <T extends DeviceResponse> void setFactoryReset(final ApiCallback<T> callback) {
        DeviceApi.setByParam(DeviceRequest.IOTYPE_CDR_FECTORYRESET_VALUE, "0", callback);
    }

    // ------------------------------------

    /**
     * 同步时间
     */
    public <T extends DeviceResponse> void syncTime(ApiCallback<T> callback) {
        // Both requests share the caller's callback, and the time request is sent without waiting
        // for the date result.
        DeviceApi.setDeviceDate(callback); // 同步日期
        DeviceApi.setDeviceTime(callback); // 同步时间
    }

    // ----------------------------
    // wifi相关

    /**
     * 设置wifi账号密码
     */
    public <T extends DeviceResponse> void setWifiInfo(String ssid, final String pwd, final ApiCallback<T> callback) {
        // 先调设置账号，再调设置密码
        DeviceApi.setByStr(DeviceRequest.IOTYPE_CDR_SET_WIFI_SSID, ssid, new ApiCallback<DeviceResponse>() {
            @Override
            public void onSuccess(DeviceResponse response) {
                // The password is set only after the SSID request succeeds. The caller's callback
                // then receives the password response, never the SSID one.
                DeviceApi.setByStr(DeviceRequest.IOTYPE_CDR_SET_WIFI_PASSPHRASE, pwd, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                // An SSID failure ends the chain and reaches the caller directly, so no password
                // request is sent.
                callback.onFailure(code, message);
            }
        });
    }


    /**
     * 重新连接wifi
     */
    public <T extends DeviceResponse> void reconnectWifi(ApiCallback<T> callback) {
        DeviceApi.setByStr(DeviceRequest.IOTYPE_CDR_SET_RESET_WIFI, null, callback);
    }

}
