/*
 * Uploads one UploadItem through a single Qiniu UploadManager that the static block builds once
 * from the configured upload host. start() sends the file asynchronously, writes progress and the
 * final status back into the item and reports each stage to an UploaderListener. stop() only
 * raises a flag that the SDK polls through the cancellation signal, and startSync() sends the same
 * file blocking, without callbacks or status changes.
 */
package com.dc.app.main.sns.dao.network.uploader;

import com.dc.heijian.m.main.kit.TimaConfig;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class Uploader {
	public UploadItem item;

	private boolean stopped;
	private UploaderListener listener;
	private String qiniuToken;

	public interface UploaderListener {

		void onProgress(Uploader item);

		void onStart(Uploader item);

		void onError(Uploader item);

		void onSuccess(Uploader item);

		void onStop(Uploader item);
	}

	public Uploader(UploadItem item, String qiniuToken) {
		this.item = item;
		this.qiniuToken = qiniuToken;
		this.stopped = false;
	}

	public void setUploaderListener(UploaderListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener is called without a null check, so setUploaderListener must come first. The
	 * file at item.local is sent under the key item.name, and on success the key echoed in the
	 * response becomes item.remote.
	 */
	public synchronized void start() {
		listener.onStart(this);
		uploadManager.put(item.local, item.name, qiniuToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					item.remote = response.optString("key");
					item.status = UploadItem.STATUS.REMOTE;
					listener.onSuccess(Uploader.this);
				} else {
					// A failed or cancelled upload falls back to LOCAL, and onError is skipped for
					// a cancel; onStop follows in every outcome so the owner can drop this
					// uploader.
					item.status = UploadItem.STATUS.LOCAL;
					if (!info.isCancelled())
						listener.onError(Uploader.this);
				}

				listener.onStop(Uploader.this);
			}
		}, new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String s, double v) {
				item.percent = v;
				listener.onProgress(Uploader.this);
			}
		}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return Uploader.this.stopped;
			}
		}));
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	public ResponseInfo startSync() {
		return  uploadManager.syncPut(item.local, item.name, qiniuToken , null);
	}

	public synchronized void stop() {
		stopped = true;
	}

	private static UploadManager uploadManager;

	static {
		// Files above 512 KB are sent in 256 KB chunks; for example, a 1 MB file goes up as four
		// chunks.
		// The upload host comes from the config (HOST_QINIU_UP), not from the SDK's own lookup.
		String upHost = TimaConfig.hosts().HOST_QINIU_UP;
		// The scheme is cut off by keeping what follows the first '//', and HTTPS is used only
		// when the configured host string starts with https.
		Configuration configuration = new Configuration.Builder()
				.zone(new FixedZone(new String[]{upHost.substring(upHost.indexOf("//") + 2)}))
				.useHttps(upHost.startsWith("https"))
				.chunkSize(256 * 1024)  //分块上传时，每块的大小
				.putThreshhold(512 * 1024)  // 启用分块上传的阈值
				.connectTimeout(10)
				.responseTimeout(60)
			.build();

		uploadManager = new UploadManager(configuration);

	}
}
