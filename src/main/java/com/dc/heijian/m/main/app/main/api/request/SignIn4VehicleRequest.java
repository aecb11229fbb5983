/*
 * Vehicle-side sign-in payload identifying the unit by new and old device serial numbers plus AVN
 * system, vendor, solution provider, chip, identification and SIM details; all fields are Strings
 * that start null.
 */
package com.dc.heijian.m.main.app.main.api.request;

public class SignIn4VehicleRequest {
    /**
     * 该设备系列号 作为设备唯一号
     */
    public String newDeviceSeriesNo;

    /**
     * 旧设备系列号
     */
    public String oldDeviceSeriesNo;

    /**
     * AVN系统系列号
     */
    public String avnCid;

    /**
     * AVN系统类型
     */
    public String avnOsType;

    /**
     * AVN模块型号
     */
    public String avnModuleType;

    /**
     * APK版本信息
     */
    public String apkVersion;

    /**
     * 厂商
     */
    public String manufacturer;

    /**
     * 方案商信息
     */
    public String solutionProvider;

    /**
     * IC卡信息
     */
    public String icChip;

    /**
     * 识别码
     */
    public String identificationCode;

    /**
     * sim卡信息
     */
    public String imsi;
}
