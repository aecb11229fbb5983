/*
 * Callback for encode changes sent without the note dialog. It binds to the listener's activity
 * through a qualified super call and, on success, caches the sent id in DeviceKit so the following
 * onRefresh shows it.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import com.dc.app.dr.novatek_bszy_dcdz.device.DeviceKit;

public class VideoEncodeResultCallback extends SettingsActivity.SettingCallback {

    private final VideoEncodeListener listener;
    private final String encodeValue;

    public VideoEncodeResultCallback(VideoEncodeListener listener, boolean showResultToast, boolean showExtendedMsg, String encodeValue) {
        listener.activity.super(showResultToast, showExtendedMsg);
        this.listener = listener;
        this.encodeValue = encodeValue;
    }

    @Override
    public void onSucceeded() {
        DeviceKit.videoEncode = encodeValue;
    }
}
