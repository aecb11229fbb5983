/*
 * Receives progress callbacks from a MediaDataAccess delete and turns them into UI on
 * PlayVideoWithMapActivity. onPreAction builds and shows a progress dialog with a cancel button
 * and keeps its message view, so onStep and the cancel listener need it to have run first. The
 * success and failure callbacks show a toast, and success also records the result and leaves the
 * activity. A failure where some files were already deleted counts as a success.
 */
package com.dc.app.common.dr.medialist;

import android.os.Handler;
import android.widget.TextView;

import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;

import java.util.List;

public class DeleteProgressListener extends MediaDataAccess.FilesActionListener {
    public final PlayVideoWithMapActivity activity;
    public TimaMsgDialog msgDialog;
    public TextView msgText;

    public DeleteProgressListener(final PlayVideoWithMapActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onActionDone() {
        // onActionSucceed calls onBackPressed, which finishes the activity; once it is finishing
        // the dialog is left alone.
        if (activity.isFinishing()) {
            return;
        }
        msgDialog.dismiss();
    }

    @Override
    public void onActionFailed(List<MediaItem> failed, List<MediaItem> done, String msg) {
        // Only a delete that removed nothing is reported as a failure; the flag set by
        // CancelDeleteClickListener picks the cancelled or failed toast.
        if (done.size() == 0) {
            if (activity.isDeleteCancelled()) {
                activity.showToast("删除已取消");
            } else {
                activity.showToast("删除失败");
            }
        } else {
            onActionSucceed(done);
        }
    }

    @Override
    public void onActionSucceed(List<MediaItem> items) {
        activity.showToast("删除成功");
        activity.setDeleteSucceeded(true);
        // onBackPressed sends DELETED and NEED_REFRESH as true back to the caller and finishes.
        activity.onBackPressed();
    }

    @Override
    public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
        msgDialog = new TimaMsgDialog.Builder(activity.getHostActivity())
                .setMsg("正在删除文件...")
                .setPositiveButton("取消", new CancelDeleteClickListener(this, cancelable))
                .create();
        msgText = msgDialog.getMsgView();
        msgDialog.show();
    }

    @Override
    public void onStep(MediaItem item, List<MediaItem> items) {
        msgText.setText("正在删除文件...");
    }
}
