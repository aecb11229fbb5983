/*
 * The reply to the device-info command: firmware version, chip, solution, factory and device id
 * strings.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

@SuppressWarnings("all")
public class DeviceInfo extends DeviceResponse {
    public String version;
    public String cpu;
    public String solution;
    public String factory;
    public String deviceid;

}
