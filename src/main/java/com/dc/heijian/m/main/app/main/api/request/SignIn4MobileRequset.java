/*
 * Mobile sign-in payload describing the device, app build, push registration id, location and user
 * name; every field, longitude and latitude included, is a String left null unless set.
 */
package com.dc.heijian.m.main.app.main.api.request;

public class SignIn4MobileRequset {

    /**
     * APP
     * 设备系列号
     */
    public String deviceSeriesNo;

    /**
     * 设备系统类型
     */
    public String deviceOsType;

    /**
     * 设备系统版本
     */
    public String deviceOsVersion;

    /**
     * APK版本信息
     */
    public String apkVersion;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 设备型号
     */
    public String deviceModuleType;

    /**
     * 推送regId
     */
    public String regId;

    /**
     * 经度
     */
    public String longitude;

    /**
     * 纬度
     */
    public String latitude;

    /**
     * 用户名
     */
    public String userName;
}
