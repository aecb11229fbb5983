/*
 * Plain holder for the device's camera settings as string fields, plus a name-to-value settings
 * map and a DynamicConfig. Nothing in this class parses a reply.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import com.dc.lib.dr.res.setting.config.DynamicConfig;

import java.util.HashMap;

/**
 * 返回设置信息
 */
public class AllSettingsResponse {
    public String videoRes;

    public String videoCodec;

    public String screenOff;

    public String lowPowerProtect;

    public String mirror;

    public String flip;

    public String speech;

    public String antiFlicker;

    public String soundIndicator;

    public String soundVolume;

    public String bootSound;

    public String gSensor;

    public String loopingVideo;

    public String lapseInterval;

    public String timeLapse;

    public String moviePark;

    public String watermark;

    /**
     * Created empty, so callers can add entries without a null check.
     */
    public HashMap<String,String> settings = new HashMap<>();

    public DynamicConfig dynamicConfig = new DynamicConfig();
}
