/*
 * Reads the Wi-Fi SSID and passphrase from the first SSID and PASSPHRASE tags; each stays null
 * when its tag is missing.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SsidAndPwdResponse extends DeviceResponse {
    public String ssid;
    public String password;


    @Override
    public void cusParse(Document document) {
        Elements ss = document.getElementsByTag("SSID");
        if (ss != null && ss.size() > 0) {
            ssid = ss.first().text();
        }
        Elements pwd = document.getElementsByTag("PASSPHRASE");
        if (pwd != null && pwd.size() > 0) {
            password = pwd.first().text();
        }

    }

    @Override
    public void parse(String document) {
        // Skips the inherited parse, so status is not read here and keeps its previous value,
        // which is 0 (OK) on a fresh object.
        cusParse(Jsoup.parse(document));
    }
}
