/*
 * Takes camchnl from the parsed reply variables, or null when absent.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class CamChnlResponse extends DeviceResponse {

    public String camChnl;

    @Override
    public void cusParseX(String responseString) {
        camChnl = map.get("camchnl");
    }
}
