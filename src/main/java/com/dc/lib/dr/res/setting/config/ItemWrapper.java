/*
 * One setting entry, read from JSON or built from parallel lists: a display name, a key and its
 * ordered options.
 */
package com.dc.lib.dr.res.setting.config;

import java.util.ArrayList;
import java.util.List;

public class ItemWrapper {
    public String name;
    public String key;
    public List<Item> item;

    /**
     * A null key or list, or mismatched sizes, yields a wrapper with every field null. Otherwise
     * ids and texts pair by index, e.g. ["0","1"] with ["Off","On"] → (0,Off), (1,On).
     */
    public static ItemWrapper fromIdsAndTexts(String name, String key, List<String> ids, List<String> texts) {
        ItemWrapper iw = new ItemWrapper();
        if (key == null || ids == null || texts == null || ids.size() != texts.size()) {
            return iw;
        }
        iw.name = name;
        iw.key = key;
        iw.item = new ArrayList<>();

        for (int i = 0, size = ids.size();i < size;i++) {
            iw.item.add(new Item(ids.get(i), texts.get(i)));
        }
        return iw;
    }
}
