/*
 * Takes the previewcamid variable from the parsed reply, or null when the reply lacks it.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

public class PreviewCamIdResponse extends DeviceResponse {

    public String previewCamId;

    @Override
    public void cusParseX(String responseString) {
        previewCamId = map.get("previewcamid");
    }
}
