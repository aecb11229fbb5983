/*
 * Copies type, model, serial number and software and hardware versions from the variables
 * collected by DeviceResponse.parse, matching lower-case keys; any missing key leaves its field
 * null.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class DeviceAttrResponse extends DeviceResponse {

    public String type;
    public String model;
    public String serialNum;
    public String softVersion;
    public String hardversion;

    @Override
    public void cusParseX(String responseString) {
        type = map.get("type");
        model = map.get("model");
        serialNum = map.get("serialnum");
        softVersion = map.get("softversion");
        hardversion = map.get("hardversion");

    }
}
