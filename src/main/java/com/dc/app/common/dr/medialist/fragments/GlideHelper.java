/*
 * Loads thumbnails into ImageViews off the main thread using a shared static executor, then posts
 * the results back through a Handler the caller supplies. init must run before any add method does
 * work, because each of them logs and returns while the executor is null; clean shuts the executor
 * down, and requests are then dropped until init is called again. Each ImageRequest stamps its
 * view with its URL under preview_tag, and worker tasks check that tag before and after loading,
 * so a view since tagged with another URL is left alone. addGlide tries Glide's cache, then the
 * LRU cache, then doAddGlide. doAddGlide downloads the image, falling back to an uppercase .JPG
 * item URL or a first video frame, and keeps loadingCount raised while its task is pending.
 * addFlide uses Flide's cache check first and its blocking get after that.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.ffmpeg.Flide;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GlideHelper {
    private static final String TAG = "GlideHelper";
    /**
     * Null until init and again after clean; every add method checks it before doing anything.
     */
    private static ExecutorService executor;
    private static final byte[] lock = new byte[0];
    /**
     * Number of doAddGlide tasks queued or running. It is guarded by the GlideHelper.class
     * monitor, which the static synchronized methods also hold.
     */
    private static int loadingCount;
    /**
     * Replaced on each init. It holds video first frames keyed by imageUrl and is consulted after
     * a Glide cache miss.
     */
    private static ImageLruCache imageCache;

    /**
     * Returns null until init has run.
     */
    public static ImageLruCache getImageCache() {
        return imageCache;
    }

    /**
     * Building the ImageRequest resets and retags the view at once, before the load is queued.
     */
    public static synchronized void addFlide(final MediaListFragment hostFragment, final ImageView targetView, final String imageUrl, final Handler handler) {
        ImageRequest request = new ImageRequest(hostFragment, targetView, imageUrl);
        addFlide(request, handler);
    }

    public static synchronized void addGlide(final MediaListFragment hostFragment, final ImageView targetView, final String imageUrl, MediaItem item, final Handler handler) {
        ImageRequest request = new ImageRequest(hostFragment, targetView, imageUrl, item);
        addGlide(request, handler);
    }

    /**
     * True only when the view's preview_tag equals url exactly.
     */
    public static boolean isPreviewCurrent(ImageView imageView, String url) {
        return matchesPreviewTag(imageView, url);
    }

    public static void updateLoadingCount(boolean increment) {
        adjustLoadingCount(increment);
    }

    /**
     * Constructing one has side effects on the view: it shows default_pic and tags the view with
     * the URL. Any earlier pending request for the same view then sees a different tag and skips
     * its update.
     */
    public static class ImageRequest {
        public MediaItem item;
        public MediaListFragment hostFragment;
        public ImageView targetView;
        public String imageUrl;

        /**
         * This constructor leaves item null; doAddGlide reads request.item in its log calls, so
         * its requests come from the four-argument constructor.
         */
        public ImageRequest(MediaListFragment hostFragment, ImageView targetView, String imageUrl) {
            this.hostFragment = hostFragment;
            targetView.setImageResource(com.dc.app.common.dr.R.mipmap.default_pic);
            targetView.setTag(com.dc.app.common.dr.R.id.preview_tag, imageUrl);
            this.targetView = targetView;
            this.imageUrl = imageUrl;
        }

        public ImageRequest(MediaListFragment hostFragment, ImageView targetView, String imageUrl, MediaItem item) {
            this.hostFragment = hostFragment;
            targetView.setImageResource(com.dc.app.common.dr.R.mipmap.default_pic);
            targetView.setTag(com.dc.app.common.dr.R.id.preview_tag, imageUrl);
            this.targetView = targetView;
            this.imageUrl = imageUrl;
            this.item = item;
        }
    }

    /**
     * shutdownNow drops queued tasks and interrupts running ones. loadingCount is set back to zero
     * only by the next init.
     */
    public static synchronized void clean() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }

    /**
     * Same monitor as the static synchronized methods, so submit-side increments and worker-side
     * decrements never interleave.
     */
    private static void adjustLoadingCount(boolean increase) {
        synchronized (GlideHelper.class) {
            if (increase)
                loadingCount++;
            else
                loadingCount--;
        }
    }

    private static void resetLoadingCount() {
        synchronized (GlideHelper.class) {
            loadingCount = 0;
        }
    }

    /**
     * Logs only when the tag is missing or not a String; a tag holding a different URL returns
     * false silently.
     */
    private static boolean matchesPreviewTag(ImageView imageView, String url) {
        Object tag = imageView.getTag(com.dc.app.common.dr.R.id.preview_tag);
        if (tag != null && tag instanceof String) {
            return url.equals(tag);
        }
        Log.d(TAG, "Data out of data:" + url);
        return false;
    }

    /**
     * A value of 1 gives a single-thread executor, and any other value a fixed pool of that size.
     * Executors.newFixedThreadPool rejects values of zero or below with IllegalArgumentException.
     */
    public static synchronized void init(int numThreads) {
        if (numThreads == 1) {
            executor = Executors.newSingleThreadExecutor();
        } else {
            executor = Executors.newFixedThreadPool(numThreads);
        }
        imageCache = new ImageLruCache();
        resetLoadingCount();
    }

    /**
     * True while at least one doAddGlide task is queued or running.
     */
    public static boolean isGlideLoading() {
        return loadingCount > 0;
    }

    public static synchronized void addFlide(final ImageRequest request, final Handler handler) {
        if (executor == null) {
            Log.d(TAG, "exector is gone");
            return;
        }

        String cacheUri = Flide.with(request.hostFragment)
                .load(request.imageUrl).buildAndCheckCache();

        // A non-null result from the cache check goes straight to Glide on the calling thread,
        // with no worker task.
        if (cacheUri != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(request.hostFragment)
                    .load(cacheUri)
                    .error(com.dc.app.common.dr.R.mipmap.default_pic_failed);

            requestBuilder.into(request.targetView);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Cheap checks (tag, attached, visible) run before the blocking get, so stale or
                // hidden requests cost no I/O.
                if (!isPreviewCurrent(request.targetView, request.imageUrl)) {
                    return;
                }

                if (request.hostFragment.isAdded() == false) {
                    Log.d(TAG, "Fragmet is gone");
                    return;
                }


                if (request.hostFragment.isVisiable() == false) {
                    Log.d(TAG, "Fragmet is hide");
                    return;
                }
                // Blocks this worker thread until Flide returns a file URI or null.
                final String fileUri = Flide.with(request.hostFragment)
                        .load(request.imageUrl).get();


                // Checked again because the view may have been given another URL while get was
                // blocking.
                if (isPreviewCurrent(request.targetView, request.imageUrl)) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                                // The fragment can detach between post and run, so attachment is
                                // checked on the handler's thread as well.
                                if (request.hostFragment.isAdded()) {
                                    if (fileUri != null) {
                                        RequestBuilder<Drawable> requestBuilder = Glide.with(request.hostFragment)
                                                .load(fileUri)
                                                .error(com.dc.app.common.dr.R.mipmap.default_pic_failed);

                                        requestBuilder.into(request.targetView);

                                    } else {
                                        // A null URI shows the failed image instead of leaving the
                                        // placeholder.
                                        request.targetView.setImageResource(com.dc.app.common.dr.R.mipmap.default_pic_failed);
                                    }
                                }
                        }
                    });
                }
            }
        });
    }

    /**
     * Every loadData call reports failure immediately with "Cache only!", so this fetcher never
     * delivers data.
     */
    public static class MyDataFetcher implements DataFetcher<InputStream> {

        @Override
        public void loadData(@NonNull @NotNull Priority priority, @NonNull @NotNull DataCallback<? super InputStream> callback) {
            callback.onLoadFailed(new Exception("Cache only!"));
        }

        @Override
        public void cleanup() {

        }

        @Override
        public void cancel() {

        }

        @NonNull
        @NotNull
        @Override
        public Class<InputStream> getDataClass() {
            return null;
        }

        @NonNull
        @NotNull
        @Override
        public DataSource getDataSource() {
            return null;
        }
    }


    /**
     * The first stage uses onlyRetrieveFromCache, so Glide fetches nothing new. On a miss,
     * onLoadFailed tries the LRU cache and only then queues doAddGlide. The executor check still
     * matters here: after clean, not even the cache lookup is made.
     */
    public static synchronized void addGlide(final ImageRequest request, final Handler handler) {
        if (executor == null) {
            Log.d(TAG, "exector is gone");
            return;
        }

            Glide.with(request.hostFragment)
                    .asBitmap()
                    .load(request.imageUrl)
                    .onlyRetrieveFromCache(true)
                    .placeholder(com.dc.app.common.dr.R.mipmap.default_pic)
                    .into(new ImageViewTarget<Bitmap>(request.targetView) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Log.d(TAG, "onLoadFailed:");
                            // Finds video first frames that an earlier doAddGlide stored under the
                            // same imageUrl.
                            Bitmap cachedBitmap = getImageCache().getBitmap(request.imageUrl);
                            if (cachedBitmap != null) {
                                Log.d(TAG, "onLoadFrom lruCache :" + request.imageUrl);
                                request.targetView.setImageBitmap(cachedBitmap);
                            } else {
                                // Runs from Glide's callback; doAddGlide is static synchronized,
                                // so this call may wait for the class monitor.
                                doAddGlide(request, handler);
                            }
                        }

                        @Override
                        public void setResource(@Nullable Bitmap resource) {
                            Log.d(TAG, "setResource");
                            request.targetView.setImageBitmap(resource);
                        }
                    });

    }

    /**
     * The count is raised before the task is submitted, so isGlideLoading turns true as soon as
     * work is queued. Each early return in the task, and its normal end, lowers the count exactly
     * once.
     */
    public static synchronized void doAddGlide(final ImageRequest request, final Handler handler) {
        if (executor == null) {
            Log.d(TAG, "exector is gone");
            return;
        }

        adjustLoadingCount(true);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "downloading  00 ..." + request.item.posForThumbLoading);
                if (!isPreviewCurrent(request.targetView, request.imageUrl)) {
                    updateLoadingCount(false);
                    return;
                }

                if (request.hostFragment.isAdded() == false) {
                        Log.d(TAG, "Fragmet is gone");
                    updateLoadingCount(false);

                    return;
                }

                if (request.hostFragment.isVisiable() == false) {
                        Log.d(TAG, "Fragmet is hide");
                    updateLoadingCount(false);
                    return;
                }

                Log.d(TAG, "downloading  01 ..." + request.item.posForThumbLoading);

                // Skips items whose list position, posForThumbLoading, is no longer showing in the
                // host fragment.
                if (!request.hostFragment.itemShowing(request.item.posForThumbLoading)) {
                    Log.d(TAG, "downloading  02 ..." + request.item.posForThumbLoading);
                    updateLoadingCount(false);
                    return;
                }
                Log.d(TAG, "downloading  03 ..." + request.item.posForThumbLoading);
                Log.d(TAG, "downloading  04 ..." + request.item.posForThumbLoading);
                Bitmap futureBitmap = null;
                try {
                    // Blocks for up to 30 seconds at original size; DiskCacheStrategy.DATA keeps
                    // the source data on disk. A timeout or load failure throws, and the fallbacks
                    // below handle it.
                    futureBitmap = Glide.with(request.hostFragment)
                            .asBitmap()
                            .load(request.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get(30, TimeUnit.SECONDS);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallbacks run only when item.url is non-empty. The endsWith check is
                    // case-sensitive, so "a.JPG" retries with item.url while "a.jpg" goes to frame
                    // extraction.
                    if (request.item != null && !TextUtils.isEmpty(request.item.url))
                        if (request.item.url.endsWith(".JPG")) {
                            try {
                                futureBitmap = Glide.with(request.hostFragment)
                                        .asBitmap()
                                        .load(request.item.url)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .get(30, TimeUnit.SECONDS);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if (DrHelper.get() != null && !DrHelper.get().oliN201VeryVerySlow()) {
                            // Extract the first video frame, skipped on very slow devices
                            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                                try {
                                    mmr.setDataSource(request.item.url);
                                    mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM);
                                    mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ARTIST);

                                    // Grabs the frame closest to time 0. Only this branch stores
                                    // its bitmap in imageCache, so a later addGlide finds it in
                                    // onLoadFailed without extracting again.
                                    futureBitmap = mmr.getFrameAtTime(0,
                                            FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                                    if (futureBitmap != null) {
                                        getImageCache().addBitmap(request.imageUrl, futureBitmap);
                                    }
                                } catch (IllegalArgumentException e2) {
                                    e2.printStackTrace();
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                } finally {
                                    // Runs whether extraction succeeded or threw.
                                    mmr.release();
                                }

                        }

                }



                Log.d(TAG, "downloading  05 ..." + request.item.posForThumbLoading + "  " + isPreviewCurrent(request.targetView, request.imageUrl));

                // If the view now carries another URL, the bitmap is dropped, but the count is
                // still lowered below.
                if (isPreviewCurrent(request.targetView, request.imageUrl)) {

                    // Copied into an effectively final local so the posted Runnable can capture
                    // it.
                    Bitmap finalFutureBitmap = futureBitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A null bitmap means every path failed, so the view shows
                            // default_pic_failed.
                            if (request.hostFragment.isAdded()) {
                                if (finalFutureBitmap != null) {
                                    Log.d(TAG, "downloading  06 ..." + request.item.posForThumbLoading);
                                    request.targetView.setImageBitmap(finalFutureBitmap);
                                } else {
                                    request.targetView.setImageResource(com.dc.app.common.dr.R.mipmap.default_pic_failed);
                                }
                            }
                        }
                    });
                }
                // Throttle loading on very slow devices
                if (DrHelper.get() != null) {
                    // The sleep happens before the count drops, so isGlideLoading stays true
                    // through it. With a single-thread executor, ten queued thumbnails spend at
                    // least 5 seconds in sleeps alone.
                    if (DrHelper.get().oliN201VeryVerySlow()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateLoadingCount(false);
            }
        });
    }

}
