/*
 * Works like the base parse, except that a reply beginning with "709" is also treated as OK before
 * cusParse runs.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class DeviceResponse709 extends DeviceResponse {
    @Override
    public void parse(String content) {

        this.raw = content;

        if (content.startsWith("0") || content.startsWith("715") || content.startsWith("709")) {
            status = TIMA_ERROR_OK;
        } else {
            status = TIMA_ERROR_FAIL;
        }
        cusParse(content);
    }
}
