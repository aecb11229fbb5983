/*
 * Takes the SSID after "Net.WIFI_AP.SSID=" to the end of its line. The pattern is used as a regex,
 * so its dots match any character.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class WifiSSIDResponse  extends DeviceResponse{

    @Override
    public void cusParse(String raw) {
        ssid = parseValue(raw, pattern);
    }

    private static final String pattern = "Net.WIFI_AP.SSID=";
    public String ssid;
}
