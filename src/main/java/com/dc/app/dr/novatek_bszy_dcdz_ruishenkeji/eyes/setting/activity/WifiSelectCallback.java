/*
 * Result callback for a Wi-Fi switch: on success it stores the chosen id as the menu's sel, before
 * the base class refreshes the Wi-Fi row.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

public class WifiSelectCallback extends NewSettingsActivity.SettingCallback {

    public final WifiRadioListener listener;
    public final String chosenId;

    public WifiSelectCallback(WifiRadioListener listener, String chosenId) {
        listener.activity.super();
        this.listener = listener;
        this.chosenId = chosenId;
    }

    @Override
    public void onSucceeded() {
        listener.menu.sel = chosenId;
    }
}
