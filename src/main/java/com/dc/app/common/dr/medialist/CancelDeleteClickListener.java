/*
 * Handles the cancel button of the delete-progress dialog: it flags the delete as cancelled on the
 * activity, asks the running delete to stop, and changes the dialog text to a cancelling message.
 */
package com.dc.app.common.dr.medialist;

import android.content.DialogInterface;

import com.dc.lib.dr.res.medialist.dao.Cancelable;

public class CancelDeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteProgressListener listener;
    public final Cancelable cancelable;

    public CancelDeleteClickListener(final DeleteProgressListener deleteProgressListener, final Cancelable cancelable) {
        this.listener = deleteProgressListener;
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before cancel() so that a failure callback arriving after it reports the delete as
        // cancelled, not failed.
        listener.activity.setDeleteCancelled(true);
        cancelable.cancel();
        listener.msgText.setText("正在取消...");
    }
}
