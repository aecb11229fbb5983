/*
 * Holds an SSID and password pair in a nested WIFIInfo object.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

public class WIFIResponse extends DeviceResponse {
    public WIFIInfo info;

    public static class WIFIInfo {
        public String ssid;
        public String pw;
    }
}
