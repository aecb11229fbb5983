/*
 * Helpers for the upgrade flow: a connectivity check, the local APK path derived from the download
 * URL, detection and deletion of a finished or partial (.tmp) download, and dp-to-pixel
 * conversion.
 */
package com.dc.lib.apkupgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dc.lib.apkupgrade.bean.CheckAppUpgrade;

import java.io.File;

/**
 * 检查更新工具类
 */

public class UpgradeUtil {

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the finished APK if it exists, otherwise the .tmp file; only one is removed per
	 * call, and it returns true when neither exists.
	 */
	public static boolean deleteApk(Context context, CheckAppUpgrade.ApkInfo apkInfo) {
		String apkPath = UpgradeUtil.getApkPath(context, apkInfo);
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			apkFile = new File(apkPath + ".tmp");
			if (!apkFile.exists()) {
				return true;
			}
			else return apkFile.delete();
		} else return apkFile.delete();
	}

	public static boolean isApkDownloading(Context context, CheckAppUpgrade.ApkInfo apkInfo) {
		String apkPath = UpgradeUtil.getApkPath(context, apkInfo);
		File apkFile = new File(apkPath+".tmp");
		return UpgradeConfig.isDownloading && apkFile.exists();
	}

	public static String getApkPath(Context context, CheckAppUpgrade.ApkInfo apkInfo) {
		String downloadUrl = apkInfo.downloadUrl;
		// Example: a URL ending in "/files/app5.apk" yields "app5.apk" under UPGRADE_SAVE_PATH; a
		// URL with no slash makes lastIndexOf return -1, so the whole string is used.
		String appName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		return UpgradeConfig.UPGRADE_SAVE_PATH + appName;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

}
