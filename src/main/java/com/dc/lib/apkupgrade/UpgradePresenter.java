/*
 * Drives the upgrade check from request to dialog. CheckUpgrade refuses overlapping checks and
 * requires a network, asks UpgradeCheck for the server's list, and picks the entry with the
 * highest specVersion. It then hands that entry to handleUpgradeInfo. That method shows an install
 * dialog when an APK with a matching MD5 is already on disk, a toast when a download is still
 * running, and otherwise a download dialog that starts UpgradeForceDownload. Forced variants
 * cannot be cancelled and offer quit, which notifies the UpgradeListener. One shared instance from
 * getInstance holds the checking flag and the listener.
 */
package com.dc.lib.apkupgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.Md5Util;
import com.dc.lib.apkupgrade.bean.CheckAppUpgrade;
import com.dc.lib.apkupgrade.utils.ApkUtil;
import com.dc.lib.apkupgrade.utils.ToastUtil;
import com.dc.lib.main.common.R;

import java.io.File;

/**
 * 检查APP更新，单例
 */

public class UpgradePresenter {

	/**
	 * Created on the first getInstance call and reused afterwards, so the checking flag and the
	 * listener are shared by every caller.
	 */
	private static UpgradePresenter instance;

	/**
	 * True from the start of a check until the server's answer is handled; a second CheckUpgrade
	 * call in that window only shows a toast.
	 */
	private boolean checking = false;

	/**
	 * May be null; every dialog checks it before calling onAppExit.
	 */
	private UpgradeListener upgradeListener;

	/**
	 * Sent locally after every successful check, whether or not a newer version was found, so
	 * receivers can re-read the saved new-version flag.
	 */
	public static final String ACTION_LOCAL_UPGRADE_NEW = "action_local_upgrade_new";

