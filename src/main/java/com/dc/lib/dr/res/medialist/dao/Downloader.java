/*
 * Downloads one URL into one file over HTTP with OkHttp, resuming when part of the file is already
 * on disk. Call setup and then start. start enqueues the request and returns at once, and results
 * arrive through the DownloaderListener on OkHttp's callback thread. stop cancels the current
 * call, and isStopped reports whether a call is held.
 */
package com.dc.lib.dr.res.medialist.dao;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.util.TimaUtils;
import com.dc.app.main.sns.dao.network.downloader.StreamCopyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    private static final int CONNECT_TIMEOUT = 60;

    private String url;
    private File file;
    private Call call;
    private DownloaderListener listener;
    private final OkHttpClient client;

    public Downloader() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)// 设置连接超时时间
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)// 设置写的超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)// 设置读取超时时间
                .build();
        Log.d(TAG, "Downloader->Download()");
    }

    public synchronized boolean isStopped() {
        return call == null;
    }

    /**
     * Fields are assigned before the check, so after an IllegalArgumentException the object still
     * holds the incomplete values; start needs a successful setup first.
     */
    public void setup(String url, File file, DownloaderListener l) {
        Log.d(TAG, "Downloader->setup, url:" + url + ", file:" + file);
        this.url = url;
        this.file = file;
        this.listener = l;
        if (TextUtils.isEmpty(url) || file == null || l == null)
            throw new IllegalArgumentException("Download information is not complete.");
    }


    public synchronized boolean start() {
        Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file);
        final Request.Builder builder = new Request.Builder();
        final Request request;
        // An existing file is treated as a partial download: the Range header asks for the bytes
        // from its current length to the end, so a 1000-byte file sends bytes=1000-.
        if (file.exists()) { //判断文件是否存在
            Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file
                    + "Cache file found, try to use cache:"
                    + file.getAbsolutePath() + ", cacheLen:" + file.length());
            request = builder.tag(url).url(url).header("Range", "bytes=" + file.length() + "-").build();
        } else {
            Log.d(TAG, "Downloader->start, url:" + url + ", file:" + file + "Cache not found");
            request = builder.tag(url).url(url).build();
        }
        // 开始下载
        call = client.newCall(request);
        // enqueue runs the request on OkHttp's threads, so start returns true before anything has
        // been downloaded.
        call.enqueue(new Callback() {
            // 请求失败处理
            @Override
            public void onFailure(Call call, IOException exception) {
                // On a network failure onError comes before onStop, and onStart is never called.
                exception.printStackTrace();
                Log.d(TAG, "Downloader->onFailure,exception:" + exception.getMessage());
                listener.onError("下载错误：" + exception.getMessage());
                listener.onStop();
            }
            // 请求成功处理
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FileOutputStream fos = null;
                InputStream is = null;
                // onStart fires for every response, including 404 and the other error codes.
                listener.onStart();
                try {
                    long cacheLen;
                    int code = response.code();
                    Log.d(TAG, "Downloader->onResponse, code:" + code);
                    // 200 means the whole file is sent, so the file is overwritten from zero. 206
                    // means only the rest is sent, so the bytes are appended and progress starts
                    // from the existing length.
                    if (code == 200) {
                        cacheLen = 0;
                        fos = new FileOutputStream(file, false);
                    } else if (code == 206) {
                        cacheLen = file.length();// 已缓存长度，单位byte
                        fos = new FileOutputStream(file, true);
                    } else if (code == 404) {
                        listener.onError("下载错误：文件不存在");
                        return;
                    } else {
                        listener.onError("设备返回错误：" + code);
                        return;
                    }
                    final long finalCacheLen = cacheLen;
                    // The total adds the bytes already on disk. With 1000 cached bytes and a 206
                    // body of 500, the total is 1500, and after 200 copied bytes onProgress
                    // reports 1200 of 1500.
                    final long total = response.body().contentLength() + cacheLen;
                    is = response.body().byteStream();
                    Log.d(TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);
                    StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                        @Override
                        public void onBytesCopied(long bytes) {
                            listener.onProgress(finalCacheLen + bytes, total);
                        }
                    });
                    listener.onSuccess(url, file);
                } catch (IOException e) {
                    e.printStackTrace();
                    // IOException messages are turned into user text; a message containing No
                    // space is reported as full storage.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        listener.onError("下载错误，未知错误");
                    } else if (e.getMessage().contains("No space")) {
                        listener.onError("下载错误：存储空间已满");
                    } else {
                        listener.onError("下载错误：" + e.getMessage() + ", URL:" + url);
                    }
                    Log.d(TAG, "Downloader->IOException,exception:" + e.getMessage());
                } finally {
                    // 关闭Io流
                    TimaUtils.closeIO(fos);
                    TimaUtils.closeIO(is);
                    // onStop is reached on every response path: success, a caught IOException, 404
                    // or any other status.
                    listener.onStop();
                    Log.d(TAG, "Downloader->finally---------------Done!");
                }
            }
        });
        return true;
    }

    /**
     * Canceling and clearing call makes isStopped return true at once. isStopped is also true
     * before the first start, and a repeated stop only clears the field again.
     */
    public synchronized void stop() {
        if (call != null && !call.isCanceled()) call.cancel();
        call = null;
    }

    public interface DownloaderListener {
        void onError(String error);

        void onProgress(long current, long total);

        void onStart();

        void onStop();

        void onSuccess(String url, File file);
    }
}
