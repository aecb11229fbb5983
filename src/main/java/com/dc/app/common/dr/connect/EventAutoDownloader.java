/*
 * Runs an automatic download of event videos from the connected device, starting as soon as an
 * instance is constructed. A loading dialog is shown while DrHelper prepares the transfer. The
 * downloader then fetches the remote event list and keeps only the items that MediaDataAccess
 * reports as new. Those items are offered in an EventVideoDialog, and the user's selection is
 * downloaded through a DownloadListener, which drives a progress dialog. Every failure, skip and
 * completion branch here ends by calling connectOld.doFinishUI(), so the caller regains control on
 * each path.
 */
package com.dc.app.common.dr.connect;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaProgressDialog;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.utils.DrHelper;

import java.util.Collections;
import java.util.List;

public class EventAutoDownloader {

    private static final String LOG_TAG = "EventAutoDownloader";

    private Activity activity;
    /**
     * Public so that DownloadListener can reach doFinishUI() through its downloader reference.
     */
    public ConnectOld connectOld;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object; it is passed to the listener callbacks.
     */
    private Handler handler;

    private TimaLoadingDialog loadingDialog;
    public EventAutoDownloader(Activity activity, ConnectOld connectOld) {
        this.activity = activity;
        this.connectOld = connectOld;

        this.handler = new Handler();

        // The constructor itself launches the sequence, so no separate start call is needed.
        startAutoDownload();
    }

    private void showEventDialog(final List<MediaItem> items) {
        // Sorts the caller's list in place, using MediaItem's natural ordering, before the dialog
        // displays it.
        Collections.sort(items);
        EventVideoDialog dialog = new EventVideoDialog(activity, items, new EventVideoDialog.Callback() {
            @Override
            public void onDownload(List<MediaItem> items) {
                downloadEventFiles(items);
            }

            @Override
            public void onSkip() {
                connectOld.doFinishUI();
            }
        });

        dialog.show();
    }

    private void downloadEventFiles(List<MediaItem> items) {
        // An empty selection is treated like a finished run: the loading dialog is closed and the
        // UI is released without contacting MediaDataAccess.
        if (items == null || items.size() == 0) {
            toast("没有急视频");
            dismissLoadingDialog();
            connectOld.doFinishUI();
            return;
        }

        MediaDataAccess mediaDataAccess = MediaDataAccess.getInstance();
        if (mediaDataAccess == null) {
            Log.d(LOG_TAG, "MediaDataAccess is gone!");
            dismissLoadingDialog();
            connectOld.doFinishUI();
            return;
        }

        // Set by the cancel button so the failure callback can tell a user cancel from an error
        final boolean[] actionCanceled = new boolean[]{false};

        mediaDataAccess.downloadFiles(items, true, new DownloadListener(this, handler, actionCanceled));
    }

    /**
     * Receives the download callbacks for one batch, and holds the progress dialog that they all
     * update.
     */
    public class DownloadListener extends MediaDataAccess.FilesActionListener {
        public TimaProgressDialog progressDialog;
        public final EventAutoDownloader downloader;
        public final boolean[] actionCanceled;

        public DownloadListener(final EventAutoDownloader downloader, Handler uiHandler, final boolean[] actionCanceled) {
            super(uiHandler);

            this.downloader = downloader;
            this.actionCanceled = actionCanceled;
        }

        @Override
        public void onPreAction(List<MediaItem> files, final Cancelable cancelable) {
            progressDialog = new TimaProgressDialog(activity, "正在下载...");
            // With the dialog not cancelable, the back key cannot close it; the close button wired
            // below is the only way to stop the download.
            progressDialog.setCancelable(false);

            CancelClickListener onCancel = new CancelClickListener(this, cancelable);

            progressDialog.setCloseButton(onCancel);
            progressDialog.setProgress(0);

            progressDialog.show();
        }

        public class CancelClickListener implements DialogInterface.OnClickListener {
            public final DownloadListener downloadListener;
            public final Cancelable cancelable;

            public CancelClickListener(final DownloadListener downloadListener, final Cancelable cancelable) {
                this.downloadListener = downloadListener;
                this.cancelable = cancelable;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before cancel() is called, so a failure callback caused by the
                // cancel reports it as a cancellation rather than an error.
                downloadListener.actionCanceled[0] = true;
                cancelable.cancel();
                downloadListener.progressDialog.setMsg("正在取消...");
            }
        }

