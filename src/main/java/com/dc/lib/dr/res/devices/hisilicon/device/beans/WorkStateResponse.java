/*
 * Reads the workmode, running and emrrecord variables as strings, each null when the reply leaves
 * it out.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class WorkStateResponse  extends DeviceResponse{

    public String workMode;

    public String running;

    public String emrRecord;

    @Override
    public void cusParseX(String responseString) {
        workMode = map.get("workmode");
        running = map.get("running");
        emrRecord = map.get("emrrecord");
    }
}
