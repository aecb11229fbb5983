/*
 * Uploads an UploadItem's local file to Qiniu storage through one UploadManager, built once in the
 * static block and shared by every instance. start() runs the upload in the background and reports
 * through the listener: onStart first, onProgress as bytes go out, then onSuccess or onError, and
 * onStop last once the upload completes. stop() only raises a flag that the SDK polls through the
 * cancellation signal. startSync() blocks, uses no listener and leaves the item unchanged.
 */
package com.dc.app.main.login.net.entity;

import android.util.Log;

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
    public interface UploaderListener {
        void onStart(Uploader uploader);
        void onProgress(Uploader uploader);
        void onSuccess(Uploader uploader);
        void onError(Uploader uploader);
        void onStop(Uploader uploader);
    }

    private static UploadManager uploadManager = null;
    static {
        // Files over 1 MB go up in 256 KB chunks, so a 3 MB file takes 12 chunks. Both timeouts
        // are in seconds.
        // The upload host comes from the config (HOST_QINIU_UP), not from the SDK's own lookup.
        String upHost = TimaConfig.hosts().HOST_QINIU_UP;
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{upHost.substring(upHost.indexOf("//") + 2)}))
                .useHttps(upHost.startsWith("https"))
                .chunkSize   (256 * 1024)                     //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)                   //启用分片上传阀值
                .connectTimeout(60)                           //链接超时
                .responseTimeout(60)                          //服务器响应超时
                .build();

        uploadManager = new UploadManager(config);
    }

    public UploadItem item;
    private UploaderListener listener;
    private String qiniuToken;
    /**
     * Set by stop() and read by the cancellation signal; nothing here resets it, so it stays true
     * after stop().
     */
    private boolean stopped;

    public Uploader(UploadItem item, String qiniuToken) {
        this.item = item;
        this.qiniuToken = qiniuToken;
        this.stopped = false;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public void setUploaderListener(UploaderListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before this call, because onStart is invoked on it directly;
     * item.name becomes the storage key.
     */
    public synchronized void start() {
        listener.onStart(Uploader.this);

        Log.d("MyInfoActivity","item.local, item.name:"+item.local+","+item.name);
        uploadManager.put(
                item.local,
                item.name,
                qiniuToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                        if (responseInfo.isOK()) {
                            // The stored key is read from the server's JSON reply rather than
                            // copied from item.name.
                            item.remote = jsonObject.optString("key");
                            item.status = UploadItem.STATUS.REMOTE;
                            listener.onSuccess(Uploader.this);
                        } else {
                            // Failure and cancellation both put the item back to LOCAL, but only a
                            // real failure fires onError.
                            item.status = UploadItem.STATUS.LOCAL;
                            if (!responseInfo.isCancelled()) {
                                listener.onError(Uploader.this);
                            }
                        }
                        listener.onStop(Uploader.this);
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String s, double v) {
                                item.percent = v;
                                listener.onProgress(Uploader.this);
                            }
                        }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return stopped;
                    }
                })
        );

    }

    /**
     * Blocks until the upload ends, with no progress reports or cancellation; read the outcome
     * from the returned ResponseInfo, since the item is not updated.
     */
    public ResponseInfo startSync() {
        Log.d("MyInfoActivity","item.local, item.name:"+item.local+","+item.name);
        ResponseInfo responseInfo =
                uploadManager.syncPut(
                item.local,
                item.name,
                qiniuToken,
                null
        );
        return responseInfo;
    }

    public synchronized void stop() {
        stopped = true;
    }
}
