/*
 * Sets ready only when the SD value equals "READY" exactly; a missing or other value gives false.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SDInfoResponse extends DeviceResponse {
    public boolean ready;

    @Override
    public void cusParse(String content) {
        String v = parseValue(content, "Camera.Menu.SD0=");
        ready = "READY".equals(v);
    }
}
