/*
 * Device reply that adds an AHDStatus string to the common cmd, status and value fields.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

public class AHDStatusResponse extends DeviceResponse {
    public String AHDStatus;
}
