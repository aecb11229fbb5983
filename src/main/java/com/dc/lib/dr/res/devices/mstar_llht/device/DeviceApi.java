/*
 * Builds the path for each device command and hands it, with the caller's ApiCallback, to the
 * shared DeviceHttpEngine. Each method returns whatever action returns. For a synchronous callback
 * that is the parsed response. For an asynchronous one it is an unfilled instance whose call field
 * holds the queued request. Most paths come from DeviceRequest's build helpers. The settings-menu
 * and file-list paths are written out here instead.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device;

import com.dc.lib.dr.res.devices.mstar_llht.device.beans.DeviceRequest;
import com.dc.lib.dr.res.devices.mstar_llht.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceApi {

	public static <T extends DeviceResponse> T reset(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("FactoryReset", "FactoryReset"), deviceCallback);
	}

	public static <T extends DeviceResponse> T reconnectWifi(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net", "reset"), deviceCallback);
	}


	public static <T extends DeviceResponse> T getAllSettings(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action("cdv/cammenu.xml", deviceCallback);
	}

	public static <T extends DeviceResponse> T getAllSettingsTmx(final ApiCallback<T> deviceCallback) {
		// The 5 is a timeout in seconds. action builds a separate client with 5-second connect,
		// write and read limits for this call only, instead of the default 10/60/60.
		return DeviceHttpEngine.getInstance().action("tmx/cammenu.xml", 5, deviceCallback);
	}


	public static <T extends DeviceResponse> T getRecordStatus(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.MJPEG.status.*"), deviceCallback);
	}

	public static <T extends DeviceResponse> T getCamID(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Preview.Source.1.Camid"), deviceCallback);
	}

	/**
	 * Delegates with isSDTF false, so no storage parameter is sent.
	 */
	public static <T extends DeviceResponse> T getFileList(String type, int group, int from, int count, final ApiCallback<T> deviceCallback) {
		return getFileList(type, false, group, from, count, deviceCallback);
	}

	/**
	 * @param group  0, normal
	 *               1, event
	 *               2, park
	 *               3, photo
	 *               other, DCIM
	 */
	public static <T extends DeviceResponse> T getFileList(String type, boolean isSDTF, int group, int startIndex, int limit, final ApiCallback<T> deviceCallback) {
		// Example: type "dir", group 1, isSDTF false, startIndex 0 and limit 20 give
		// "cgi-bin/Config.cgi?&action=dir&property=Event&format=all&count=20&from=0&backward=".
		StringBuilder sb = new StringBuilder("cgi-bin/Config.cgi?");
		sb.append('&').append("action=").append(type);
		sb.append('&').append("property=").append(getTypeName(group));
		if(isSDTF){
			sb.append('&').append("storage=").append("SD1");
		}
		final String url;
		// Group 3 asks for jpeg files only; every other group, including unknown ones, asks for
		// all formats.
		if(group == 3){
			sb.append("&format=").append("jpeg");
		} else {
			sb.append("&format=").append("all");
		}
		sb.append("&count=").append(limit);
		sb.append("&from=").append(startIndex);
		// backward is always sent with an empty value.
		sb.append("&backward=");
		url = sb.toString();

		return DeviceHttpEngine.getInstance().action(url, deviceCallback);
	}

	/**
	 * Any group outside 0 to 3, including negative numbers, falls through to "DCIM".
	 */
	private static String getTypeName(int group) {
		switch (group) {
			case 2:
				return "Park";
			case 1:
				return "Event";
			case 0:
				return "Normal";
			case 3:
				return "Photo";
		}

		return "DCIM";
	}

	public static <T extends DeviceResponse> T deleteFile(String fileName,final ApiCallback<T> deviceCallback) {
		final String request = DeviceRequest.buildDel(fileName);
		return DeviceHttpEngine.getInstance().action(request, deviceCallback);
	}

	public static <T extends DeviceResponse> T takePicture(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video","capture"), deviceCallback);
	}

	public static <T extends DeviceResponse> T setWifiPW(String psw, final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.CryptoKey", psw), deviceCallback);
	}

	public static <T extends DeviceResponse> T setWifiInfo(String ssid, String psw, final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid, "Net.WIFI_AP.CryptoKey", psw), deviceCallback);
	}

	public static <T extends DeviceResponse> T setWiFiSSID(String ssid, final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Net.WIFI_AP.SSID", ssid), deviceCallback);
	}

	public static <T extends DeviceResponse> T getWiFiSSID(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Net.WIFI_AP.SSID"), deviceCallback);
	}

	/**
	 * These generic forms let callers set or read any property id that has no named method here.
	 */
	public static <T extends DeviceResponse> T setCommon(String id, String value, final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet(id, value), deviceCallback);
	}

	public static <T extends DeviceResponse> T getProperties(String id, final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet(id), deviceCallback);
	}

	public static <T extends DeviceResponse> T setCamID(String camID, final ApiCallback<T> deviceCallback) {
		// Unlike the other setters, this one goes through DeviceRequest.build with the explicit
		// action name "setcamid" rather than buildSet.
		return DeviceHttpEngine.getInstance().action(DeviceRequest.build("setcamid", "Camera.Preview.Source.1.Camid", camID), deviceCallback);
	}

	public static <T extends DeviceResponse> T setRecord(boolean recording, final ApiCallback<T> deviceCallback) {
		// The boolean picks between the two values of the "Video" property: true sends "recordon"
		// and false sends "recordoff".
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("Video", recording ? "recordon" : "recordoff"), deviceCallback);
	}

	public static <T extends DeviceResponse> T getSDCardInfo(final ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.CardInfo.*"), deviceCallback);
	}

	public static <T extends DeviceResponse> T setFormat(ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("SD0", "format"), deviceCallback);
	}

	public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> deviceCallback) {
		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildGet("Camera.Menu.GetSD"), deviceCallback);
	}

	public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> deviceCallback) {
		// Gives a four-digit year, then two-digit month, day, 24-hour hour, minute and second, all
		// joined by '$'. The time comes from the phone's clock in its default time zone.
		final String timePattern = "yyyy$MM$dd$HH$mm$ss";
		// Locale.ENGLISH keeps the digits ASCII whatever the phone's locale.
		final SimpleDateFormat format = new SimpleDateFormat(timePattern, Locale.ENGLISH);
        String datetime = format.format(new Date());

		return DeviceHttpEngine.getInstance().action(DeviceRequest.buildSet("TimeSettings", datetime), deviceCallback);
	}

}
