/*
 * Parses a settings reply as HTML with Jsoup and records each item's text under its enclosing menu
 * id in dynamicConfig. It also collects live RTSP URLs into liveRtsps. Unlike the base parse, it
 * always sets status to OK and does not keep the raw text. ssid, password and cameraMenu are never
 * filled here.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import com.dc.lib.dr.res.setting.config.DynamicConfig;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllSettingsResponse extends DeviceResponse {

    @Override
    public void parse(String content) {
        status = TIMA_ERROR_OK;
        Document document = Jsoup.parse(content);
        Elements menus = document.getElementsByTag("menu");
        for (Element menu : menus) {
            String menuId = menu.attr("id");
            // getElementsByTag searches all descendants, so an item inside a nested menu is added
            // once for each menu that contains it.
            Elements items = menu.getElementsByTag("item");
            if(items != null) {
                for(Element item : items){
                    String itemId = item.attr("id");
                    String value = item.text();
                    dynamicConfig.addItem(menuId,itemId,value);
                }
            }
        }

        Elements frontLiveRtsp = document.getElementsByTag("liveFrontPath");
        Elements rearLiveRtsp = document.getElementsByTag("liveRearPath");
        // Only the first liveFrontPath and the first liveRearPath are read, and the front URL goes
        // before the rear one. Calling parse a second time appends to the same list.
        if(frontLiveRtsp.isEmpty() && rearLiveRtsp.isEmpty()) {
            // default live stream when the device reports no paths
            liveRtsps.add("rtsp://203.0.113.1/liveRTSP/av4");
        } else {
            if(frontLiveRtsp.size() > 0) {
                liveRtsps.add(frontLiveRtsp.get(0).text());
            }
            if(rearLiveRtsp.size() > 0) {
                liveRtsps.add(rearLiveRtsp.get(0).text());
            }
        }
    }

    public String ssid;
    public String password;
    public CameraMenuResponse cameraMenu;
    public ArrayList<String> liveRtsps = new ArrayList<>();
    public DynamicConfig dynamicConfig = new DynamicConfig();
}
