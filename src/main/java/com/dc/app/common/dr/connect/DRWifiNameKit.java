/*
 * Guesses from a Wi-Fi name whether it matches a known device keyword. The name is lowercased and
 * checked for containing any entry of KEYS; a null name never matches.
 */
package com.dc.app.common.dr.connect;

import java.util.HashSet;

public class DRWifiNameKit {
    /**
     * Public and mutable; entries must be lowercase, because only the name is lowercased before
     * the contains check.
     */
    public static HashSet<String> KEYS = new HashSet<>();

    static {
        KEYS.add("dvr");
        KEYS.add("mini");
        KEYS.add("papago");
        KEYS.add("mxsx");
        KEYS.add("mtsx");
        KEYS.add("teye");
        KEYS.add("wjc");
        KEYS.add("cardv");
        KEYS.add("wykj");
        KEYS.add("lld");
        KEYS.add("decai");
    }

    public static boolean guessDVRWifi(String name){
        if (name != null){
            name = name.toLowerCase();
            for (String key : KEYS) {
                if (name.contains(key)){
                    return true;
                }

            }
        }
        return false;
    }
}
