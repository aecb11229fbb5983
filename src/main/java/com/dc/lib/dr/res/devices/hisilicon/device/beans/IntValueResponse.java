/*
 * Its int value field hides DeviceResponse.value; parse leaves it at 0.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class IntValueResponse extends DeviceResponse {

    public int value;

}
