/*
 * Downloads one DownloadItem over HTTP with OkHttp, resumes from a partial file and reports
 * through a DownloaderListener. start returns at once if the target exists; otherwise it enqueues
 * a request, with a Range header when a .tmp cache exists. The async callback writes the body into
 * the cache, updates item's progress, renames the cache to the target and fires onStart,
 * onProgress, onSuccess or onError, then onStop. The listener has to be set before start, because
 * every callback calls it without a null check.
 */
package com.dc.lib.apkupgrade.utils.download;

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
    private static final String TAG = "Downloader.java";

    /**
     * Set by start and cleared only by stop, so a null value is what isStopped and the progress
     * callback read as a stop.
     */
    private Call myCall;

    private String url;
    private File   cache;
    private File   file;

    public  DownloadItem     item;

    private DownloaderListener listener;


    private static final int CONNECT_TIMEOUT = 60;
    private static final int  WRITE_TIMEOUT = 60;
    private static final int READ_TIMEOUT = 60;

    /**
     * One static client is shared by every Downloader, so all downloads use the same connection
     * pool and dispatcher, each with 60-second timeouts.
     */
    private static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT , TimeUnit.SECONDS)
                        .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        httpClient = builder.build();

    }

    public Downloader(DownloadItem item) {

        Log.d(TAG, "Downloader->Download, item:" + item);

        if(null == item){
            throw new IllegalArgumentException("Download information is not complete.");
        }

        this.item = item;
        this.url = item.remote;
        // Partial data goes to local plus ".tmp" and becomes local only after a full copy, e.g.
        // "a.apk" downloads into "a.apk.tmp"; an existing local file therefore counts as finished.
        this.cache = new File(item.local + ".tmp");
        this.file = new File(item.local);
    }


    public synchronized boolean isStopped() {
        return myCall == null;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }


    public synchronized void start() {

        Log.d(TAG, "Downloader->start, item:" + item);

        /// deal with the finished file
        if (file.exists()) {
            // An existing target is reported as done without a size or md5 check; onSuccess and
            // onStop run on the caller's thread here.
            Log.d(TAG, "Downloader->start, item already exists:" + item);
            item.status = DownloadItem.STATUS.LOCAL;
            listener.onSuccess(this);
            listener.onStop(this);
            return;
        }


        Request request;

        if (cache.exists()) {
            // With a cache present, the Range header asks for the bytes after it, e.g. a 1000-byte
            // cache sends "bytes=1000-".
            Log.d(TAG, "Downloader->start, url:" + url + ", cache:" + cache + "Cache file found, try to use cache:" + cache.getAbsolutePath() + ", cacheLen:" + cache.length());
            request = new Request.Builder().tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .addHeader("Range", "bytes=" + cache.length() + "-")
            .build();
        }
        else {
            Log.d(TAG, "Downloader->start, url:" + url + ", cache:" + cache + "Cache not found");
            request = new Request.Builder().tag(url)
                    .url(url)
                    .addHeader("Referer", "*.vendor.example")
                    .build();
        }

        (myCall = httpClient.newCall(request)).enqueue(new Callback() {

            // enqueue runs these callbacks on an OkHttp dispatcher thread, so listeners are called
            // off the thread that called start.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Downloader->onFailure,exception:" + e.getMessage());
                // On a connection failure the cache is kept, so a later start can resume from it.
                item.status = DownloadItem.STATUS.ERROR;
                item.msg = "Download file failed(Connecting):" + e.getMessage();
                listener.onError(Downloader.this);
                listener.onStop(Downloader.this);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    item.status = DownloadItem.STATUS.DOWNLOADING;
                    listener.onStart(Downloader.this);
                    int code = response.code();
                    Log.d(TAG, "Downloader->onResponse, code:" + code);

                    final long cacheLen;
                    // 200 means the whole file was sent, so the cache is overwritten and counting
                    // starts at 0. 206 means the Range was honoured, so bytes are appended after
                    // the existing cache length.
                    if (code == 200) {
                        cacheLen = 0;
                        output = new FileOutputStream(cache, false);
                    } else if (code == 206) {
                        cacheLen = cache.length();
                        output = new FileOutputStream(cache, true);
                    } else {
                        // Any other code is an error; the return still runs the finally block, so
                        // onStop fires there.
                        item.msg = "Server response:" + code;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        return;
                    }


                    ResponseBody body = response.body();
                    String type = body.contentType() != null ? body.contentType().type() : "";
                    // Only the top-level media type is checked: video, image or application
                    // passes, while types such as text are rejected.
                    if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("image") || type.equalsIgnoreCase("application")) {

                        // For a 206, contentLength is only the remaining bytes, so cacheLen is
                        // added, e.g. 4000 cached plus 6000 sent gives 10000. OkHttp reports an
                        // unknown length as -1.
                        final long total = body.contentLength() + cacheLen;
                        input = body.byteStream();

                        Log.d(TAG, "Downloader->contentLength, cacheLen:" + cacheLen + ", total:" + total);

                        StreamCopyUtils.copy(input, output, new StreamCopyUtils.Listener() {

                            public double last = 0;
                            @Override
                            public void onBytesCopied(long len) {

                                Log.d(TAG, "Downloader->onBytesCopied, cacheLen:" + cacheLen + ", len:" + len + ", total:" + total);

                                // Progress is saved even after a stop, so item still shows how far
                                // the transfer got.
                                item.current = cacheLen + len;
                                item.size = total;

                                if (myCall == null || myCall.isCanceled()) {
                                    return;
                                }

                                item.status = DownloadItem.STATUS.DOWNLOADING;

                                // Percent of total, e.g. 2500 of 10000 bytes gives 25.
                                double current = (float) (item.current * 100f / total);

                                // we allow only one percent step here
                                if (current - last > 1) {
                                    // onProgress fires only when the percent has risen by more
                                    // than one point since the last report, e.g. after 25 the next
                                    // report comes above 26.
                                    listener.onProgress(Downloader.this);
                                    last = current;
                                }

                            }

                        });

                        // The target appears only after the whole body is copied; if renameTo
                        // fails, ERROR is reported and the cache file stays.
                        if (cache.renameTo(file)) {
                            item.status = DownloadItem.STATUS.LOCAL;
                            listener.onSuccess(Downloader.this);
                        }
                        else {
                            item.msg = "Rename Cache Error!";
                            item.status = DownloadItem.STATUS.ERROR;
                            listener.onError(Downloader.this);
                        }
                    }
                    else {
                        item.msg = "Unknown media file type:" + type;
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // stop() cancels the call, which makes the read throw, and it clears myCall
                    // under the same lock isStopped waits on, so a user stop is only logged and
                    // only real failures reach onError.
                    if (isStopped()) {
                        Log.d(TAG, "Downloader->IOException,exception: User canceled!");
                    }
                    else {
                        item.msg = e.getMessage();
                        item.status = DownloadItem.STATUS.ERROR;
                        listener.onError(Downloader.this);
                        Log.d(TAG, "Downloader->IOException,exception:" + e.getMessage());
                    }

                } finally {
                    // Streams are closed and onStop fires on every path through onResponse,
                    // successful or not.
                    Closeables.close(output);
                    Closeables.close(input);

                    listener.onStop(Downloader.this);
                    Log.d(TAG, "Downloader->finally---------------Done!");
                }
            }
        });

    }


    public synchronized void stop() {
        // Synchronized with start and isStopped, so cancelling and clearing myCall happen under
        // one lock.
        if (myCall != null && !myCall.isCanceled()) {
            myCall.cancel();
        }
        myCall = null;

        // A finished item keeps LOCAL; any other status, including ERROR or DOWNLOADING, goes back
        // to REMOTE.
        if(item.status != DownloadItem.STATUS.LOCAL)
            item.status = DownloadItem.STATUS.REMOTE;

        listener.onStop(this);
    }

    /**
     * onStop follows every outcome of start and is also sent by stop; onStart comes only once a
     * response has arrived.
     */
    public interface DownloaderListener {
        void onStart(Downloader downloader);

        void onSuccess(Downloader downloader);

        void onProgress(Downloader downloader);

        void onError(Downloader downloader);

        void onStop(Downloader downloader);
    }
}
