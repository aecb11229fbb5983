/*
 * Maps each device command endpoint to a static call that builds its query parameters and hands
 * them to the shared DeviceHttpEngine. Every method returns what DeviceHttpEngine.action returns.
 * In sync mode that is a response already parsed or given an error status. In async mode it is an
 * unparsed response holding the queued Call, and the result arrives later through the callback.
 * Some commands go as bare endpoint names, others through DeviceRequest.getParamN with a parameter
 * map that may be null. Client registration, heartbeat and unregistration send this phone's Wi-Fi
 * IP.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import com.dc.heijian.util.WiFiUtils;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * DVR设备API
 *
 */
public class DeviceApi {

    /**
     * deletefile.cgi
     *
     * @param name   文件名
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T deleteFile(String name, ApiCallback<T> apiCallback) {
        // Sends the file name unchanged under key name. A null name still goes into the map, since
        // HashMap accepts null values.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("deletefile.cgi", ParamBuilder.build("name", name)), apiCallback);
    }

    /**
     * sdcommand.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T formatSD(ApiCallback<T> apiCallback) {
        // The format key carries an empty string, so the command is signalled by the key alone.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("sdcommand.cgi", ParamBuilder.build("format", "")), apiCallback);
    }

    /**
     * getcamchnl.cgi
     *
     * @param camId 摄像头ID
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCamChnl(String camId, ApiCallback<T> apiCallback) {
        // The camera id is sent unchanged under key camid.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamchnl.cgi", ParamBuilder.build("camid", camId)), apiCallback);
    }

    /**
     * getcamnum.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCamNum(ApiCallback<T> apiCallback) {
        // Passes the bare endpoint name to actionX with no parameter map. getDirCapability
        // differs: it wraps its name through getParamN with null.
        return DeviceHttpEngine.getInstance().actionX("getcamnum.cgi", apiCallback);
    }

    /**
     * getcamparam.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCamParam(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        // The caller's map is passed through unchanged, so its keys decide which parameters are
        // queried. The three other param getters below follow the same pattern.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamparam.cgi", params), apiCallback);
    }

    /**
     * getcamparamcapability.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCamParamCapability(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamparamcapability.cgi", params), apiCallback);
    }

    /**
     * getcommparam.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCommParam(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcommparam.cgi", params), apiCallback);
    }

    /**
     * getcommparamcapability.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getCommParamCapability(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcommparamcapability.cgi", params), apiCallback);
    }

    /**
     * getdeviceattr.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getDeviceAttr(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX("getdeviceattr.cgi", apiCallback);
    }

    /**
     * getdircapability.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getDirCapability(ApiCallback<T> apiCallback) {
        // Goes through getParamN with a null map rather than as a bare name, as getSDStatus and
        // getWiFiInfo also do.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdircapability.cgi", null), apiCallback);
    }

    /**
     * getdirfilecount.cgi
     *
     * @param dir 文件夹
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getDirFileCount(String dir, ApiCallback<T> apiCallback) {
        // Folder name under key dir, the same key getDirFileList uses.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdirfilecount.cgi", ParamBuilder.build("dir", dir)), apiCallback);
    }

    /**
     * getdirfilelist.cgi
     *
     * @param dir   文件夹
     * @param start 开始
     * @param end   结束
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getDirFileList(String dir, int start, int end, ApiCallback<T> apiCallback) {
        // Both bounds are converted with String.valueOf, so start 0 and end 19 become the strings
        // "0" and "19". Nothing here checks their order or sign.
        HashMap<String, String> pp = new ParamBuilder().add("dir", dir).add("start", String.valueOf(start)).add("end", String.valueOf(end)).build();
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdirfilelist.cgi", pp), apiCallback);
    }

    /**
     * getfileinfo.cgi
     *
     * @param name 文件名
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getFileInfo(String name, ApiCallback<T> apiCallback) {
        // Same one-key shape as deleteFile, on getfileinfo.cgi.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getfileinfo.cgi", ParamBuilder.build("name", name)), apiCallback);
    }

    /**
     * getpreviewcamid.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getPreviewCamId(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX("getpreviewcamid.cgi", apiCallback);
    }

    /**
     * getsdstatus.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getsdstatus.cgi", null), apiCallback);
    }

    /**
     * getworkmode.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getWorkMode(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX("getworkmode.cgi", apiCallback);
    }

    /**
     * getworkstate.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getWorkState(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX("getworkstate.cgi", apiCallback);
    }

    /**
     * getwifi.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T getWiFiInfo(ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getwifi.cgi", null), apiCallback);
    }

    /**
     * client.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T registerClient(ApiCallback<T> apiCallback) {
        // Registers this phone by its current Wi-Fi IP, read from WiFiUtils at call time.
        // unregisterClient sends the same map with operation unregister.
        HashMap<String, String> params = new ParamBuilder().add("operation", "register").add("ip", WiFiUtils.getInstance().getWifiIP()).build();
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("client.cgi", params), apiCallback);
    }

    /**
     * reset.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T reset(ApiCallback<T> apiCallback) {
        // Sent as a bare name with no parameters, like getWorkMode and getWorkState.
        return DeviceHttpEngine.getInstance().actionX("reset.cgi", apiCallback);
    }

    /**
     * 开始录像
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> apiCallback) {
        // The value goes in the map under key cmd. Start, stop and trigger all share this
        // endpoint.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi", ParamBuilder.build("cmd", "start")), apiCallback);
    }

    /**
     * 停止录像
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> apiCallback) {
        // Same endpoint as startRecord, differing only in the cmd value.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi", ParamBuilder.build("cmd", "stop")), apiCallback);
    }

    /**
     * TakePhotoTrigger
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> apiCallback) {
        // Photo capture is the trigger value of the same cmd key used for recording.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi", ParamBuilder.build("cmd", "trigger")), apiCallback);
    }

    /**
     * setsystime.cgi
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> apiCallback) {
        // Formats the phone's current time, in its default time zone, as fourteen digits: a
        // four-digit year, then month, day, 24-hour hour, minute and second, two digits each.
        // Locale.ENGLISH keeps the digits ASCII whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        String strDate = sdf.format(new Date());
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setsystime.cgi", ParamBuilder.build("time", strDate)), apiCallback);
    }

    /**
     * setwifi.cgi
     *
     * @param password 密码
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setWiFiPWD(String password, ApiCallback<T> apiCallback) {
        // Only the wifikey entry is sent. setWiFiSSID reaches the same endpoint with a
        // caller-built map, so several settings can travel in one map there.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setwifi.cgi", ParamBuilder.build("wifikey", password)), apiCallback);
    }

    /**
     * setwifi.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setWiFiSSID(HashMap<String, String> params, ApiCallback<T> apiCallback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setwifi.cgi", params), apiCallback);
    }

    /**
     * setworkmode.cgi
     *
     * @param workmode 工作模式
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setWorkMode(String workmode, ApiCallback<T> apiCallback) {
        // As workmodecmd, with the mode passed under key workmode.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setworkmode.cgi", ParamBuilder.build("workmode", workmode)), apiCallback);
    }

    /**
     * setcamparam.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setCamParam(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        // Write counterparts of getCamParam and getCommParam. Keys and values come entirely from
        // the caller's map.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setcamparam.cgi", params), apiCallback);
    }

    /**
     * setcommparam.cgi
     *
     * @param params 参数列表
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T setCommParam(ApiCallback<T> apiCallback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setcommparam.cgi", params), apiCallback);
    }

    /**
     * 发送心跳
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> apiCallback) {
        // Sends the phone's Wi-Fi IP under key ip to checkconnect.cgi. HisiliconHeartBeatKit only
        // runs a listener on a timer, so a listener calling this method is what repeats it.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("checkconnect.cgi", ParamBuilder.build("ip", WiFiUtils.getInstance().getWifiIP())), apiCallback);
    }

    /**
     * unregisterClient
     *
     * @param apiCallback 回调接口
     */
    public static <T extends DeviceResponse> T unregisterClient(ApiCallback<T> apiCallback) {
        // Mirror of registerClient with operation unregister. The IP is read again at call time,
        // so after a network change it may differ from the one registered.
        HashMap<String, String> params = new ParamBuilder().add("operation", "unregister").add("ip", WiFiUtils.getInstance().getWifiIP()).build();
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("client.cgi", params), apiCallback);
    }
}
