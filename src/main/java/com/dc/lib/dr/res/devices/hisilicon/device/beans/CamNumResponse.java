/*
 * Takes camnum from the parsed reply variables, or null when absent.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class CamNumResponse extends DeviceResponse{

    public String camNum;

    @Override
    public void cusParseX(String responseString) {
        camNum = map.get("camnum");
    }
}
