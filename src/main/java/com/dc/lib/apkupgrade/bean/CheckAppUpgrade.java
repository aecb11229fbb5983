/*
 * Holds the reply to an app-upgrade check: a success flag with an error code and message, and a
 * list of ApkInfo entries. Each entry gives one package's version numbers, size, download
 * location, checksum, force flags and notes.
 */
package com.dc.lib.apkupgrade.bean;

import java.util.List;

public class CheckAppUpgrade {

    public String              returnErrCode;
    public String              returnErrMsg;
    public boolean             returnSuccess;
    public List<ApkInfo> list;

    public static class ApkInfo {

        public int apkStatus;
        public String  apkName;
        public String  versionName;
        public int versionCode;
        public int specVersion;
        public String  pkgName;
        public long size;
        public String  downloadUrl;
        public String  md5;
        public int apkForce;
        public boolean isForce;
        public String  comments;
        public String  deviceType;
    }
}
