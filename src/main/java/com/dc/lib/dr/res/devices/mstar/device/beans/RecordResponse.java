/*
 * Sets recording from the text after "record=": "Recording" gives true and "Standby" gives false.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

public class RecordResponse extends DeviceResponse {
    public static final String RECORD_STATUS_STANDBY      = "Standby";
    public static final String RECORD_STATUS_RECORDING    = "Recording";

    @Override
    public void cusParse(String raw) {
        String value = parseValue(raw, "record=");

        // Any other value, including the empty string returned when the mark is missing, leaves
        // recording unchanged.
        switch (value) {
            case RECORD_STATUS_RECORDING:{
                recording = true;
                break;
            }
            case RECORD_STATUS_STANDBY:{
                recording = false;
                break;
            }
        }
    }

    public boolean recording;
}
