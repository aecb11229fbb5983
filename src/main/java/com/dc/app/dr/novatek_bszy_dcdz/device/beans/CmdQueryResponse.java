/*
 * Sets switchStorage to true when the reply text contains "8203", the CMD_SWITCH_STORAGE code,
 * anywhere as a substring.
 */
package com.dc.app.dr.novatek_bszy_dcdz.device.beans;

import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

public class CmdQueryResponse extends DeviceResponse {
    public boolean switchStorage;
    @Override
    public void parse(String response) {
        switchStorage = response.contains(String.valueOf(DeviceRequest.CMD_SWITCH_STORAGE));
    }
}
