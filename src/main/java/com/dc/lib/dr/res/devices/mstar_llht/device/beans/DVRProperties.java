/*
 * Plain holder for a firmware version and a Wi-Fi SSID and password, with no parsing of its own.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class DVRProperties {
    public String fwVersion;
    public String ssid;
    public String password;
}
