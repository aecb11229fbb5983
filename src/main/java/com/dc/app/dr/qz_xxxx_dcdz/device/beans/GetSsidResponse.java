/*
 * Device reply that adds Wi-Fi ssid and pwd strings to the common response fields.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

public class GetSsidResponse extends DeviceResponse {
    public String ssid;
    public String pwd;
}
