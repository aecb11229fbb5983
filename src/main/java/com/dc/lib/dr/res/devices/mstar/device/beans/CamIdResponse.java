/*
 * Stores the text after "Camid=", up to the line end, in camId, or an empty string when the mark
 * is absent.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class CamIdResponse extends DeviceResponse {

    @Override
    public void cusParse(String raw) {
        camId = parseValue(raw, "Camid=");
    }

    public String camId;
}
