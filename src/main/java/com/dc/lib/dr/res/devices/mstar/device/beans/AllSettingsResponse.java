/*
 * Parses a markup settings reply into dynamicConfig: the id of each menu element becomes the menu
 * type, and each item inside it is added with its id as key and its text as value. Unlike the base
 * parse, it neither stores raw nor reads a reply code.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import com.dc.lib.dr.res.setting.config.DynamicConfig;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {

    public DynamicConfig dynamicConfig = new DynamicConfig();



    @Override
    public void parse(String raw) {
        // Status is set to success up front, because this reply carries no leading code to check.
        status = 0;
        Document document = Jsoup.parse(raw);
        Elements menus = document.getElementsByTag("menu");

        for (Element menu : menus) {
            String menuType = menu.attr("id");
            Elements items = menu.getElementsByTag("item");
            if (items == null) continue;
            for (Element item : items) {
                String key = item.attr("id");
                String value = item.text();
                dynamicConfig.addItem(menuType, key, value);
            }
        }


    }

    public String ssid;
    public String password;

    public CameraMenuResponse cameraMenu;
}
