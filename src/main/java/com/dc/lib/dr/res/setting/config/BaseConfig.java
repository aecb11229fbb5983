/*
 * Stores setting option lists by key: each key maps to an ordered list of Item (id, text) pairs,
 * with an optional display name per key. Lookups translate between ids and texts or find
 * positions. All matching is case-insensitive and takes the first match, returning null or -1 when
 * the key or value is absent. putItems and putItemWrapper store the given list itself, so later
 * changes to it show up here.
 */
package com.dc.lib.dr.res.setting.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseConfig {

    public HashMap<String, List<Item>> configs = new HashMap<String, List<Item>>();

    public HashMap<String, String> itemWrapperNames = new HashMap<String, String>();

    /**
     * Appends, creating the list on first use; duplicates are kept, and lookups always find the
     * earlier one.
     */
    public void addItem(String key, String id, String text) {
        Item item = new Item(id, text);
        List<Item> its = configs.get(key);
        if (its == null) {
            its =  new ArrayList<Item>();
            configs.put(key, its);
        }
        its.add(item);
    }

    /**
     * Clears only configs; itemWrapperNames keeps its entries.
     */
    public void clear() {
        configs.clear();
    }

    /**
     * Always returns a new list, empty when the key is unknown.
     */
    public List<String> getIds(String key) {
        List<String> ids = new ArrayList<String>();
        List<Item> its = configs.get(key);
        if (its != null) {
            for (Item item : its) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    /**
     * Returns the stored list itself, or null for an unknown key.
     */
    public List<Item> getItem(String key) {
        return configs.get(key);
    }

    public String getItemWrapperName(String key) {
        return itemWrapperNames.get(key);
    }

    public List<String> getTexts(String key) {
        List<String> texts = new ArrayList<String>();
        List<Item> its = configs.get(key);
        if (its != null) {
            for (Item item : its) {
                texts.add(item.text);
            }
        }
        return texts;
    }

    /**
     * True whenever a list is registered, even an empty one.
     */
    public boolean hasItem(String key) {
        return configs.get(key) != null;
    }


    public String idToText(String key, String id) {
        if (key == null || id == null) {
            return null;
        }
        List<Item> its = configs.get(key);
        if (its == null) {
            return null;
        }
        for (Item item : its) {
            if (id.equalsIgnoreCase(item.id)) {
                return item.text;
            }
        }
        return null;
    }

    /**
     * Returns the position within the key's list, e.g. ids ["0","1"] and id "1" → 1.
     */
    public int indexId(String key, String id) {
        if (key == null || id == null) {
            return -1;
        }
        List<Item> its = configs.get(key);
        if (its != null) {
            for (int i = 0, size = its.size();i < size;i++) {
                if (id.equalsIgnoreCase(its.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public int indexText(String key, String text) {
        if (key == null || text == null) {
            return -1;
        }
        List<Item> its = configs.get(key);
        if (its != null) {
            for (int i = 0, size = its.size();i < size;i++) {
                if (text.equalsIgnoreCase(its.get(i).text)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Replaces any list already stored under the key and records its display name.
     */
    public void putItemWrapper(ItemWrapper itemWrapper) {
        configs.put(itemWrapper.key, itemWrapper.item);
        itemWrapperNames.put(itemWrapper.key, itemWrapper.name);
    }

    public void putItems(String key, List<Item> items) {
        configs.put(key, items);
    }

    public String textToId(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        List<Item> its = configs.get(key);
        if (its == null) {
            return null;
        }
        for (Item item : its) {
            if (text.equalsIgnoreCase(item.text)) {
                return item.id;
            }
        }
        return null;
    }
}
