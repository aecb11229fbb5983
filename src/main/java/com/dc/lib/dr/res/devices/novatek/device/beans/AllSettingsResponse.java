/*
 * Parses the all-settings reply into curStatusMap, pairing each Cmd tag, read as an integer key,
 * with the Status tag at the same position as its text value.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import android.util.SparseArray;

import com.dc.lib.dr.res.setting.config.DynamicConfig;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AllSettingsResponse extends DeviceResponse {
    public SparseArray<String> curStatusMap = new SparseArray<>();
    public DynamicConfig dynamicConfig = new DynamicConfig();

    @Override
    public void parse(String document) {
        // Set to OK up front because every Status tag here is read as a setting value, not as the
        // reply's result.
        status = TIMA_ERROR_OK;
        Element doc = Jsoup.parse(document);
        ArrayList<Element> cmd = doc.getElementsByTag("Cmd");
        ArrayList<Element> sta = doc.getElementsByTag("Status");
        int size = cmd.size();
        for (int i = 0; i < size; i++) {
            int c = Integer.parseInt(cmd.get(i).text());
            String s = sta.get(i).text();
            curStatusMap.put(c, s);
        }
    }
}
