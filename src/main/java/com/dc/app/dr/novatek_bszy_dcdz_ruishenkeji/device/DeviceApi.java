/*
 * Maps each camera command to an HTTP request and sends it through the DeviceHttpEngine singleton.
 * Most methods build a DeviceRequest with buildSet, buildGet, buildDel or build.
 * getAllSettingsMenu and getFileList instead pass a relative path string to action. Every method
 * hands the caller's callback to action unchanged, and it returns whatever action returns, typed
 * as the caller's DeviceResponse subtype T. The class keeps no state, so calls do not depend on
 * one another here. Any order the device needs, such as entering and leaving settings or playback,
 * is left to the caller.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.DeviceHttpEngine;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

    /**
     * Turns a folder type code into the property value for getFileList: 0 Normal, 1 Event, 2 Park,
     * 3 Photo. Any other code, negatives included, falls back to "DCIM".
     */
    private static String getFolderName(int type) {
        switch (type) {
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

    /**
     * Uses DeviceRequest.build with an explicit "setcamid" action rather than buildSet to write
     * the preview source's Camid property.
     */
    public static <T extends DeviceResponse> T setCamID(String camid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camid), callback);
    }

    public static <T extends DeviceResponse> T setWifiInfo(String ssid, String pwd,
                                                           ApiCallback<T> callback) {
        // Sends SSID and key in one set request, whereas setWiFiSSID and setWifiPW each send a
        // single property.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid,
                "Net.WIFI_AP.CryptoKey", pwd), callback);
    }

    /**
     * A generic setter: key and value are passed through unchanged, so callers must supply the
     * device's own property names.
     */
    public static <T extends DeviceResponse> T setCommon(String key, String value,
                                                         ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(key, value), callback);
    }

    /**
     * The heartbeat goes out as a set of Playback to "heartbeat", the same property that
     * enterPlayback and exitPlayback write.
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("Playback", "heartbeat"), callback);
    }

    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), callback);
    }

    public static <T extends DeviceResponse> T setWiFiSSID(String ssid, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid), callback);
    }

    public static <T extends DeviceResponse> T setWifiPW(String pwd, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", pwd), callback);
    }

    public static <T extends DeviceResponse> T setFormat(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), callback);
    }

    public static <T extends DeviceResponse> T setFactoryReset(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("FactoryReset", "Camera"), callback);
    }

    /**
     * Takes the phone's current time in its default time zone and joins year, month, day, hour,
     * minute and second with '$'. Locale.ENGLISH keeps the digits ASCII whatever the phone's
     * language.
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
        String dateTime = sdf.format(new Date());
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("TimeSettings", dateTime), callback);
    }

    public static <T extends DeviceResponse> T getCamID(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), callback);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "capture"),
                callback);
    }

    public static <T extends DeviceResponse> T getSoundIndicator(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildGet("Camera.Preview.MJPEG.status.MovieAudio"), callback);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "record"),
                callback);
    }

    public static <T extends DeviceResponse> T lockVideo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", "lock"),
                callback);
    }

    public static <T extends DeviceResponse> T hideCrossLines(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Horizon", "OFF"),
                callback);
    }

    public static <T extends DeviceResponse> T enterSetting(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Setting", "enter"),
                callback);
    }

    public static <T extends DeviceResponse> T exitSetting(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Setting", "exit"),
                callback);
    }

    public static <T extends DeviceResponse> T enterPlayback(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Playback", "enter"),
                callback);
    }

    public static <T extends DeviceResponse> T exitPlayback(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Playback", "exit"),
                callback);
    }

    /**
     * The property string goes to buildGet unchanged, so wildcard forms such as "Camera.Menu.*"
     * (used by getAllSettings) work here too.
     */
    public static <T extends DeviceResponse> T getProperties(String properties,
            ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(properties), callback);
    }

    /**
     * The file name goes to buildDel exactly as given, so it must match the name the device
     * reported.
     */
    public static <T extends DeviceResponse> T deleteFile(String name, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildDel(name), callback);
    }

    public static <T extends DeviceResponse> T getSDInfo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.SD0"),
                callback);
    }

    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), callback);
    }

    public static <T extends DeviceResponse> T getAllSettingsMenu(ApiCallback<T> callback) {
        // Fetches the menu definition XML by its relative path instead of sending a property
        // query.
        return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", callback);
    }

    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.*"),
                callback);
    }

    public static <T extends DeviceResponse> T getUIMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.UIMode"),
                callback);
    }

    /**
     * Builds the same Video=record set request that startRecord sends.
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().action(
                DeviceRequest.buildSet("Video", "record"), callback);
    }

    /**
     * Example: cmd "dir", type 1, from 0, count 10 gives
     * "cgi-bin/Config.cgi?&action=dir&property=Event&format=all&count=10&from=0&backward=".
     * Because the path is built by hand, cmd is appended without encoding.
     */
    public static <T extends DeviceResponse> T getFileList(String cmd, int type, int from, int count,
                                                           ApiCallback<T> callback) {
        StringBuilder uri = new StringBuilder();
        uri.append("cgi-bin/Config.cgi?");
        uri.append('&').append("action=").append(cmd);
        uri.append('&').append("property=").append(getFolderName(type));
        if (type == 3) {
            uri.append("&format=").append("all");
        } else {
            uri.append("&format=").append("all");
        }
        uri.append("&count=").append(count);
        uri.append("&from=").append(from);
        uri.append("&backward=");

        return DeviceHttpEngine.getInstance().action(uri.toString(), callback);
    }

}
