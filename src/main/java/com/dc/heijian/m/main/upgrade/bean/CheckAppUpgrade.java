/*
 * Holds an upgrade-check response: success and error fields, an eTag, and a list of ApkInfo
 * entries, one per downloadable package.
 */
package com.dc.heijian.m.main.upgrade.bean;

import java.util.List;

public class CheckAppUpgrade {

    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;
    public String eTag;
    public List<ApkInfo> list;

    /**
     * downloadUrl and md5 drive the download and its checksum check, and isForce decides whether
     * declining the install stops the app.
     */
    public static class ApkInfo {
        public int versionCode;
        public String apkName;
        public String pkgName;
        public String downloadUrl;
        public String md5;
        public long size;
        public String versionName;
        public String deviceType;
        public int specVersion;
        public String comments;

        // 强制升级
        public int apkStatus;
        public int apkForce;
        public boolean isForce;
    }
}
