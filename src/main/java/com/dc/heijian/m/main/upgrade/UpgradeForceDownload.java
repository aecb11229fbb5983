/*
 * Downloads an upgrade package into a fixed directory on external storage while a progress dialog
 * is shown, then checks the saved file's MD5 against the expected value and offers to install it.
 * showDownloadDialog is the entry point: it checks the network, creates the dialog and starts the
 * download. The download listener's callbacks post their UI work through mHandler. Each path ends
 * in one CallBack call: onContinue when the app should carry on (no network, failure, checksum
 * mismatch, optional update declined), and onStop after installing or after a forced update is
 * declined.
 */
package com.dc.heijian.m.main.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.upgrade.bean.CheckAppUpgrade;
import com.dc.heijian.m.main.util.ApkUtil;

import java.io.File;
import java.io.IOException;

public class UpgradeForceDownload {
    /**
     * Ends with a slash, so the downloaded file name is appended directly when the saved path is
     * rebuilt in the success callback.
     */
    public static final String APP_UPGRADE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/upgrade/";
    private static final String TAG = "UpgradeForceDownload";
    /**
     * Created when the object is constructed, so it is bound to that thread's Looper; the
     * constructing thread must have one, normally the main thread, and posted dialog and toast
     * work runs there.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Set by showDownloadDialog before the download starts; all three listener callbacks use it,
     * so download must not run without it.
     */
    private AppProgressDialog progressDialog;

    private CallBack callBack;

    public UpgradeForceDownload(Context mContext, CallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Saves the file under APP_UPGRADE_DIR; progress, success and failure each arrive on the
     * listener, and their UI work is posted to mHandler.
     */
    private void download(final Context context, final CheckAppUpgrade.ApkInfo apkInfoBean) {
        DownloadUtil.get().downloadAsync(apkInfoBean.downloadUrl, APP_UPGRADE_DIR, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                progressDialog.dismiss();
                Log.e("xxx", "下载完成");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved file's path is rebuilt from the same directory passed to
                        // downloadAsync plus the name DownloadUtil derives from the URL.
                        String newApkPath = APP_UPGRADE_DIR + DownloadUtil.get().getNameFromUrl(apkInfoBean.downloadUrl);
                        File newApkFile = new File(newApkPath);
                        if (newApkFile.exists()) {
                            try {
                                byte[] fileBytes = Md5Util.readFileToByteArray(newApkFile);
                                String newMd5Data = Md5Util.getMd5(fileBytes);

                                // The comparison is exact and case-sensitive, and a null hash
                                // counts as a mismatch, so a corrupt or partial file is never
                                // offered for install.
                                if (newMd5Data != null && newMd5Data.equals(apkInfoBean.md5)) {
                                    showInstallAppDialog(apkInfoBean, newApkFile);
                                } else {
                                    Toast.makeText(mContext, "下载失败：安装文件已损坏，请稍候重新下载！", Toast.LENGTH_SHORT).show();
                                    callBack.onContinue();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "下载遇到错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                callBack.onContinue();
                            }
                        } else {
                            Toast.makeText(mContext, "下载失败：本地文件不存在", Toast.LENGTH_SHORT).show();
                            callBack.onContinue();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than set directly, so the dialog is updated on the
                        // handler's thread.
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                Log.e("xxx", "下载失败");
                progressDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                        callBack.onContinue();
                    }
                });
            }
        });
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    private void showInstallAppDialog(final CheckAppUpgrade.ApkInfo apkInfoBean, final File newApkFile) {
        // A forced update labels the dismiss button as exit, because declining it stops the app.
        String closeStr = mContext.getString(apkInfoBean.isForce ? R.string.dialog_btn_exit : R.string.permission_btn_cancel);

        new TimaMsgDialog.Builder(mContext)
                .setMsg(R.string.dialog_upgrade_title)
                .setSubMsg(R.string.upgrade_apk_ready)
                .setNegativeButton(closeStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // Declining a forced update ends with onStop; declining an optional one
                        // lets the caller carry on.
                        if (apkInfoBean.isForce) {
                            Toast.makeText(mContext, "未安装必要更新，程序退出！", Toast.LENGTH_SHORT).show();
                            callBack.onStop();
                        } else {
                            callBack.onContinue();
                        }
                    }
                })
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onStop follows whatever install returns, so a failed launch of the
                        // installer still stops the caller; install shows its own toast in that
                        // case.
                        ApkUtil.install(mContext, newApkFile);
                        callBack.onStop();
                    }
                })
                .create().show();
    }

    /**
     * Without a network it skips the download and calls onContinue at once, so no dialog is
     * created.
     */
    public void showDownloadDialog(CheckAppUpgrade.ApkInfo checkApp) {
        if (!isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.setting_no_network, Toast.LENGTH_SHORT).show();
            callBack.onContinue();

            return;
        }

        progressDialog = new AppProgressDialog(mContext, mContext.getString(R.string.dialog_downloading));
        progressDialog.show();
        download(mContext, checkApp);
    }

    /**
     * onStop tells the caller to halt (installing, or a forced update refused); onContinue tells
     * it to carry on normally.
     */
    public interface CallBack {
        void onStop();
        void onContinue();
    }
}
