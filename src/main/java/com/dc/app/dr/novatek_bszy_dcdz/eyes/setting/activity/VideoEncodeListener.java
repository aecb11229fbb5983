/*
 * Handles confirmation of the video-encode radio dialog. For id "1" it first shows a note dialog
 * whose OK button, H265ConfirmListener, sends the change, while cancel only closes it. Any other
 * id is sent at once with VideoEncodeResultCallback. Both paths use code-specific failure texts
 * and cache the id in DeviceKit on success.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.setting.activity;

import android.content.DialogInterface;

import com.dc.app.dr.novatek_bszy_dcdz.R;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.SettingsBaseActivity;

import java.util.List;

public class VideoEncodeListener extends SettingsBaseActivity.RadioGroupListener {

    public final SettingsActivity activity;

    public VideoEncodeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, int which) {
        final List<String> ids = activity.getIds("video_encode");
        if (ids != null) {
            final String value = ids.get(which);

            if ("1".equals(value)) {
                new TimaMsgDialog.Builder(activity)
                        .setMsg(R.string.video_encode_h265_note_dcdz)
                        .setNegativeButton(R.string.dialog_cancel, new CancelListener(this))
                        .setPositiveButton(R.string.dialog_ok, new H265ConfirmListener(this, value)).create().show();
            } else {
                activity.preCallAPI();
                SettingsActivity.getProxy(activity).setVideoEncode(value, new VideoEncodeResultCallback(this, true, true, value));
            }
        }

        // The radio dialog closes in every case, including when the id list is null.
        dialog.dismiss();
    }
}
