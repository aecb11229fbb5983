/*
 * Uploads a list of items one after another on a new thread with one shared token. Each stage is
 * reported through callbacks posted to a Handler made on the calling thread, so startUpload needs
 * a thread with a Looper and the callbacks run there. The run stops at the first failed item.
 * Cancellation is checked before each item and after a failed one. The cancel, error and success
 * outcomes each post onStop after their own callback.
 */
package com.dc.app.main.sns.dao.network;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dc.app.main.sns.dao.network.uploader.UploadItem;
import com.dc.app.main.sns.dao.network.uploader.Uploader;
import com.qiniu.android.http.ResponseInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 该工具可以进行多文件上传
 * 
 */

public class MediaUploaderKit {
	private static final String TAG = "MediaUploaderKit.java";

	/**
	 * Returns at once. A cancel takes effect only between items and never stops an upload already
	 * running. With three items and a cancel during the second: if the second succeeds it gets
	 * onProgress, then onCanceled and onStop come before the third; if it fails, onCanceled
	 * replaces onError.
	 */
	public static UploadCancelable startUpload(final String token,
			final List<UploadItem> list, final MediaUploaderKitCallback cb) {
		final Handler handler = new Handler();
		final UploadCancelable cancelable = new UploadCancelable();
		new Thread() {

			public void run() {
				handler.post(new Runnable() {
					public void run() {
						cb.onStart();
					}
				});
				for (final UploadItem uploadItem : list) {
					if (cancelable.isCanceled()) {
						handler.post(new Runnable() {
							public void run() {
								cb.onCanceled();
								cb.onStop();
							}
						});
						return;
					}
					Uploader uploader = new Uploader(uploadItem, token);
					ResponseInfo rs = uploader.startSync();
					// A null result, a non-OK status, a missing body or an empty "key" all count
					// as failure.
					if ((rs == null) || (!rs.isOK())
							|| (rs.response == null)
							|| (TextUtils.isEmpty(rs.response
									.optString("key")))) {
						Log.d(TAG,
								"Upload Error, Response error: rs:" + rs
										+ ", item:" + uploadItem);
						if(cancelable.isCanceled()){
							handler.post(new Runnable() {
								public void run() {
									cb.onCanceled();
									cb.onStop();
								}
							});
						}else{
							handler.post(new Runnable() {
								public void run() {
									cb.onError(uploadItem);
									cb.onStop();
								}
							});
						}
						return;
					}
					JSONObject response = rs.response;
					String key = response.optString("key");
					Log.d(TAG,"Upload OK:" + uploadItem);
					// The item is changed on the worker thread before onProgress is posted, so the
					// callback sees the remote key and REMOTE status.
					uploadItem.remote = key;
					uploadItem.status = UploadItem.STATUS.REMOTE;
					handler.post(new Runnable() {
						public void run() {
							cb.onProgress(uploadItem);
						}
					});
				}
				handler.post(new Runnable() {
					public void run() {
						cb.onSuccesd();
						cb.onStop();
					}
				});
			}

		}.start();
		return cancelable;
	}

	public interface MediaUploaderKitCallback {

		void onStart();

		void onProgress(UploadItem item);

		void onError(UploadItem item);

		void onSuccesd();

		void onCanceled();
		
		void onStop();
		
	}

	
	/**
	 * The methods are synchronized so a cancel made on the caller's thread is seen by the upload
	 * thread.
	 */
	public static class UploadCancelable {
		private boolean canceled = false;

		public synchronized void cancel() {
			this.canceled = true;
		}

		public synchronized boolean isCanceled() {
			return this.canceled;
		}

	}
}
