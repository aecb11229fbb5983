/*
 * Holds setting command numbers as decimal strings; two of them, 910 and 916, also appear as int
 * literals in SettingProxy.
 */
package com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.config;

public class Keys {

    public static final String KEY_VOICE = "933";

    public static final String KEY_FLIP = "932";

    // 提示音
    public static final String KEY_SOUND_INDICATOR = "910";


    public static final String KEY_MOVIE_PARK = "907";

    // 停车录制时长
    public static final String KEY_PARK_GUARD_TIME = "916";

}
