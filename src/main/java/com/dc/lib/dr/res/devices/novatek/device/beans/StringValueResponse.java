/*
 * Adds a String value that hides the inherited int value field.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

public class StringValueResponse extends DeviceResponse {
    public String value;
}
