/*
 * Builds the device's settings menus from an XML menu description, then fills in translated labels
 * from a bundled JSON asset and current selections from the raw key=value text in
 * DeviceKit.settings. parseRaw reads DeviceKit.settings.raw, so that value must be set before
 * parse runs or no selection is applied. The WIFI menu is kept apart in unchangedSettings. It is
 * built in the constructor with fixed OFF/ON items, and only its sel is updated from the raw
 * values.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewAllSettingsMenuResponse extends DeviceResponse {

    public String version;
    /**
     * Keyed by menu id; holds menus that parse does not build from the XML.
     */
    public HashMap<String, SettingMenu> unchangedSettings = new HashMap<>();

    public List<SettingMenu> settings = new ArrayList<>();

    /**
     * The WIFI menu is made here, since parse skips any XML menu with id WIFI.
     */
    public NewAllSettingsMenuResponse() {
        ArrayList<SettingMenu.SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenu.SettingMenuItem("OFF", "Off", "关"));
        items.add(new SettingMenu.SettingMenuItem("ON", "On", "自动"));
        SettingMenu menu = new SettingMenu("WIFI", "WIFI SWITCH", "WiFi选项", null, items);
        unchangedSettings.put(menu.id, menu);
    }

    /**
     * 补充翻译
     */
    private void applyTranslations() {
        // The asset is read into a second instance of this class, and only its settings list is
        // used. For each asset menu whose id matches a parsed menu (ignoring case), the menu's
        // translate and each same-id item's translate are copied over. Unmatched asset menus or
        // items are ignored.
        String json = ResourceUtils.readAssets2String("settings_mstar.json");
        NewAllSettingsMenuResponse json2Obj = GsonUtils.fromJson(json, NewAllSettingsMenuResponse.class);
        if (json2Obj != null) {
            for (SettingMenu menu : json2Obj.settings) {
                SettingMenu ori = getMenuById(menu.id);
                if (ori != null) {
                    ori.translate = menu.translate;
                    for (SettingMenu.SettingMenuItem item : menu.items) {
                        SettingMenu.SettingMenuItem oriItem = ori.getItemById(item.id);
                        if (oriItem != null) {
                            oriItem.translate = item.translate;
                        }
                    }
                }
            }
        }
    }

    public SettingMenu getMenuById(String id) {
        for (SettingMenu menu : settings) {
            if (menu.id.equalsIgnoreCase(id)) {
                return menu;
            }
        }
        return null;
    }

    @Override
    public void parse(String xml) {
        // settings is not cleared here, so a second parse on the same instance adds the menus
        // again.
        status = 0;

        Document doc = Jsoup.parse(xml);
        Elements menuStatus = doc.getElementsByTag("menu");

        for (Element menuEl : menuStatus) {
            String menuId = menuEl.attr("id");
            if (menuId == null) {
                continue;
            }
            String menuName = menuEl.attr("title");

            // Language and WIFI menus never enter settings.
            if ("Language".equalsIgnoreCase(menuId) || "WIFI".equalsIgnoreCase(menuId))
                continue;

            SettingMenu menu = new SettingMenu();
            menu.id = menuId;
            menu.title = menuName;

            ArrayList<Element> menuItemNodes = menuEl.getElementsByTag("item");
            if (menuItemNodes != null && menuItemNodes.size() > 0) {
                for (Element itemNode : menuItemNodes) {
                    String currentItemId = itemNode.attr("id");
                    String currentItemName = itemNode.text();
                    SettingMenu.SettingMenuItem item = new SettingMenu.SettingMenuItem(currentItemId, currentItemName);
                    menu.items.add(item);
                }
            } else {
                // A menu with no item elements is dropped.
                continue;
            }
            settings.add(menu);
        }
        // Both steps look up menus by id, so they run only after every menu has been built.
        applyTranslations();
        parseRaw();
    }

    /**
     * 解析生效的
     */
    public void parseRaw() {
        // Without raw settings, every menu keeps sel null, and getSelectItemPosition reports 0.
        if (DeviceKit.settings == null || TextUtils.isEmpty(DeviceKit.settings.raw)) {
            return;
        }
        Properties p = new Properties();
        InputStream in = null;
        try {
            try {
                in = new ByteArrayInputStream(DeviceKit.settings.raw.getBytes());
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
        }
        // Example: "Camera.Menu.VideoRes=1080P" gives menu id "VideoRes" and value "1080P".
        // Fwversion sets version. WIFI, in any case, sets the WIFI menu's sel without checking it
        // against its items. Every other key goes to setMenuCurrentItem.
        for (String key : p.stringPropertyNames()) {
            String prop = p.getProperty(key);
            String menuId = key.replace("Camera.Menu.", "");
            if ("Fwversion".equalsIgnoreCase(menuId)) {
                version = prop;
            } else if ("WIFI".equalsIgnoreCase(menuId)) {
                SettingMenu wifi = unchangedSettings.get("WIFI");
                if (wifi != null) {
                    wifi.sel = prop;
                }
            } else {
                setMenuCurrentItem(menuId, prop);
            }
        }
    }

    /**
     * Only the first menu whose id matches is changed. sel takes the item's own id rather than the
     * given value, so a raw "1080p" against item "1080P" stores "1080P", which the exact
     * comparison in getSelectItemPosition then finds. A value that matches no item leaves sel
     * unchanged.
     */
    public void setMenuCurrentItem(String menuId, String currentItemId) {
        if (settings != null) {
            for (SettingMenu menu : settings) {
                if (menu.id.equalsIgnoreCase(menuId)) {
                    for (SettingMenu.SettingMenuItem item : menu.items) {
                        if (item.id.equalsIgnoreCase(currentItemId)) {
                            menu.sel = item.id;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    public static class SettingMenu {
        public String id;
        public String title;
        public String translate; //各个国家对应的翻译
        public String sel;
        public List<SettingMenuItem> items = new ArrayList<>();

        public SettingMenu() {
        }

        public SettingMenu(String id, String title, String translate, String sel, List<SettingMenuItem> items) {
            this.id = id;
            this.title = title;
            this.translate = translate;
            this.sel = sel;
            this.items = items;
        }

        public SettingMenuItem getItemById(String id) {
            for (SettingMenuItem item : items) {
                if (item.id.equalsIgnoreCase(id)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns null when items or id is null or no item matches (ignoring case). A matched item
         * may itself have a null translate.
         */
        public String getItemTranslateById(String id) {
            if (items != null && id != null) {
                for (SettingMenuItem items1 : items) {
                    if (id.equalsIgnoreCase(items1.id)) {
                        return items1.translate;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Items without a translation fall back to their device text. The order follows items, so
         * an index from getSelectItemPosition points at the same entry.
         */
        public List<String> getItemTranslates() {
            List<String> translates = new ArrayList<>();
            for (SettingMenuItem item : items) {
                translates.add(TextUtils.isEmpty(item.translate) ? item.text : item.translate);
            }
            return translates;
        }

        /**
         * Compares sel to item ids exactly, case included. A null or unmatched sel gives 0, the
         * same result as the first item.
         */
        public int getSelectItemPosition() {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(sel, items.get(i).id)) {
                    return i;
                }
            }
            return 0;
        }

        public static class SettingMenuItem {

            public String id;
            public String text;
            public String translate; //各个国家对应的翻译

            public SettingMenuItem() {

            }

            public SettingMenuItem(String id, String text) {
                this.id = id;
                this.text = text;
            }

            public SettingMenuItem(String id, String text, String translate) {
                this.id = id;
                this.text = text;
                this.translate = translate;
            }
        }
    }
}
