/*
 * Combines the card's remaining and total lifetime values into one display string.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

public class SDCardInfoResponse extends DeviceResponse{
    public static final String RECORD_STATUS_RECORDING = "Recording";
    public static final String RECORD_STATUS_STANDBY = "Standby";

    @Override
    public void cusParse(String raw) {
        String lifeTimeTotalStr = parseValue(raw, "Camera.Menu.CardInfo.LifeTimeTotal=");
        String remainLifeTimeStr = parseValue(raw, "Camera.Menu.CardInfo.RemainLifeTime=");
        // The remaining value comes first, then the total, each after a fixed label. A missing key
        // contributes "", but the string is still built.
        sdCardInfo = "剩余"+remainLifeTimeStr+"/总容量"+lifeTimeTotalStr;
    }

    public String sdCardInfo;
}
