/*
 * Handed to the StateDisconnectWatcher made in DeleteActionListener.onPreAction. It sets the
 * fragment's cancelling flag, clears the stored Cancelable and cancels the delete, but leaves the
 * dialog text unchanged.
 */
package com.dc.app.common.dr.medialist.fragments;

import com.dc.lib.dr.res.medialist.dao.Cancelable;

public class DeleteCancelRunnable implements Runnable {
    private final Cancelable cancelable;
    private final DeleteActionListener listener;

    public DeleteCancelRunnable(DeleteActionListener listener2, Cancelable cancelable2) {
        this.listener = listener2;
        this.cancelable = cancelable2;
    }

    @Override
    public void run() {
        MediaListFragment.setCancelling(this.listener.fragment, true);
        MediaListFragment.setCurrentCancelable(this.listener.fragment, null);
        this.cancelable.cancel();
    }
}
