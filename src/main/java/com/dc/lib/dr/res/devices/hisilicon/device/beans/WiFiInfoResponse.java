/*
 * Takes the Wi-Fi SSID and key from the variables collected by DeviceResponse.parse, each null
 * when the reply leaves it out.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class WiFiInfoResponse extends DeviceResponse{

    public String wifissid;

    public String wifikey;

    public String enablewifi;

    public String links;

    public String wifichannel;



    @Override
    public void cusParseX(String responseString) {
        wifissid = map.get("wifissid");
        wifikey = map.get("wifikey");

    }
}
