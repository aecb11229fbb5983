/*
 * Static wrappers that turn each camera operation into a request string and hand it, with the
 * caller's callback, to the shared DeviceHttpEngine. Most methods build the string with
 * DeviceRequest's get, set and del helpers, while getFileList and getAllSettings write the path
 * themselves. Each method returns whatever action returns. With an async callback that value is an
 * unparsed placeholder holding only the Call, and the real result arrives on the callback.
 */
package com.dc.lib.dr.res.devices.mstar.device;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String wifiSSID, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", wifiSSID), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String wifiPW, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", wifiPW), callback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String pw, ApiCallback<T> callback) {
        // Sends the SSID and the key in one request, so both values travel together instead of
        // through two separate calls.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", pw), callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.record"), callback);
    }

    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Produces year, month, day, hour, minute and second joined by '$' on a 24-hour clock,
        // from the phone's current time in the default time zone; Locale.ENGLISH keeps the digits
        // ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
        String time = sdf.format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", time), callback);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"), callback);
    }

    public static <T extends DeviceResponse> T deleteFile(String file, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(file), callback);
    }

    public static <T extends DeviceResponse> T switchRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"), callback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    public static <T extends DeviceResponse> T setCamID(String camID, ApiCallback<T> callback) {
        // Uses the custom action name setcamid through DeviceRequest.build rather than buildSet.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camID), callback);
    }

    /**
     * Convenience overload that always lists internal storage (external false).
     */
    public static <T extends DeviceResponse> T getFileList(final String action, final int fileType, final int from, final int count, ApiCallback<T> callback) {
        return getFileList(action, false, fileType, from, count, callback);
    }

    public static <T extends DeviceResponse> T getFileList(final String action, final boolean external, final int fileType, final int from, final int count, final ApiCallback<T> callback) {
        // Example: action dir, fileType 1, from 0, count 20 and internal storage give
        // cgi-bin/Config.cgi?&action=dir&property=Event&format=all&count=20&from=0&backward= ;
        // values are appended without URL encoding.
        StringBuilder s = new StringBuilder("cgi-bin/Config.cgi?");
        s.append('&').append("action=").append(action);
        s.append('&').append("property=").append(getFileTypeDirectory(fileType));
        if (external) {
            s.append('&').append("storage=").append("SD1");
        }
        // Only the photo type 3 requests jpeg; every other type, including unknown ones, requests
        // all formats.
        if (fileType == 3) {
            s.append("&format=").append("jpeg");
        } else {
            s.append("&format=").append("all");
        }
        // backward is sent with an empty value, and count and from are appended exactly as given.
        String request = s.append("&count=").append(count).append("&from=").append(from).append("&backward=").toString();
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    public static <T extends DeviceResponse> T getProperties(String key, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(key), callback);
    }

    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.GetSD"), callback);
    }

    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        // Fetches an XML menu file by path rather than through a Config.cgi command.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", callback);
    }

    public static <T extends DeviceResponse> T setCommon(String option, String value, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(option, value), callback);
    }

    /**
     * Maps 0 through 3 to folder names; any other value, such as -1 or 4, falls back to DCIM.
     */
    private static String getFileTypeDirectory(int fileType) {
        switch (fileType) {
            case 0:
                return "Normal";
            case 1:
                return "Event";
            case 2:
                return "Park";
            case 3:
                return "Photo";
        }
        return "DCIM";
    }

}
