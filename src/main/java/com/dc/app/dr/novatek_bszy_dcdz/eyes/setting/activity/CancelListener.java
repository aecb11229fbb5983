/*
 * Negative-button handler for the video-encode note dialog; it only closes the dialog and sends
 * nothing to the device.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
    private final VideoEncodeListener listener;

    public CancelListener(VideoEncodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
