/*
 * Handles the UI for a batch download that MediaDataAccess runs. onPreAction stores the Cancelable
 * on the fragment, creates a StateDisconnectWatcher and shows a progress dialog that can be closed
 * only through its close button. onStep shows which file is in progress and resets the bar, and
 * onSubStep moves the bar within that file. Unlike the delete flow, items stay in the list: the
 * result callbacks only uncheck items, refresh the adapter and toast. onActionDone stops the
 * watcher and dismisses the dialog, which onPreAction must have created.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.os.Handler;

import com.dc.app.common.dr.medialist.StateDisconnectWatcher;
import com.dc.heijian.m.main.lib.common.dialog.TimaProgressDialog;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

public class DownloadActionListener extends MediaDataAccess.FilesActionListener {

    final MediaListFragment fragment;
    StateDisconnectWatcher disconnectWatcher;
    TimaProgressDialog progressDialog;

    public DownloadActionListener(MediaListFragment fm, Handler handler) {
        super(handler);
        this.fragment = fm;
    }

    @Override
    public void onActionFailed(List<MediaItem> failItems, List<MediaItem> succItems, String msg) {
        // Downloaded items are unchecked, while failed ones keep their checked state.
        for (MediaItem mediaItem : succItems) {
            mediaItem.checked = false;
        }
        MediaListFragment.getAdapter(this.fragment).notifyDataSetChanged();
        // With nothing downloaded, the toast is either the cancel notice or the message passed in.
        // After a partial download that was cancelled, only the count is shown. Otherwise the
        // message comes first and the count second.
        if (succItems.size() == 0) {
            if (MediaListFragment.isCancelling(this.fragment)) {
                this.fragment.toast("下载已取消");
            } else {
                this.fragment.toast(msg);
            }
        } else if (MediaListFragment.isCancelling(this.fragment)) {
            this.fragment.toast("已下载" + succItems.size() + "个文件");
        } else {
            this.fragment.toast(msg);
            this.fragment.toast("已下载" + succItems.size() + "个文件");
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> itemList) {
        MediaUtils.doExitChecking(this.fragment.getContext());
        MediaListFragment.getAdapter(this.fragment).notifyDataSetChanged();
        this.fragment.toast("下载成功");
    }

    @Override
    public void onActionDone() {
        if (this.disconnectWatcher != null) {
            this.disconnectWatcher.deviceStateOff();
        }
        if (this.fragment.isAdded()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onPreAction(List<MediaItem> mediaItems, Cancelable cancelable) {
        MediaListFragment.setCurrentCancelable(this.fragment, cancelable);
        this.disconnectWatcher = new StateDisconnectWatcher(this.fragment.mContext, new DownloadCancelRunnable(this, cancelable));
        this.progressDialog = new TimaProgressDialog(this.fragment.getContext(), "正在下载...");
        // With setCancelable(false), back presses and outside taps do not close the dialog, so the
        // close button is the route to cancelling.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCloseButton(new DownloadCancelClickListener(this, cancelable));
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

    @Override
    public void onStep(MediaItem mediaItem, List<MediaItem> mediaItems) {
        this.progressDialog.setMsg("正在下载文件：" + (mediaItems.indexOf(mediaItem) + 1) + "/" + mediaItems.size());
        this.progressDialog.setProgress(0);
    }

    @Override
    public void onSubStep(long current, long size) {
        // This is the percent of the current file: 512 of 2048 bytes gives 25.
        this.progressDialog.setProgress((int) (((float) current) * 100.0f / ((float) size)));
    }
}
