/*
 * Exists only to host a dialog: it builds the message dialog from its extra and ties its own life
 * to that dialog.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;

/**
 * Transparent screen that shows the head-unit Bluetooth result (extra "msg") from the background
 * as a dialog, and closes with it.
 */
public class EmptyActivityForBtDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg(getIntent().getStringExtra("msg"))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The listener is set on the built dialog, so finish runs however the dialog is dismissed,
        // and no empty screen is left behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
