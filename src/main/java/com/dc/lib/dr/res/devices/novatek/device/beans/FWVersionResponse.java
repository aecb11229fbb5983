/*
 * Takes the firmware version from the first String tag once the inherited parse has set cmd,
 * status and value; it stays null when that tag is absent.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FWVersionResponse extends DeviceResponse {
    public String fwVersion;


    @Override
    public void cusParse(Document document) {
        Elements fw = document.getElementsByTag("String");
        if (fw != null && fw.size() > 0) {
            fwVersion = fw.first().text();
        }
    }
}
