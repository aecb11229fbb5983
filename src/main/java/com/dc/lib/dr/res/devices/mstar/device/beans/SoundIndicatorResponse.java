/*
 * Stores the text after the first '=' up to the line end, or an empty string.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class SoundIndicatorResponse extends DeviceResponse {
    @Override
    public void cusParse(String raw) {
        soundIndicator = parseValue(raw, "=");
    }

    public String soundIndicator;
}
