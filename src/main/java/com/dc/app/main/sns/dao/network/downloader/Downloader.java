/*
 * Downloads one DownloadItem over HTTP into a sibling ".tmp" file, then renames that file to the
 * item's local path once the body has been copied. start() skips the request if the target already
 * exists, resumes with a Range header if a partial temp file is present, and otherwise enqueues
 * the call on OkHttp's shared client, so the response is handled on a background thread. Start,
 * progress, success, error and stop are reported through DownloaderListener, which must be set
 * before start() or stop() is called. A non-null call field serves as the running flag, and stop()
 * clears it.
 */
package com.dc.app.main.sns.dao.network.downloader;

import android.util.Log;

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
import okhttp3.ResponseBody;

public class Downloader {
    private static final String sourceFileName = "Downloader.java";
    private static final int connectTimeoutSeconds = 60;
    private static final int writeTimeoutSeconds = 60;
    private static final int readTimeoutSeconds = 60;
    /**
     * A single client serves every instance, so all downloads share one connection pool and the
     * 60-second connect, write and read timeouts.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .build();

    /**
     * Public so the manager can read and set the status; the callback thread also mutates this
     * object during a download.
     */
    public DownloadItem item;
    private String remoteUrl;
    private File localFile;
    private File tempFile;
    private Call call;
    private DownloaderListener listener;

    /**
     * @param item download item, must not be null
     * @throws IllegalArgumentException if item is null
     */
    public Downloader(DownloadItem item) {
        Log.d(sourceFileName, "Downloader->Download, item:" + item);
        if (item == null)
            throw new IllegalArgumentException("Download information is not complete.");

        this.item = item;
        this.remoteUrl = item.remote;
        // Partial data goes to the local path plus ".tmp", and the length of that file decides
        // whether a later start() resumes and from which byte.
        this.tempFile = new File(item.local + ".tmp");
        this.localFile = new File(item.local);

    }

    /**
     * These static accessors read the instance's fields for the anonymous callbacks below.
     */
    private static DownloaderListener getListener(Downloader instance) {
        return instance.listener;
    }

    private static File getTempFile(Downloader instance) {
        return instance.tempFile;
    }

    private static Call getCall(Downloader instance) {
        return instance.call;
    }

    private static File getLocalFile(Downloader instance) {
        return instance.localFile;
    }

    /**
     * @return is download stopped
     */
    public synchronized boolean isStopped() {
        // True before start(), after stop(), and when start() returned early because the file
        // existed, since call is assigned only on the request path.
        return call == null;
    }

