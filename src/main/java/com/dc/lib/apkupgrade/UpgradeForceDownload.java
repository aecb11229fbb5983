/*
 * Downloads an APK while a non-cancelable progress dialog is shown, then verifies the file's MD5
 * and starts installation. showDownloadDialog shows the dialog and calls startDownload.
 * startDownload builds a DownloadItem from the download URL and the local path, then runs a
 * Downloader. The Downloader callbacks post all dialog and toast work through handler. On success
 * the dialog closes and the APK is installed only if its MD5 matches the server's value. On error
 * the dialog closes and a toast appears.
 */
package com.dc.lib.apkupgrade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.dialog.TimaProgressDialog;
import com.dc.heijian.util.Md5Util;
import com.dc.lib.apkupgrade.bean.CheckAppUpgrade;
import com.dc.lib.apkupgrade.utils.ApkUtil;
import com.dc.lib.apkupgrade.utils.ToastUtil;
import com.dc.lib.apkupgrade.utils.download.DownloadItem;
import com.dc.lib.apkupgrade.utils.download.Downloader;
import com.dc.lib.main.common.R;

import java.io.File;

/**
 * Apk后台下载界面
 */

public class UpgradeForceDownload {

    private static final String TAG = "UpgradeForceDownload";

    private TimaProgressDialog progressDialog;
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * instances must be created on a thread with a looper, such as the main thread; all posted UI
     * work runs there.
     */
    private Handler handler = new Handler() ;
    public UpgradeForceDownload(Context context) {
        this.context = context;
    }

    /**
     * Precondition: without a network connection it closes the dialog that showDownloadDialog
     * already showed, shows a toast and returns without downloading.
     */
    private void startDownload(final Context context, final CheckAppUpgrade.ApkInfo apkInfo) {
        if (!UpgradeUtil.isNetworkConnected(context)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtil.showToast(context, R.string.setting_no_network);
            return;
        }

        // Creates the save folder if it is missing; the mkdirs result is not checked.
        File saveFile = new File(UpgradeConfig.UPGRADE_SAVE_PATH);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }

        DownloadItem item = new DownloadItem();
        item.remote = apkInfo.downloadUrl;
        // The local path comes from UpgradeUtil.getApkPath, the same path UpgradePresenter checks
        // later, so a finished download is found there on the next check.
        item.local = UpgradeUtil.getApkPath(context, apkInfo);

        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            @Override
            public void onStart(Downloader backDownloader) {
                Log.d(TAG, "onStart");
            }

            @Override
            public void onProgress(Downloader backDownloader) {
                Log.d(TAG, "onProgress total: " + backDownloader.item.size + " current: " + backDownloader.item.current);
                // The multiplication uses long arithmetic before the division, and the result
                // truncates. For example, 5,000,000 of 20,000,000 bytes gives 500,000,000 /
                // 20,000,000 = 25.
                final int percent = (int) ((backDownloader.item.current * 100L) / backDownloader.item.size);
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted through handler so the dialog is only updated on the
                            // handler's thread, whatever thread the progress callback runs on.
                            getProgressDialog().setProgress(percent);
                        }
                    });
                }
            }

            @Override
            public void onStop(Downloader backDownloader) {
                Log.d(TAG, "onStop ");
            }

            @Override
            public void onSuccess(final Downloader backDownloader) {
                Log.d(TAG, "onSuccess local: " + backDownloader.item.local);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                            getProgressDialog().dismiss();
                        }
                        File issueFile = new File(backDownloader.item.local);
                        // 校验APK的MD5，防止内容被修改
                        if (apkInfo.md5 != null && apkInfo.md5.equalsIgnoreCase(Md5Util.getMD5(issueFile))) {
                            // Install runs only when the server's md5 is non-null and equals the
                            // file's MD5 ignoring case; a null md5 counts as a mismatch and shows
                            // the error toast.
                            ApkUtil.install(context, issueFile);
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.download_apk_error));
                        }
                    }
                });
            }

            @Override
            public void onError(Downloader backDownloader) {
                Log.e(TAG, "onError msg: " + backDownloader.item.msg);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                            getProgressDialog().dismiss();
                        }
                        // The partial file is left as it is; only the dialog and a toast report
                        // the failure.
                        ToastUtil.showToast(context, context.getString(R.string.download_failed));
                    }
                });
            }
        });
        downloader.start();


    }

    /**
     * The dialog is created and shown before startDownload, because the no-network path and the
     * download callbacks dismiss this same instance.
     */
    public void showDownloadDialog(CheckAppUpgrade.ApkInfo apkInfo) {
        progressDialog = new TimaProgressDialog(context);
        progressDialog.setMsg(R.string.download_title);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
        startDownload(context, apkInfo);
    }

    private TimaProgressDialog getProgressDialog() {
        return progressDialog;
    }


}
