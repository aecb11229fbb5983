package com.dc.app.dr.novatek_bszy_dcdz.device;

import static com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest.*;

import com.dc.app.dr.novatek_bszy_dcdz.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.novatek.device.ApiCallback;
import com.dc.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static wrapper over the DeviceHttpEngine singleton for the device's numbered HTTP commands. Each
 * method takes a command code from DeviceRequest and either passes the bare code or builds a
 * request path with DeviceRequest's helpers, carrying a par or str argument. It then hands that
 * request and the caller's callback to the engine and returns what the engine returns, typed as
 * the callback's response class. No state is kept here, so every call stands alone.
 */
public class DeviceApi {
    /**
     * 查询设备所有状态
     *
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T queryCMD(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_WIFIAPP_CMD_QUERY, callback);
    }

    /**
     * 获取所有设置参数
     *
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_ALL_SETTINGS, callback);
    }

    public static <T extends DeviceResponse> T getCameraCounts(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_GET_CAM_COUNT, callback);
    }

    public static <T extends DeviceResponse> T getSDCardStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_GET_CARD_STATUS, callback);
    }

    /**
     * 查询视频尺寸
     *
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }

    /**
     * 查询所有菜单项
     *
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback) {
        // Unlike the other queries, this one carries an argument: the request is
        // "/?custom=1&cmd=3031&str=all".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }

    /**
     * 拍照
     * @param callback
     * @param <T>
     * @return
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_CAPTURE, callback);
    }

    /**
     * 设置当前模式
     *
     * @param mode
     * @param callback
     * @param <T>
     * @return
     */
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback) {
        // The mode is sent as its decimal text in par, so mode 2 becomes
        // "/?custom=1&cmd=3001&par=2".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(CMD_SWITCH_MODE, String.valueOf(mode)), callback);
    }

    /**
     * 发送带 par 参数的命令
     *
     * @param cmd
     * @param param
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T setByParam(int cmd, String param, ApiCallback<T> callback) {
        // Generic par sender that several named commands below delegate to.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(cmd, param), callback);
    }

    public static <T extends DeviceResponse> T setByStr(int cmd, String str, ApiCallback<T> callback) {
        // Same as setByParam but the argument goes into str, e.g.
        // "/?custom=1&cmd=3004&str=<value>".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(cmd, str), callback);
    }

    public static <T extends DeviceResponse> T setByCmd(int cmd, ApiCallback<T> callback) {
        // Sends only the code, through the int overload of action, with no par or str.
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Recording is toggled through par on CMD_RECORD 2001: "1" starts it and "0" stops it.
        return setByParam(CMD_RECORD, "1", callback);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return setByParam(CMD_RECORD, "0", callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_RECORD_STATUS, callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String pw, ApiCallback<T> callback) {
        return setByStr(CMD_SET_WIFIPW, pw, callback);
    }

    /**
     * 修改WiFi名称
     *
     * @param ssid
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return setByStr(CMD_SET_WIFI_NAME, ssid, callback);
    }

    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback) {
        // Locale.ENGLISH keeps ASCII digits whatever the phone's locale; the value is the phone
        // clock's date in its default time zone, written as year, month and day joined by hyphens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = simpleDateFormat.format(new Date());
        return setByStr(CMD_SET_DATE, date, callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Uses the 24-hour clock, so 3:05:09 PM is sent as "15:05:09".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        String time = formatter.format(new Date());
        return setByStr(CMD_SET_TIME, time, callback);
    }

    public static <T extends DeviceResponse> T switchStroage(String param, ApiCallback<T> callback) {
        // CmdQueryResponse.switchStorage tells whether the command-query reply mentions this
        // command's code.
        return setByParam(CMD_SWITCH_STORAGE, param, callback);
    }

    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        // Firmware version and Wi-Fi name and password are both read with bare codes, 3012 and
        // 3029.
        return setByCmd(CMD_VERSION, callback);
    }

    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback) {
        return setByCmd(CMD_GET_WIFI_INFO, callback);
    }

    public static <T extends DeviceResponse> T switchCamera(String param, ApiCallback<T> callback) {
        return setByParam(CMD_SWITCH_CAMERA, param, callback);
    }

    /**
     * 获取文件列表
     *
     * @param type     未使用
     * @param callback
     */
    public static <T extends DeviceResponse> T getFileList(int type, ApiCallback<T> callback) {
        // The same bare CMD_FILE_LIST request is sent for every type value.
        return DeviceHttpEngine.getInstance().action(CMD_FILE_LIST, callback);
    }

    /**
     * 删除一个文件
     *
     * @param file
     * @param callback
     * @param <T>
     * @return
     */
    public static <T extends DeviceResponse> T deleteFile(String file, ApiCallback<T> callback) {
        // A value starting with "http:" is treated as a complete URL and sent through httpAction.
        // Any other value, such as a device path, becomes the str of CMD_DELETE_ONE. A null file
        // throws NullPointerException at this check.
        if (file.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(file, callback);
        }

        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(CMD_DELETE_ONE, file), callback);
    }

    /**
     * 发送心跳数据
     *
     * @param callback
     * @return
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_HEART_BEAT, callback);
    }

    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_RAW_ENCODE, callback);
    }

    public static <T extends DeviceResponse> T requestStream(ApiCallback<T> callback) {
        // Stream request and release are bare codes 8057 and 8070 with no arguments.
        return DeviceHttpEngine.getInstance().action(CMD_REQUEST_STREAM, callback);
    }

    public static <T extends DeviceResponse> T releaseStream(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(CMD_RELEASE_STREAM, callback);
    }
}
