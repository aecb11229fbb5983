/*
 * Plain holder for a device's firmware version and Wi-Fi SSID and password, with no logic.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class DVRProperties {
   public String fwVersion;
    public String ssid;
    public String password;
}
