/*
 * Stores the value after the reply's first '=', up to the end of that line, or "" if there is
 * none.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class SoundIndicatorResponse extends DeviceResponse{

    @Override
    public void cusParse(String raw) {
        soundIndicator = parseValue(raw, "=");
    }

    public String soundIndicator;
}
