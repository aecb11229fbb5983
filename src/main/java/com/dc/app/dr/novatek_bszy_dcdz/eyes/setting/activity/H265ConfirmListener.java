/*
 * Positive-button handler for the video-encode note dialog. It starts the busy state, sends the
 * stored encode id through the activity's proxy with toasts and code-specific failure texts, and
 * then closes the note. H265ResultCallback handles the result.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

public class H265ConfirmListener implements DialogInterface.OnClickListener {
    public final VideoEncodeListener listener;
    public final String encodeValue;

    public H265ConfirmListener(VideoEncodeListener listener, String encodeValue) {
        this.listener = listener;
        this.encodeValue = encodeValue;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.preCallAPI();
        SettingsActivity.getProxy(listener.activity).setVideoEncode(encodeValue, new H265ResultCallback(this, true, true));
        dialog.dismiss();
    }
}
