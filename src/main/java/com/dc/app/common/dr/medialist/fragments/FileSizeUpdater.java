/*
 * Applies a fetched file size on the UI thread. It stores the formatted size on the item and
 * writes it into the loader's size view only when that view's tag is the item's remotePath. It
 * then refreshes the item's adapter row, clears the loader's loading flag and asks it for the next
 * size.
 */
package com.dc.app.common.dr.medialist.fragments;

import com.dc.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class FileSizeUpdater implements Runnable {
    private final FileInfoCallback callback;
    final FileInfoResponse info;

    public FileSizeUpdater(FileInfoCallback callback1, FileInfoResponse info2) {
        this.callback = callback1;
        this.info = info2;
    }

    @Override
    public void run() {
        // Once the activity is finishing, nothing runs, including the request for the next size.
        if (!this.callback.loader.fragment.mContext.isFinishing()) {
            this.callback.item.sizeStr = MediaUtils.formatFileSize(this.info.size);
            if (this.callback.item.remotePath == MediaListFragment.FileSizeLoader.getSizeView(this.callback.loader).getTag()) {
                MediaListFragment.FileSizeLoader.getSizeView(this.callback.loader).setText(this.callback.item.sizeStr);
            }
            MediaListFragment.getAdapter(this.callback.loader.fragment).notifyItemChanged(this.callback.item.pos);
            this.callback.loader.loading = false;
            MediaListFragment.FileSizeLoader.loadNextSize(this.callback.loader);
        }
    }
}
