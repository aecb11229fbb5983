/*
 * Builds a DynamicConfig from the device's menu-item reply. Each Item supplies a display name, a
 * command code, and parallel lists of option indexes and option ids, and becomes one ItemWrapper.
 * An Item is skipped when it lacks a Cmd, when DrHelper has no key for its code, or when its Index
 * and Id lists are empty or differ in length. status is set to OK up front, and the inherited tag
 * parsing is not used.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import com.dc.lib.dr.res.setting.config.DynamicConfig;
import com.dc.lib.dr.res.setting.config.ItemWrapper;
import com.dc.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MenuItemResponse extends DeviceResponse {
    public DynamicConfig dynamicConfig = new DynamicConfig();

    private int parseIntOrDefault(String cmd) {
        // Returns -1 for text that is not an integer, and that -1 is then looked up as a key like
        // any other code.
        int res = -1;
        try {
            res = Integer.parseInt(cmd);
        } catch (NumberFormatException e) {

        }
        return res;
    }

    private String getFirstTagText(Element root, String tag) {
        Elements elementsByTag = root.getElementsByTag(tag);
        if (null != elementsByTag && elementsByTag.size() > 0) {
            return elementsByTag.first().text();
        } else {
            return null;
        }
    }

    /**
     * Fills both lists only after checking that Index and Id tags exist and match in number. On
     * false the lists are left untouched, and on true their lengths always agree.
     */
    private boolean collectIndexesAndIds(Element root, List<String> indexs, List<String> ids) {
        ArrayList<Element> eIndex = root.getElementsByTag("Index");
        if (null == eIndex || 0 == eIndex.size()) {
            return false;
        } else {
            ArrayList<Element> eId = root.getElementsByTag("Id");
            if (null == eId || 0 == eId.size()) {
                return false;
            } else {
                if (eIndex.size() != eId.size()) {
                    return false;
                }
                for (Element e : eIndex) {
                    indexs.add(e.text());
                }
                for (Element e : eId) {
                    // Ids are stored as the text returned by DrHelper.getMenuItemText, while
                    // indexes keep their raw text.
                    ids.add(DrHelper.get().getMenuItemText(e.text()));
                }
            }
        }

        return true;
    }

    @Override
    public void parse(String document) {
        status = TIMA_ERROR_OK;

        Document doc = Jsoup.parse(document);
        ArrayList<Element> elementsByTag = doc.getElementsByTag("Item");
        for (Element e : elementsByTag) {
            String tmp = getFirstTagText(e, "Name");
            String name = DrHelper.get().getMenuItemText(tmp);

            String cmd = getFirstTagText(e, "Cmd");
            if (null == cmd) {
                continue;
            }

            int i = parseIntOrDefault(cmd);

            String key = DrHelper.get().getElementKey(i);
            if (null == key) {
                continue;
            }

            ArrayList<String> indexs = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();

            boolean flag = collectIndexesAndIds(e, indexs, ids);
            if (!flag) {
                continue;
            }

            ItemWrapper itemWrapper = ItemWrapper.fromIdsAndTexts(name, key, indexs, ids);
            dynamicConfig.putItemWrapper(itemWrapper);

        }
    }
}
