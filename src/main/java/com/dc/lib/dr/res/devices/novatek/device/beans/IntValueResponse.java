package com.dc.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.nodes.Document;

public class IntValueResponse extends DeviceResponse {
    /**
     * Hides DeviceResponse.value; the inherited parse fills that one, and cusParse copies it here.
     */
    public int value;

    @Override
    public void cusParse(Document doc) {
        value = super.value;
    }
}