        @Override
        public void onStep(final MediaItem item, final List<MediaItem> files) {
            // The position is 1-based: with five files, an item at list index 2 is shown as 3/5.
            // Progress is reset for the new file.
            progressDialog.setMsg("正在下载文件：" + (files.indexOf(item) + 1) + "/" + files.size());
            progressDialog.setProgress(0);
        }

        @Override
        public void onSubStep(long done, long total) {
            // Converts to a percentage for each file: done=512, total=2048 gives 25. If total is
            // 0, the float division yields NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
            progressDialog.setProgress((int) (done * 100.0f / total));
        }

        @Override
        public void onActionFailed(final List<MediaItem> failed, final List<MediaItem> done, String message) {
            // Both branches pick the message the same way: a fixed cancellation text when the user
            // cancelled, otherwise the message supplied by MediaDataAccess.
            if (done.size() == 0) {
                if (actionCanceled[0]) {
                    downloader.toast("下载已取消");
                } else {
                    downloader.toast(message);
                }
            } else {
                if (actionCanceled[0]) {
                    downloader.toast("下载已取消");
                } else {
                    downloader.toast(message);
                }
            }
            downloader.connectOld.doFinishUI();
        }

        @Override
        public void onActionDone() {
            // Closes both dialogs but does not release the UI; onActionFailed and onActionSucceed
            // do that. Exceptions from dismissing the progress dialog are swallowed.
            dismissLoadingDialog();
            try {
                progressDialog.dismiss();
            } catch(Exception e) {
            }
        }

        @Override
        public void onActionSucceed(final List<MediaItem> files) {
            downloader.toast("紧急视频下载完成");
            downloader.connectOld.doFinishUI();
        }
    }

    private void dismissLoadingDialog() {
        // Posted to the UI thread because it is called from the DrHelper and MediaDataAccess
        // callbacks. The null check covers the case where showLoadingDialog returned early and
        // never created the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void loadEventVideos2() {
        // The second stage, reached only after prepareAutoDownload succeeds; it lists the event
        // videos on the device.
        DrHelper.get().loadEventVideos(new LoadFilesActionListener(handler) {
            @Override
            public void onActionFailed(String message) {
                toast("无法获取紧急视频");
                dismissLoadingDialog();
                connectOld.doFinishUI();
            }

            @Override
            public void onActionSucceed(List<MediaItem> remoteItems) {
                Log.d(LOG_TAG, "loadRemote::onActionSucceed:" + remoteItems.size());
                // The loading dialog is closed before filtering, so the choice dialog or the
                // finish step does not appear behind it.
                dismissLoadingDialog();

                MediaDataAccess mediaDataAccess = MediaDataAccess.getInstance();
                if (mediaDataAccess == null) {
                    Log.d(LOG_TAG, "MediaDataAccess is gone!");
                    connectOld.doFinishUI();
                    return;
                }

                // Filters the remote list down to the items that MediaDataAccess does not already
                // hold. If nothing is new, the UI is released without showing the dialog.
                List<MediaItem> newEvents = mediaDataAccess.findNewItems(remoteItems, true);
                Log.d(LOG_TAG, "Total Event:" + remoteItems.size() + ", new Event:" + newEvents.size());
                if (newEvents.size() > 0) {
                    showEventDialog(newEvents);
                } else {
                    connectOld.doFinishUI();
                }
            }
        });
    }

    private void startAutoDownload() {
        showLoadingDialog();
        // The first stage: the device must be prepared before its event list is requested.
        DrHelper.get().prepareAutoDownload(new DrHelper.CommandCallback() {
            @Override
            public void onFailure(String message) {
                Log.d(LOG_TAG, "prepareAutoDownload onFailure:"+message);

                // An empty failure message is only logged; no toast is shown for it.
                if(!TextUtils.isEmpty(message))
                    toast(message);

                dismissLoadingDialog();
                connectOld.doFinishUI();
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "prepareAutoDownload onSuccess");

                loadEventVideos2();
            }
        });
    }

    private void showLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown on an activity that is finishing.
                if (activity.isFinishing()) {
                    return;
                }

                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(activity);
                }
                // One dialog instance is reused, and dismissing it first keeps repeated calls from
                // leaving it stacked.
                loadingDialog.dismiss();
                loadingDialog.show();
            }
        });
    }

    public void toast(String message) {
        ToastUtils.showShortSafe(message);
    }
}
