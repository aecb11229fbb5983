/*
 * Same as the base parse, except that a reply starting with "709" also counts as success before
 * cusParse runs.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class DeviceResponse709 extends DeviceResponse {
    @Override
    public void parse(String raw) {
        this.raw = raw;

        if (raw.startsWith("0") || raw.startsWith("715") || raw.startsWith("709")){
            status = TIMA_ERROR_OK;

        }else{
            status = TIMA_ERROR_FAIL;
        }
        cusParse(raw);
    }
}
