/*
 * Gson fills these fields from the config object. A missing frequency stays 0 (no cap). A missing
 * ratio keeps RATIO_NOT_SET, because Gson uses the implicit no-arg constructor and so the field
 * initializer still runs.
 */
package com.xyz.newad.hudong.config;

import com.xyz.newad.hudong.constant.AdConstants;

/**
 * The ad settings of assets/ad_config.json "config": the config-level frequency (shows per slot
 * and day, 0 for no cap) and the chance in percent that a native-notification ad slides in.
 */
public class AdConfig {
    private int frequency;
    private int ratio = AdConstants.RATIO_NOT_SET;

    public int getFrequency() {
        return frequency;
    }

    public int getRatio() {
        return ratio;
    }
}