    /**
     * Must be set before start() or stop(), because both call listener methods without a null
     * check.
     */
    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /**
     * start download
     */
    public synchronized void start() {
        Log.d(sourceFileName, "Downloader->start, item:" + item);
        // If the target file already exists, the task ends at once: onSuccess and then onStop are
        // reported with no network request, and call stays null.
        if (localFile.exists()) {
            Log.d(sourceFileName, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        }

        Request request;
        if (tempFile.exists()) {
            Log.d(sourceFileName, "Downloader->start, url:" + remoteUrl + ", cache:" + tempFile + "Cache file found, try to use cache:" + tempFile.getAbsolutePath() + ", cacheLen:" + tempFile.length());
            request = new Request.Builder().tag(remoteUrl).url(remoteUrl)
                    .addHeader("Referer", "*.downloads.example")
                    .addHeader("Range", "bytes=" + tempFile.length() + "-") //断点续传要用到的，指示下载的区间
                    .build();
        } else {
            Log.d(sourceFileName, "Downloader->start, url:" + remoteUrl + ", cache:" + tempFile + "Cache not found");
            request = new Request.Builder().tag(remoteUrl).url(remoteUrl)
                    .addHeader("Referer", "*.downloads.example")
                    .build();
        }
        // Assigned before enqueue, so isStopped() turns false and the progress check on call
        // passes once bytes arrive.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d(sourceFileName, "Downloader->onFailure,exception:" + e.getMessage());
                item.status = DownloadItem.STATUS.ERROR;
                item.msg = "Download file failed(Connecting):" + e.getMessage();
                listener.onError(Downloader.this);
                listener.onStop(Downloader.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs for any HTTP status, so DOWNLOADING and onStart are reported before
                // the response code is checked.
                item.status = DownloadItem.STATUS.DOWNLOADING;
                listener.onStart(Downloader.this);
                InputStream is = null;
                FileOutputStream fos = null;
                long cacheLen = 0;
                try {
                    int code = response.code();
                    Log.d(sourceFileName, "Downloader->onResponse, code:" + code);
                    // 200 means the server sent the whole file, so the temp file is overwritten
                    // and counting starts at 0. 206 means a partial body, so bytes are appended
                    // after the cached length.
                    if (code == 200) {
                        cacheLen = 0;
                        fos = new FileOutputStream(getTempFile(Downloader.this), false);
                    } else if (code == 206) {
                        cacheLen = getTempFile(Downloader.this).length();
                        fos = new FileOutputStream(getTempFile(Downloader.this), true);
                    } else {
                        item.msg = "Server response:" + code;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    ResponseBody body = response.body();
                    // Only the top-level media type is checked, and a missing Content-Type gives
                    // an empty string that the test below rejects. Example: "video/mp4" passes as
                    // "video", while "text/html" fails.
                    String mediaType = body.contentType() != null ? body.contentType().type() : "";
                    if (!mediaType.equalsIgnoreCase("video") && !mediaType.equalsIgnoreCase("image") && !mediaType.equalsIgnoreCase("application")) {
                        item.msg = "Unknown media file type:" + mediaType;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }

                    final long cacheLength = cacheLen;
                    // Example: 1500 cached bytes plus a 3500-byte partial body give a total of
                    // 5000.
                    final long total = body.contentLength() + cacheLength;
                    is = body.byteStream();
                    Log.d(sourceFileName, "Downloader->contentLength, cacheLen:" + cacheLength + ", total:" + total);
                    // Blocks this callback thread until the body is fully copied or an IOException
                    // is thrown, as happens when stop() cancels the call.
                    StreamCopyUtils.copy(is, fos, new StreamCopyUtils.Listener() {
                        double lastPercent = 0;

                        @Override
                        public void onBytesCopied(long len) {
                            Log.d(sourceFileName, "Downloader->onBytesCopied, cacheLen:" + cacheLength + ", len:" + len + ", total:" + total);
                            // len is the running count of bytes written in this session, so adding
                            // cacheLength gives the position in the whole file.
                            item.current = cacheLength + len;
                            item.size = total;
                            // After stop() clears call, the counters still update, but the status
                            // and progress reports are left alone.
                            if (getCall(Downloader.this) != null && !getCall(Downloader.this).isCanceled()) {
                                item.status = DownloadItem.STATUS.DOWNLOADING;
                                double cent = item.current * 100.0f / total;
                                // Progress is reported only once it has grown by more than one
                                // percent since the last report. Example: with a total of 5000,
                                // the next report needs current to be more than 50 bytes past the
                                // last reported point.
                                if (cent - lastPercent > 1.0d) {
                                    listener.onProgress(Downloader.this);
                                    lastPercent = cent;
                                }
                            }
                        }
                    });

                    // The rename happens only after the full copy; if it fails, the downloaded
                    // bytes remain in the .tmp file.
                    if (getTempFile(Downloader.this).renameTo(getLocalFile(Downloader.this))) {
                        item.status = DownloadItem.STATUS.LOCAL;
                        listener.onSuccess(Downloader.this);
                    } else {
                        item.msg = "Rename Cache Error!";
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A cancel from stop() shows up here as an IOException. Because stop() already
                    // cleared call and reset the status, only a log line is written and no error
                    // is reported.
                    if (isStopped()) {
                        Log.d(sourceFileName, "Downloader->IOException,exception: User canceled!");
                    } else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        Log.d(sourceFileName, "Downloader->IOException,exception:" + e.getMessage());
                    }
                } finally {
                    Closeables.close(fos);
                    Closeables.close(is);
                    // onStop is reported on every exit from onResponse, whether it ends in
                    // success, error or cancel.
                    listener.onStop(Downloader.this);
                    Log.d(sourceFileName, "Downloader->finally---------------Done!");
                }
            }
        });
    }

    /**
     * stop downloading
     */
    public synchronized void stop() {
        // Cancelling makes the blocked copy in onResponse fail with an IOException. A finished
        // item keeps LOCAL, and any other status goes back to REMOTE.
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
        this.call = null;
        if (item.status != DownloadItem.STATUS.LOCAL)
            item.status = DownloadItem.STATUS.REMOTE;

        listener.onStop(this);
    }


    /**
     * Each callback receives the Downloader itself, and its state is read through the public item
     * field.
     */
    public interface DownloaderListener {
        void onStart(Downloader item);

        void onSuccess(Downloader item);

        void onError(Downloader item);

        void onProgress(Downloader item);

        void onStop(Downloader item);
    }


}
