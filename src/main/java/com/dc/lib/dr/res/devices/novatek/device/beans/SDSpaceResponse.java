/*
 * Reads a free-space reply the way the base parse does for cmd and status, but keeps the Value
 * text as a string in space instead of parsing it to an int, and calls no cusParse hook.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SDSpaceResponse extends DeviceResponse {
    public String space;

    @Override
    public void parse(String document) {
        // Stays TIMA_ERROR_CONTENT if no Status tag arrives.
        status = TIMA_ERROR_CONTENT;
        Element doc = Jsoup.parse(document);
        Elements cId = doc.getElementsByTag("Cmd");
        if (cId != null && cId.size() > 0) {
            cmd = Integer.parseInt(cId.first().text());
        }
        Elements sta = doc.getElementsByTag("Status");
        if (sta != null && sta.size() > 0) {
            status = Integer.parseInt(sta.first().text());
        }
        Elements val = doc.getElementsByTag("Value");
        if (val != null && val.size() > 0) {
            this.space = val.first().text();
        }

    }
}
