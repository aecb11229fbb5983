/*
 * Groups the per-setting entries of the all-settings reply; Gson matches each field by its exact
 * JSON key. Most field names equal the SETTING_ keys in DeviceRequest, but the audio entry is read
 * from "audio_onoff", not "audio_on".
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

@SuppressWarnings("all")
public class Settings {
    public SingleSetting flicker_frequency;
    public SingleSetting osd_on;
    public SingleSetting video_resolution;
    public SingleSetting audio_onoff;
    public SingleSetting auto_recording;
    public SingleSetting exposure;
    public SingleSetting wdr;
    public SingleSetting white_balance;
    public SingleSetting gsensor_sensitivity;
    public SingleSetting looping_video;
    public SingleSetting tv;
    public SingleSetting emr_gsensor_sensitivity;
    public SingleSetting park_gsensor_sensitivity;
    public SingleSetting picture_resolution;
    public SingleSetting speaker_volume;
    public SingleSetting low_fps_rec_time;
    public SingleSetting low_power_protect;
    public SingleSetting network_ap;
    public SingleSetting upsidedown;
}
