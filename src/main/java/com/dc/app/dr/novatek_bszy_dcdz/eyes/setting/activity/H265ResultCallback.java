/*
 * Result callback for an encode change confirmed through the note dialog. The qualified super call
 * supplies the enclosing SettingsActivity that the inner SettingCallback needs. On success, the id
 * held by the confirm listener is cached in DeviceKit before the screen redraws.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class H265ResultCallback extends SettingsActivity.SettingCallback {

    private final H265ConfirmListener confirmListener;

    public H265ResultCallback(H265ConfirmListener confirmListener, boolean showResultToast, boolean showExtendedMsg) {
        confirmListener.listener.activity.super(showResultToast, showExtendedMsg);
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoEncode = confirmListener.encodeValue;
    }
}
