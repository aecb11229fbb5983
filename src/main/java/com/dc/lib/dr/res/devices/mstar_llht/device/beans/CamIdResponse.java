/*
 * Takes the camera id from a reply: the text after "Camid=" up to the end of that line, or "" when
 * it is absent.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class CamIdResponse extends DeviceResponse{

    @Override
    public void cusParse(String raw) {
        camId = parseValue(raw, pattern);
    }

    private static final String pattern = "Camid=";
    public String camId;
}
