/*
 * Turns setting values reported as English words into Chinese display labels using a fixed lookup
 * table filled once when the class loads. Values that have no entry come back unchanged.
 */
package com.dc.lib.dr.res.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsKit {
    private final static HashMap<String, String> translations = new HashMap<String, String>();

    static {
        translations.put("on", "开");
        translations.put("off", "关");

        //level
        translations.put("low", "低");
        translations.put("med", "中");
        translations.put("middle", "中");
        translations.put("high", "高");

        //time min，hour
        for (int i = 1; i < 120; i++) {
            translations.put(i + "min", i + "分钟");
        }
        for (int i = 1; i < 120; i++) {
            translations.put(i + " min", i + "分钟");
        }

        for (int i = 1; i < 120; i++) {
            translations.put(i + "hour", i + "小时");
        }
        for (int i = 1; i < 120; i++) {
            translations.put(i + "h", i + "小时");
        }

        //accplug
        translations.put("accplug", "随车启动");

        translations.put("always", "始终");

        //mute
        translations.put("none", "无");
        translations.put("normal", "普通");
        translations.put("mute", "静音");

    }

    public static String translateItem(String item) {
        if (item == null) {
            return null;
        }
        // Trimming and lowercasing apply only to the lookup key, so " ON " finds "on" and returns
        // "开", while an unmatched " Foo " comes back with its spaces and case intact.
        String key = item.trim().toLowerCase();
        String result = translations.get(key);
        if (result == null) {
            return item;
        } else {
            return result;
        }
    }

    /**
     * Always returns a new list, empty for a null input, with entries in input order and null
     * entries kept as null.
     */
    public static List<String> translateItems(List<String> itemList) {
        List<String> res = new ArrayList<>();
        if (itemList != null) {
            for (String item : itemList) {
                String t = translateItem(item);
                res.add(t);
            }
        }
        return res;
    }
}