	/**
	 * Forced install prompt: quit dismisses the dialog and notifies the listener; install hands
	 * the file at getApkPath to ApkUtil.install.
	 */
	private void showForceInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo apkInfo) {
		Dialog dialog = new TimaMsgDialog.Builder(context)
				.setMsg(R.string.upgrade_title)
				.setSubMsg(R.string.upgrade_apk_ready)
				.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (upgradeListener != null) {
							upgradeListener.onAppExit();
						}
					}
				})
				.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, apkInfo)));
					}
				})
				.create();
		// Non-cancelable, so back or an outside tap cannot skip a forced upgrade; only install or
		// quit closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Forced download prompt: choosing upgrade deletes any earlier APK or partial .tmp file at the
	 * target path and starts a fresh download.
	 */
	private void showForceUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo apkInfo) {
		Dialog dialog = new TimaMsgDialog.Builder(context)
				.setMsg(R.string.upgrade_title)
				.setSubMsg(apkInfo.comments)
				.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (upgradeListener != null) {
							upgradeListener.onAppExit();
						}
					}
				})
				.setPositiveButton(R.string.upgrade_btn_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes a stale or partial copy at the same path before the new download
						// starts writing there.
						UpgradeUtil.deleteApk(context, apkInfo);
						new UpgradeForceDownload(context).showDownloadDialog(apkInfo);
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Optional install prompt: it can be cancelled, and cancel only closes it.
	 */
	private void showInstallDialog(final Context context, final CheckAppUpgrade.ApkInfo apkInfo) {
		Dialog dialog = new TimaMsgDialog.Builder(context)
				.setMsg(R.string.upgrade_title)
				.setSubMsg(R.string.upgrade_apk_ready)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ApkUtil.install(context, new File(UpgradeUtil.getApkPath(context, apkInfo)));
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Optional download prompt: later only closes it; upgrade behaves like the forced version,
	 * deleting the old copy and then downloading.
	 */
	private void showOptionalUpgradeDialog(final Context context, final CheckAppUpgrade.ApkInfo apkInfo) {
		Dialog dialog = new TimaMsgDialog.Builder(context)
				.setMsg(R.string.upgrade_title)
				.setSubMsg(apkInfo.comments)
				.setNegativeButton(R.string.upgrade_btn_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.upgrade_btn_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UpgradeUtil.deleteApk(context, apkInfo);
						new UpgradeForceDownload(context).showDownloadDialog(apkInfo);
					}
				})
				.create();
		dialog.show();
	}

	public static UpgradePresenter getInstance() {
		if (instance == null) {
			instance = new UpgradePresenter();
		}
		return instance;
	}

	// Checking for updates
	// ================================================================================

	private void handleUpgradeInfo(Context context, CheckAppUpgrade.ApkInfo apkInfo) {
		// The file name comes from the last segment of the download URL. An existing file is
		// accepted only when the server md5 is non-null and equals the file's MD5 ignoring case;
		// otherwise it is treated as not downloaded.
		File apk = new File(UpgradeUtil.getApkPath(context, apkInfo));
		// 检查本地是否有下载好的Apk文件
		if (apk.exists() && apkInfo.md5 != null && apkInfo.md5.equalsIgnoreCase(Md5Util.getMD5(apk))) {
			// 提示安装apk
			// 检测是否强制升级
			if (apkInfo.isForce) {
				showForceInstallDialog(context, apkInfo);
			} else {
				showInstallDialog(context, apkInfo);
			}
		} else {
			// 检测下载状态
			if (UpgradeUtil.isApkDownloading(context, apkInfo)) {
				// isApkDownloading needs both the global isDownloading flag and an existing .tmp
				// file; if either is missing, a download prompt appears instead.
				ToastUtil.showToast(context, context.getString(R.string.wait_downloading));
			} else {
				// 提示下载
				if (apkInfo.isForce) {
					showForceUpgradeDialog(context, apkInfo);
				} else {
					showOptionalUpgradeDialog(context, apkInfo);
				}
			}
		}
	}

	/**
	 * context must be able to show dialogs and toasts, because every result path opens one;
	 * baseUrl gets UPGRADE_CMD appended.
	 */
	public void CheckUpgrade(final Context context, String baseUrl) {
		if (checking) {
			ToastUtil.showToast(context, R.string.wait_upgrade_checking);
			return;
		}
		// Set before the network check and reset on each early return and in both callbacks; a
		// path that skipped the reset would block every later check.
		checking = true;

		if (!UpgradeUtil.isNetworkConnected(context)) {
			ToastUtil.showToast(context, R.string.setting_no_network);
			checking = false;
			return;
		}
		String url = baseUrl + UpgradeConfig.UPGRADE_CMD;

		UpgradeCheck.checkUpgrade(context, url, new UpgradeCheck.UpgradeCheckListener() {
			@Override
			public void onFailure(String errCode, String errMsg) {
				ToastUtil.showToast(context, context.getString(R.string.upgrade_check_failed) + " " + errCode);
				setChecking(false);
			}

			@Override
			public void onSuccess(CheckAppUpgrade checkAppUpgrade) {
				// 检测是否有新版本需要更新
				CheckAppUpgrade.ApkInfo result = null;
				// isForce collects over all entries and is not tied to the entry that is picked.
				boolean isForce = false;
				// Example: entries with specVersion 3 (apkForce 1) and 5 (apkForce 0) pick version
				// 5 with isForce true, because any forced entry forces the upgrade. Entries with
				// specVersion 0 or below are never picked, and on a tie the first entry wins.
				if (checkAppUpgrade != null && checkAppUpgrade.list != null && checkAppUpgrade.list.size() > 0) {
					int latestSpecVersion = 0;
					for (CheckAppUpgrade.ApkInfo apkInfo : checkAppUpgrade.list) {
						// 至少包含一个强制升级需要
						isForce = isForce || apkInfo.apkForce != 0;
						// 取最新的版本
						if (apkInfo.specVersion > latestSpecVersion) {
							latestSpecVersion = apkInfo.specVersion;
							result = apkInfo;
						}
					}
				}

				if (result != null) {
					// The combined force flag is written onto the chosen entry so
					// handleUpgradeInfo and the dialogs can read it.
					result.isForce = isForce;
					/*保存是否有新版本*/
					context.getSharedPreferences(UpgradeConfig.HAS_NEW_APK_VERSION, Context.MODE_PRIVATE)
							.edit().putBoolean(UpgradeConfig.HAS_NEW_APK_VERSION, true).apply();
					// This method only ever sets the preference to true; it is written before the
					// dialog appears.
					handleUpgradeInfo(context, result);
				} else {
					// A null or empty list, or one whose versions are all 0 or below, ends here
					// with the "newest version" toast.
					ToastUtil.showToast(context, context.getString(R.string.version_newest));
				}
				// Reset after any dialog has been shown and before the broadcast, so a receiver
				// that starts a new check is not refused.
				setChecking(false);
				/*是否有新版本，状态改变，通知监听*/
				Intent intent = new Intent();
				intent.setAction(ACTION_LOCAL_UPGRADE_NEW);
				// LocalBroadcastManager delivers the intent only to receivers registered inside
				// this app.
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		});
	}

	// ====================================================================================

	// Setters
	// ====================================================================================

	private void setChecking(boolean isChecking) {
		checking = isChecking;
	}

	public void setUpgradeListener(UpgradeListener upgradeListener) {
		// Replaces any earlier listener; passing null stops quit notifications.
		this.upgradeListener = upgradeListener;
	}

	//====================================================================================
}
