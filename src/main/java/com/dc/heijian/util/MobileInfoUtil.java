/*
 * Gathers device, SIM, app and location facts through static methods that query Android system
 * services or Build fields on demand. getDeviceSeriesNo derives an identifier by hashing build
 * fields plus the value from TimaUtils.getTimaIMEI, and caches it through SPUtils so later calls
 * skip the hashing. Location lookups keep a static last result that the two-argument
 * getLastKnownLocation may reuse. Platform checks read a system property through reflection.
 */
package com.dc.heijian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.kit.SPUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileInfoUtil {

	/**
	 * Evaluated once, when the class loads.
	 */
	public static String ROOTDIR=Environment.getExternalStorageDirectory().getAbsolutePath()+"/carnet/";
	/**
	 * 获取手机品牌型号，如HTC G18
	 *
	 * @return
     */
	public static String getClientBrand() {
		// No separator is inserted, so brand "HTC" with model "G18" gives "HTCG18".
		return Build.BRAND+Build.MODEL;
	}

	/**
	 * 获取手机运营商代号
	 * @param mContext
	 * @return
	 */
	public static String getClientOper(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		// Listed operator codes map to "1", "2" or "3", and any other non-null code maps to "0".
		// Only a null operator gives an empty string.
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) return "1";//中国移动
			else if (operator.equals("46001")) return "2";//中国联通
			else if (operator.equals("46003")) return "3";//中国电信
			return "0";//未知
		}
		return "";
	}

		/**
         * 获取App版本号
         *
         * @return
         */
		public static String getClientVersion(Context mContext) {
			// Returns an empty string if the package lookup fails.
			String version = "";
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return version;
		}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceSeriesNo(final Context context) {
		// A stored value wins, so the identifier stays fixed once it has been computed.
		String seriesNo = SPUtils.getInstance("CarNet").getString("seriesNo1");
		if (!TextUtils.isEmpty(seriesNo)) return seriesNo;
		JSONObject info = new JSONObject();
		try {
			info.put("product", Build.PRODUCT);
			info.put("model", Build.MODEL);
			info.put("serial", Build.SERIAL);
			info.put("brand", Build.BRAND);
			info.put("id", Build.ID);
			info.put("manufacturer", Build.MANUFACTURER);
			TelephonyManager mTime = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String imei = TimaUtils.getTimaIMEI(context);
			info.put("device_id", imei);
			// This is the MD5 of the JSON text, so changing any key or value gives a different
			// identifier on devices that have nothing cached yet. If put throws, the value read
			// from the store is returned and nothing is saved.
			seriesNo = md5(info.toString());
			SPUtils.getInstance("CarNet").put("seriesNo1",seriesNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return seriesNo;
	}

	private static Location lastKnownLocation;
	private static boolean locationFetched;

	public static Location getLastKnownLocation(Context context, boolean useCache) {
		// Queries the providers whenever locationFetched is false or the caller passes useCache as
		// false; otherwise the static result is returned.
		if (!locationFetched || !useCache)
			lastKnownLocation = getLastKnownLocation(context);
		return lastKnownLocation;
	}

	public static String getVTPlatform() {
		String platform = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			// SystemProperties.get is static, so the receiver argument is ignored. Any reflection
			// failure leaves the empty string.
			platform = (String)get.invoke(c, "ro.product.platform");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return platform;
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		int simState = telephonyManager.getSimState();
		// States other than absent and unknown, such as a SIM that needs a PIN, count as present.
		return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	public static boolean isNwdT2() {
		return "T2".equals(getVTPlatform()) || "T3".equals(getVTPlatform());
	}


	private static String md5(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(message.getBytes("UTF-8"));
			return bytesToHex(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	private static String bytesToHex(byte[] b) {
		StringBuilder hexString = new StringBuilder(b.length * 2);
		for (byte aB : b) {
			// Masking makes the byte unsigned, and values under 16 get a leading zero, so 0x0A
			// becomes "0a" and each digest is 32 hex characters.
			int v = aB & 0xFF;
			if (v < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(v));
		}
		return hexString.toString();
	}

	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(Context context) {
		Location lastKnownLocation = null;
		if (context == null) {
            return lastKnownLocation;
		}
		try{
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm != null) {
				// Providers are tried in the order GPS, network, passive, and the first non-null
				// fix is kept. An exception, such as one from a missing permission, leaves
				// whatever was found so far.
				lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);    // 上次解锁设备gps信号
				if (lastKnownLocation == null)
					lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);    //上次解锁设备基站信号
				if (lastKnownLocation == null)
					lastKnownLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);    //上次被动获取信号
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("MobileInfoUtil", "getLastKnownLocation, location:" + lastKnownLocation);
		return lastKnownLocation;
	}

}
