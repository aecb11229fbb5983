package com.dc.lib.dr.res.devices.novatek.device.beans;

public class IntValueResponse extends DeviceResponse {
    /**
     * Hides DeviceResponse.value; the inherited parse fills only that one.
     */
    public int value;
}
