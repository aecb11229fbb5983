/*
 * Plain holder of one option's device id and display text; its public fields let Gson fill it and
 * callers read it directly.
 */
package com.dc.lib.dr.res.setting.config;

/**
 * One option of a setting: the id the device uses and the text shown for it. Read by Gson from
 * the settings_*.json assets ({"id": ..., "text": ...}).
 */
public class Item {
    public String id;
    public String text;

    public Item(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
