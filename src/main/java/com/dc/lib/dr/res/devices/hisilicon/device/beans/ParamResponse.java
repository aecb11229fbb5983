/*
 * Reads the value variable as a string, hiding DeviceResponse's int value.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class ParamResponse extends DeviceResponse{

    public String value;

    @Override
    public void cusParseX(String responseString) {
        value = map.get("value");
    }
}
