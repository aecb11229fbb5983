/*
 * sd1 is true only when the text after the first '=' is exactly "SD1".
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class GetSDResponse extends DeviceResponse {
    @Override
    public void cusParse(String raw) {
        String value = parseValue(raw, "=");
        sd1 = value.equals("SD1");
    }

    public boolean sd1;
}
