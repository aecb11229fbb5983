/*
 * Shared constants and one mutable flag for the upgrade package: the check endpoint path that is
 * appended to a base URL, the download folder, and keys used for broadcasts, intent extras and
 * preferences.
 */
package com.dc.lib.apkupgrade;

import android.os.Environment;

/**
 * Upgrade SDK 公用的配置项
 */

public class UpgradeConfig {

    //检测更新接口
    public final static String UPGRADE_CMD = "/carNet/sc/mg/upgradeapp/checkApkUpgrade";

    /**
     * Computed once when the class loads; getApkPath appends the file name taken from the download
     * URL to this folder.
     */
    public final static String UPGRADE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/upgrade/";

    public static final String ACTION_LOCAL_UPGRADE_INSTALL = "action_local_upgrade_install";

    /**
     * 是否正在下载新的apk
     */
    public static boolean isDownloading = false;

    /**
     * 版本号 ： 保存是否有新apk可以升级
     */
    public static final String HAS_NEW_APK_VERSION = "apk_has_new_version";
    /**
     * 本地APK的文件路径
     */
    public static final String EXTRA_APK_PATH = "apk_path";

}
