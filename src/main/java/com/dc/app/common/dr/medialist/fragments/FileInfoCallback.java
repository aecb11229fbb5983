/*
 * Receives the result of one file-info request that MediaListFragment.FileSizeLoader made for a
 * single MediaItem. On both success and failure, the item's remotePath is removed from the
 * loader's loading set. On an OK response, FileSizeUpdater applies the size on the UI thread and
 * then moves the loader on. On failure, the loader's loading flag is cleared here and the next
 * size is requested at once.
 */
package com.dc.app.common.dr.medialist.fragments;

import com.dc.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.dc.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.dc.lib.dr.res.medialist.beans.MediaItem;

public class FileInfoCallback extends ApiCallback<FileInfoResponse> {
    final MediaItem item;
    final MediaListFragment.FileSizeLoader loader;

    public FileInfoCallback(MediaListFragment.FileSizeLoader loader2, MediaItem item2) {
        this.loader = loader2;
        this.item = item2;
    }

    @Override
    public void onSuccess(FileInfoResponse response) {
        MediaListFragment.FileSizeLoader.getLoadingSet(this.loader).remove(this.item.remotePath);
        if (response.isOK()) {
            this.loader.fragment.mContext.runOnUiThread(new FileSizeUpdater(this, response));
        }
    }

    @Override
    public void onFailure(int errorCode, String t) {
        MediaListFragment.FileSizeLoader.getLoadingSet(this.loader).remove(this.item.remotePath);
        this.loader.loading = false;
        MediaListFragment.FileSizeLoader.loadNextSize(this.loader);
    }
}
