/*
 * Exists only to show a disconnect notice as a dialog, and finishes as soon as the dialog goes
 * away.
 */
package com.dc.app.vt.qqmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that the link to QQ Music failed or dropped. PlayerService starts it in a new
 * task; it closes with its notice.
 */
public class DisconnectActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in the dismiss listener covers every way the dialog closes: the button, whose
        // null listener only dismisses, and back, which cancels and so also dismisses.
        new AlertDialog.Builder(this)
                .setMessage("与QQ音乐的连接已断开，请重新连接")
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
