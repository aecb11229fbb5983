/*
 * Copies the SD card status, free and total space and partition count from the reply variables as
 * raw strings; any missing one stays null, and no conversion to numbers happens here.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class SDStatusResponse extends DeviceResponse {

    public String sdstatus;

    public String sdfreespace;

    public String sdtotalspace;

    public String partitionnum;

    @Override
    public void cusParseX(String responseString) {
        sdstatus = map.get("sdstatus");
        sdfreespace = map.get("sdfreespace");
        sdtotalspace = map.get("sdtotalspace");
        partitionnum = map.get("partitionnum");
    }
}
