/*
 * Fetches creative images through a shared disk cache and opens click targets. loadImage runs
 * fetch on the library's executor and posts the bitmap back to the view. fetch derives the cache
 * key from the URL, reads the cached bytes, or downloads them through an Editor and then reads
 * them back. Every failure ends as a null bitmap and a warning. open builds a VIEW intent for the
 * creative's click URL.
 */
package com.xyz.newad.hudong.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.storage.disk.cache.DiskCache;
import com.xyz.newad.hudong.storage.disk.cache.Editor;
import com.xyz.newad.hudong.thread.ThreadPool;
import com.xyz.newad.hudong.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The widgets' creatives: an image (icon or picture) is downloaded once into the disk cache
 * (cacheDir/ad_creatives, 10 MB, keyed by the URL's MD5) and shown from there; a click opens the
 * creative's clickUrl, in its packageName when that is set.
 */
public final class Creatives {
    /**
     * Opened once and shared by every fetch; access goes through the synchronized cache method.
     */
    private static DiskCache cache;

    private Creatives() {
    }

    static synchronized DiskCache cache(Context context) throws IOException {
        if (cache == null) {
            // The size limit is 10 × 1024 × 1024 = 10485760 bytes; later calls reuse this cache
            // even when given another context.
            cache = DiskCache.open(new File(context.getCacheDir(), "ad_creatives"), 1, 1, 10L * 1024 * 1024);
        }
        return cache;
    }

    public static void loadImage(final ImageView view, final String url) {
        // A null or empty URL leaves the view as it is, so a missing icon or image starts no task.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Only the application context goes to the background task, so the task keeps no activity
        // through it.
        final Context context = view.getContext().getApplicationContext();
        ThreadPool.init();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(context, url);
                if (bitmap != null) {
                    // The bitmap is posted to the view so that it is set on the view's thread; a
                    // null result leaves the view unchanged.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    static Bitmap fetch(Context context, String url) {
        try {
            // The key is the MD5 of the URL's UTF-8 bytes as lowercase hex; %032x pads leading
            // zeros, so a digest that starts with zero bytes still gives all 32 characters.
            String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
            DiskCache disk = cache(context);
            InputStream[] cached = disk.get(key);
            if (cached == null) {
                // If the cache gives no editor, the download is skipped and null is returned.
                Editor editor = disk.edit(key);
                if (editor == null) {
                    return null;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // The image is stored as value 0 of the entry.
                try (InputStream in = conn.getInputStream(); OutputStream out = editor.newOutputStream(0)) {
                    byte[] b = new byte[8192];
                    int n;
                    // The loop ends when read returns -1 at the end of the stream.
                    while ((n = in.read(b)) > 0) {
                        out.write(b, 0, n);
                    }
                } catch (IOException e) {
                    // A failed download aborts the edit, so no partial image is kept under the
                    // key; the finally block still disconnects.
                    editor.abort();
                    return null;
                } finally {
                    conn.disconnect();
                }
                editor.commit();
                // The image is read back from the cache after commit, so the cached copy and a
                // fresh download are decoded the same way.
                cached = disk.get(key);
                if (cached == null) {
                    return null;
                }
            }
            try (InputStream in = cached[0]) {
                // decodeStream returns null when the bytes are not an image it can decode.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure, including hashing, opening the cache or closing the stream, is logged
            // and gives null.
            DebugLog.warn();
            return null;
        }
    }

    /** Opens the click target of the creative, else of the bean's first creative. */
    public static void open(Activity activity, AdBean bean, AdCreative creative) {
        if (creative == null && bean != null && bean.getCreatives() != null && !bean.getCreatives().isEmpty()) {
            creative = bean.getCreatives().get(0);
        }
        // Without an activity, a creative or a click URL, nothing is opened.
        if (activity == null || creative == null || AdBean.isEmpty(creative.getClickUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(creative.getClickUrl()));
        if (!AdBean.isEmpty(creative.getPackageName())) {
            // With a package set, only that app can handle the intent; if it cannot,
            // ActivityNotFoundException is caught and logged.
            intent.setPackage(creative.getPackageName());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.warn();
        }
    }
}
