/*
 * Handles the UI for a batch lock that MediaDataAccess runs. onPreAction stores the Cancelable on
 * the fragment, creates a StateDisconnectWatcher and shows a message dialog with a cancel button.
 * onStep updates the counter text. The result callbacks remove the locked items from this list and
 * toast. onActionDone stops the watcher and dismisses the dialog. The dialog, its message view and
 * the watcher come from onPreAction, so it must run first.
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

public class LockActionListener extends MediaDataAccess.FilesActionListener {
    TimaMsgDialog dialog;

    final MediaListFragment fragment;
    StateDisconnectWatcher disconnectWatcher;
    TextView msgView;

    public LockActionListener(MediaListFragment fm, Handler handler) {
        super(handler);
        this.fragment = fm;
    }

    @Override
    public void onActionFailed(List<MediaItem> failItems, List<MediaItem> succItems, String msg) {
        // Items that were locked leave this list even after a partial failure.
        MediaListFragment.getAdapter(this.fragment).removeItems(succItems);
        if (succItems.size() == 0) {
            if (MediaListFragment.isCancelling(this.fragment)) {
                this.fragment.toast("锁定已取消");
            } else {
                this.fragment.toast("锁定文件失败");
            }
        } else {
            // Any success gives a toast with only the count, such as 已锁定2个文件. No failure count is
            // added here.
            this.fragment.toast("已锁定" + succItems.size() + "个文件");
        }
        if (MediaListFragment.getAdapter(this.fragment).getCount() == 0) {
            // This listener shows only the remote empty view, with no check of the sub-tab.
            this.fragment.showEmptyView(MediaListFragment.getEmptyRemote());
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> itemList) {
        MediaUtils.doExitChecking(this.fragment.getContext());
        MediaListFragment.getAdapter(this.fragment).removeItems(itemList);
        this.fragment.toast("锁定文件成功");
        if (MediaListFragment.getAdapter(this.fragment).getCount() == 0) {
            this.fragment.showEmptyView(MediaListFragment.getEmptyRemote());
        }
    }

    @Override
    public void onActionDone() {
        if (this.disconnectWatcher != null) {
            this.disconnectWatcher.deviceStateOff();
        }
        if (this.fragment.isAdded()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onPreAction(List<MediaItem> mediaItems, Cancelable cancelable) {
        MediaListFragment.setCurrentCancelable(this.fragment, cancelable);
        this.disconnectWatcher = new StateDisconnectWatcher(this.fragment.mContext, new LockCancelRunnable(this, cancelable));
        this.dialog = new TimaMsgDialog.Builder(this.fragment.getContext()).setMsg("正在锁定文件...").setPositiveButton("取消", new LockCancelClickListener(this, cancelable)).create();
        this.msgView = this.dialog.getMsgView();
        this.dialog.show();
    }

    @Override
    public void onStep(MediaItem mediaItem, List<MediaItem> mediaItems) {
        // The position comes from indexOf plus one, so the first of 4 items shows 1/4.
        this.msgView.setText("正在锁定文件：" + (mediaItems.indexOf(mediaItem) + 1) + "/" + mediaItems.size());
    }
}
