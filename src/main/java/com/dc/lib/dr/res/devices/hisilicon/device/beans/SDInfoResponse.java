/*
 * Holds SD card state and capacity in a nested SDInfo; info starts null and parse does not set it.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class SDInfoResponse  extends DeviceResponse{

    public SDInfo info;

    public static class SDInfo {
        public int state;
        public long capacity;
    }
}
