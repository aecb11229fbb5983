/*
 * Sets recording from the value after "record=": "Recording" gives true and "Standby" gives false.
 * Any other text, including "" when the key is missing, leaves the field unchanged, which is false
 * on a new object.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class RecordResponse  extends DeviceResponse {
    public static final String RECORD_STATUS_RECORDING = "Recording";
    public static final String RECORD_STATUS_STANDBY = "Standby";

    @Override
    public void cusParse(String raw) {
        String param = parseValue(raw, "record=");
        switch (param) {
            case RECORD_STATUS_RECORDING:
                recording = true;
                break;
            case RECORD_STATUS_STANDBY:
                recording = false;
                break;

            default:
                break;
        }
    }

    public boolean recording;
}
