/*
 * The reply to the get-all-settings command as Gson fills it: Wi-Fi name and password, version and
 * per-setting options.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

import com.dc.lib.dr.res.setting.config.DynamicConfig;

@SuppressWarnings("all")
public class AllSettings extends DeviceResponse {
    public String wifiSSID;
    public String wifiPWD;
    public String version;
    public Settings settings;
    public DynamicConfig dynamicConfig = new DynamicConfig();

}
