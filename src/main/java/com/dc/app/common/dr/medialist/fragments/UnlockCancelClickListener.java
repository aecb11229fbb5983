/*
 * Handles the cancel button on the unlock dialog. It marks the fragment as cancelling, clears the
 * fragment's stored Cancelable, asks the running unlock to stop and shows a cancelling message
 * until onActionDone dismisses the dialog.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.content.DialogInterface;

import com.dc.lib.dr.res.medialist.dao.Cancelable;

public class UnlockCancelClickListener implements DialogInterface.OnClickListener {
    private final Cancelable cancelable;
    private final UnlockActionListener listener;

    public UnlockCancelClickListener(UnlockActionListener listener2, Cancelable cancelable2) {
        this.listener = listener2;
        this.cancelable = cancelable2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MediaListFragment.setCancelling(this.listener.fragment, true);
        MediaListFragment.setCurrentCancelable(this.listener.fragment, null);
        this.cancelable.cancel();
        this.listener.msgView.setText("正在取消...");
    }
}
