/*
 * Device reply that adds one RecodStatus integer to the common response fields.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

public class RecordStatusResponse extends DeviceResponse {
    public int RecodStatus;
}
