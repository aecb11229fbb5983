/*
 * Turns each setting change into a DeviceApi request and hands the caller's ApiCallback straight
 * through. Camera parameters go to setCamParam with DeviceKit.workMode attached. General
 * parameters go to setCommParam with only a type and a value. WiFi, SD card, reset and time calls
 * use their own DeviceApi methods. The cross-line setting is the one case kept on the phone,
 * without a request. workMode is read at call time, so whatever mode is current when a setter runs
 * is what gets sent.
 */
package com.dc.app.dr.hisilicon.eyes.setting.proxy;

import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.hisilicon.device.DeviceKit;
import com.dc.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.dc.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.util.HashMap;

public class SettingProxy {
    private static final String fileName = "SettingProxy.java";

    /**
     * Pairs alternating arguments as key then value: ("type","VOLUME","value","2") gives
     * {type=VOLUME, value=2}. An odd count yields an empty map rather than a partial one, and a
     * repeated key keeps its later value.
     */
    private HashMap<String, String> buildParams(String... params) {
        HashMap<String, String> result = new HashMap<>();
        if (params.length % 2 != 1) {
            for (int i = 0; i < params.length; i += 2) {
                result.put(params[i], params[i + 1]);
            }
        }
        return result;
    }

    // 获取SD卡信息
    public <T extends DeviceResponse> void getSDStatus(ApiCallback<T> callback) {
        DeviceApi.getSDStatus(callback);
    }

    // 基本系统设置
    // 设置防频闪
    public <T extends DeviceResponse> void setAntiFlicker(String value, ApiCallback<T> callback) {
        // Camera parameter, so the request also carries the current work mode under "workmode".
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "ANTIFLICKER", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置开机声音
    public <T extends DeviceResponse> void setBootSound(String value, ApiCallback<T> callback) {
        // General parameter: only type and value are sent, with no work mode.
        HashMap<String, String> params = buildParams("type", "BOOTSOUND", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置十字线
    public <T extends DeviceResponse> void setCrossLine(String value, ApiCallback<T> callback) {
        // No request is made. The value is saved through DeviceKit, and the callback gets success
        // with a null response at once, on the calling thread.
        DeviceKit.saveCrossLines(value);
        callback.onSuccess(null);
    }

    // 恢复出厂设置
    public <T extends DeviceResponse> void setFactoryReset(ApiCallback<T> callback) {
        DeviceApi.reset(callback);
    }

    // 设置翻转
    public <T extends DeviceResponse> void setFlip(String value, ApiCallback<T> callback) {
        // Logs the work mode the flip will be applied under.
        LogUtils.d("setFlip() workMode=" + DeviceKit.workMode);
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "FLIP", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 格式化SD卡
    public <T extends DeviceResponse> void setFormat(ApiCallback<T> callback) {
        DeviceApi.formatSD(callback);
    }

    // 设置GSensor
    public <T extends DeviceResponse> void setGSensor(String value, ApiCallback<T> callback) {
        // The G-sensor setting travels as type GSR_SENSITIVITY.
        HashMap<String, String> params = buildParams("type", "GSR_SENSITIVITY", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置低帧率录像间隔
    public <T extends DeviceResponse> void setLapseInterval(String value, ApiCallback<T> callback) {
        // The lapse interval is the general LOW_FPS_REC parameter, unlike setTimeLapse, which
        // sends REC_TYPE on the camera path.
        HashMap<String, String> params = buildParams("type", "LOW_FPS_REC", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置循环录像
    public <T extends DeviceResponse> void setLoopingVideo(String value, ApiCallback<T> callback) {
        // Looping video maps to the camera parameter REC_SPLIT_TIME.
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "REC_SPLIT_TIME", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置低电量保护
    public <T extends DeviceResponse> void setLowPowerProtect(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("type", "LOW_POWER_PROTECT", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置镜像
    public <T extends DeviceResponse> void setMirror(String value, ApiCallback<T> callback) {
        LogUtils.d("setMirror() workMode=" + DeviceKit.workMode);
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "MIRROR", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置停车监控
    public <T extends DeviceResponse> void setMoviePark(String value, ApiCallback<T> callback) {
        // Parking monitoring shares the GSR prefix as GSR_PARKING, sent as a general parameter.
        HashMap<String, String> params = buildParams("type", "GSR_PARKING", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置自动关屏
    public <T extends DeviceResponse> void setScreenOff(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("type", "SCREEN_DORMANT", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置声音指示
    public <T extends DeviceResponse> void setSoundIndicator(String value, ApiCallback<T> callback) {
        // The sound indicator travels as type AUDIO.
        HashMap<String, String> params = buildParams("type", "AUDIO", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置音量
    public <T extends DeviceResponse> void setSoundVolume(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("type", "VOLUME", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置语音
    public <T extends DeviceResponse> void setSpeech(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("type", "SPEECH", "value", value);
        DeviceApi.setCommParam(callback, params);
    }

    // 设置录像类型（缩时录影）
    public <T extends DeviceResponse> void setTimeLapse(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "REC_TYPE", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置时间水印
    public <T extends DeviceResponse> void setTimeWatermark(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "OSD", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置视频编码
    public <T extends DeviceResponse> void setVideoCodec(String value, ApiCallback<T> callback) {
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "ENC_PAYLOAD_TYPE", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置视频分辨率
    public <T extends DeviceResponse> void setVideoRes(String value, ApiCallback<T> callback) {
        // Video resolution is sent as the camera parameter MEDIAMODE.
        HashMap<String, String> params = buildParams("workmode", DeviceKit.workMode, "type", "MEDIAMODE", "value", value);
        DeviceApi.setCamParam(callback, params);
    }

    // 设置WiFi密码
    public <T extends DeviceResponse> void setWifiPwd(String pwd, ApiCallback<T> callback) {
        // The password alone goes through its own DeviceApi method rather than a parameter map.
        DeviceApi.setWiFiPWD(pwd, callback);
    }

    // 设置WiFi SSID
    public <T extends DeviceResponse> void setWifiSSID(String ssid, ApiCallback<T> callback) {
        // Only the name is new here. Unless DeviceKit.disablePWD is set, the stored
        // DeviceKit.wifiPWD is sent again as wifikey alongside it.
        HashMap<String, String> params = new HashMap<>();
        params.put("wifissid", ssid);
        if(!DeviceKit.disablePWD){
            params.put("wifikey", DeviceKit.wifiPWD);
        }
        DeviceApi.setWiFiSSID(params, callback);
    }

    // 设置WiFi SSID和密码
    public <T extends DeviceResponse> void setWifiSSIDAndPsw(String ssid ,String psw,ApiCallback<T> callback) {
        // Sends the name and the key through the same setWiFiSSID call, always including wifikey
        // whatever DeviceKit.disablePWD holds.
        HashMap<String, String> params = new HashMap<>();
        params.put("wifissid", ssid);
        params.put("wifikey", psw);
        DeviceApi.setWiFiSSID(params, callback);
    }

    // 同步设备时间
    public <T extends DeviceResponse> void syncTime(ApiCallback<T> callback) {
        // No time value is passed from here; setDeviceTime receives only the callback.
        DeviceApi.setDeviceTime(callback);
    }


}
