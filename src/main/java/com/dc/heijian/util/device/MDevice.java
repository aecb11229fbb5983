/*
 * Detects MIUI and EMUI by checking whether each ROM's own system property is non-empty, and reads
 * each ROM's Wi-Fi switching setting from Settings.System. System properties are read by
 * reflection on the SystemProperties class, and any failure there counts as an absent property, so
 * both checks then return false.
 */
package com.dc.heijian.util.device;

import android.provider.Settings;
import android.text.TextUtils;

import com.dc.heijian.m.main.kit.ContextForever;

import java.lang.reflect.Method;

/**
 * Which phone ROM this is, and the state of its Wi-Fi assistant that switches away from a Wi-Fi
 * without internet, such as a recorder's (1 = on, 0 = off, -1 = unknown).
 */
public class MDevice {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(systemProperty("ro.build.version.emui"));
    }

    /** MIUI's "WLAN assistant". */
    public static int miuiWlanAssistantStatus() {
        return systemSetting("wifi_assistant");
    }

    /** EMUI's "WLAN+". */
    public static int emuiWlanPlusStatus() {
        return systemSetting("smart_network_switching");
    }

    /**
     * Returns -1 when the setting does not exist, which callers read as unknown. The content
     * resolver comes from the app-wide context that ContextForever holds.
     */
    private static int systemSetting(String name) {
        return Settings.System.getInt(ContextForever.get().getContentResolver(), name, -1);
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is not public API, so its static get(String) is looked up by
            // reflection and invoked with a null receiver.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
