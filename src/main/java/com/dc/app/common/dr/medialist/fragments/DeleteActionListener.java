/*
 * Handles the UI for a batch delete that MediaDataAccess runs. onPreAction stores the Cancelable
 * on the fragment, creates a StateDisconnectWatcher and shows a message dialog with a cancel
 * button. onStep updates the dialog's counter text. onActionSucceed or onActionFailed removes the
 * deleted items from the adapter and shows a result toast. onActionDone stops the watcher and
 * closes the dialog. The dialog, its message view and the watcher are only set in onPreAction, so
 * the other callbacks depend on it having run first.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.os.Handler;
import android.widget.TextView;

import com.dc.app.common.dr.medialist.StateDisconnectWatcher;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

import java.util.List;

public class DeleteActionListener extends MediaDataAccess.FilesActionListener {
    TimaMsgDialog dialog;

    final MediaListFragment fragment;
    StateDisconnectWatcher disconnectWatcher;
    TextView msgView;

    public DeleteActionListener(MediaListFragment fm, Handler handler) {
        super(handler);
        this.fragment = fm;
    }

    @Override
    public void onActionFailed(List<MediaItem> failItems, List<MediaItem> succItems, String msg) {
        // Items that were deleted leave the list even though the batch as a whole failed.
        MediaListFragment.getAdapter(this.fragment).removeItems(succItems);
        if (succItems.size() == 0) {
            if (MediaListFragment.isCancelling(this.fragment)) {
                this.fragment.toast("删除已取消");
            } else {
                this.fragment.toast("删除失败");
            }
        } else if (failItems.size() == 0 || MediaListFragment.isCancelling(this.fragment)) {
            this.fragment.toast("已删除" + succItems.size() + "个文件");
        } else {
            this.fragment.toast("已删除" + succItems.size() + "个文件，失败" + failItems.size() + "个文件");
        }
        // If the list is now empty, the current sub-tab decides between the local and the remote
        // empty view.
        if (MediaListFragment.getAdapter(this.fragment).getCount() == 0) {
            if (this.fragment.subTab.local) {
                this.fragment.showEmptyView(MediaListFragment.getEmptyLocal());
            } else {
                this.fragment.showEmptyView(MediaListFragment.getEmptyRemote());
            }
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> itemList) {
        MediaUtils.doExitChecking(this.fragment.getContext());
        MediaListFragment.getAdapter(this.fragment).removeItems(itemList);
        this.fragment.toast("删除成功");
        if (MediaListFragment.getAdapter(this.fragment).getCount() == 0) {
            if (this.fragment.subTab.local) {
                this.fragment.showEmptyView(MediaListFragment.getEmptyLocal());
            } else {
                this.fragment.showEmptyView(MediaListFragment.getEmptyRemote());
            }
        }
    }

    @Override
    public void onActionDone() {
        if (this.disconnectWatcher != null) {
            this.disconnectWatcher.deviceStateOff();
        }
        // The dialog is dismissed only while the fragment is still attached.
        if (this.fragment.isAdded()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onPreAction(List<MediaItem> mediaItems, Cancelable cancelable) {
        MediaListFragment.setCurrentCancelable(this.fragment, cancelable);
        this.disconnectWatcher = new StateDisconnectWatcher(this.fragment.mContext, new DeleteCancelRunnable(this, cancelable));
        this.dialog = new TimaMsgDialog.Builder(this.fragment.getContext()).setMsg("正在删除文件...").setPositiveButton("取消", new DeleteCancelClickListener(this, cancelable)).create();
        this.msgView = this.dialog.getMsgView();
        this.dialog.show();
    }

    @Override
    public void onStep(MediaItem mediaItem, List<MediaItem> mediaItems) {
        // The position comes from indexOf plus one, so the second of 5 items shows 2/5.
        this.msgView.setText("正在删除文件：" + (mediaItems.indexOf(mediaItem) + 1) + "/" + mediaItems.size());
    }
}
