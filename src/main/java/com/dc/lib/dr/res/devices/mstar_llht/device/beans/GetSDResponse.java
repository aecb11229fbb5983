/*
 * Sets sd1 to true only when the value after the reply's first '=', up to the end of that line, is
 * exactly "SD1".
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class GetSDResponse extends  DeviceResponse{

    @Override
    public void cusParse(String raw) {
        String sdCard = parseValue(raw, "=");
        sd1 = ("SD1".equals(sdCard));
    }

    public boolean sd1;
}
