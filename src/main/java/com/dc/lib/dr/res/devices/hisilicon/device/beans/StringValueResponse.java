package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class StringValueResponse extends DeviceResponse {

    /**
     * Hides the inherited int value. parse never sets this field.
     */
    public String value;

}
