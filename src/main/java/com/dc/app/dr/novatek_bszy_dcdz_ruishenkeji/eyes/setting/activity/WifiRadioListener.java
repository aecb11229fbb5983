/*
 * Handles the Wi-Fi choice dialog. On confirm it starts the wait state, reads the chosen item's id
 * from the menu and sends it as the new Wi-Fi setting. A WifiSelectCallback is attached so that
 * the id is written back to the menu on success. Cancel just closes the dialog.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity;

import android.content.DialogInterface;

import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.NewAllSettingsMenuResponse;
import com.dc.lib.dr.res.SettingsBaseActivity;

public class WifiRadioListener extends SettingsBaseActivity.RadioGroupListener {
    public final NewSettingsActivity activity;
    public final NewAllSettingsMenuResponse.SettingMenu menu;

    public WifiRadioListener(NewSettingsActivity activity, NewAllSettingsMenuResponse.SettingMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int checkedId) {
        activity.preCallAPI();

        // 保存一下，方便后面回调时使用
        String checkedWifi = menu.items.get(checkedId).id;
        NewSettingsActivity.getSettingProxy(activity).setWifiSwitch(checkedWifi, new WifiSelectCallback(this, checkedWifi));

        // The dialog closes after the request is sent; the result arrives later through the
        // callback.
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
