/*
 * A builder object: with() creates one per request, load() and the setters fill it, and into() or
 * get() uses it. A cache file holds one frame per combination of URL, size and time, and a
 * non-empty file counts as a hit. Frames are cut by running ffmpeg synchronously on a two-thread
 * pool. ffmpeg writes a temporary file that is renamed into place only on success. Results are
 * posted to the main thread, where a view tag check drops those that are no longer wanted.
 */
package com.dc.lib.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.lib.dr.res.utils.TimaUtil;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one frame of a video (a local path or an http URL) as a JPEG file kept in the app's cache,
 * and shows it in an ImageView through Glide. The frame time and size come from size/time or from
 * the URL's "w", "h" and "time" (ms) query values, e.g. "/a.mp4?w=1920&h=1080&time=5000"; without
 * them the first frame at its own size is taken. The frame is cut by FFMpegKit.
 */
public class Flide {

    public interface Listener {
        /**
         * Called on the UI thread with the cached frame's path.
         */
        void onSuccess(String url, boolean fromCache);
    }

    /**
     * Every Flide instance shares this pool, so at most two frames are cut at once and further
     * requests wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Results come back to the UI thread, because ImageViews and Glide must be touched there.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private String source;
    /**
     * The URL as given, query included. It keys the cache and tags the view, while source is what
     * ffmpeg opens.
     */
    private String key;
    /**
     * -1 keeps the video's own size along that side; any value above 0 is a size in pixels.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Offset into the video; 0 takes the first frame.
     */
    private long timeMs;
    private int placeHolder;
    private int error;
    private Listener listener;

    private Flide(Context context) {
        // Keeps the application context so the request does not hold the screen. A fragment that
        // is not attached gives a null context, which falls back to ContextForever.
        this.context = context != null ? context.getApplicationContext() : ContextForever.get();
    }

    public static Flide with(Activity activity) {
        return new Flide(activity);
    }

    public static Flide with(Fragment fragment) {
        return new Flide(fragment.getContext());
    }

    public Flide load(String url) {
        key = url;
        source = url;
        // A null url leaves source null, so get() never runs ffmpeg for it. Requiring q > 0 also
        // excludes a URL that starts with '?'.
        int q = url == null ? -1 : url.lastIndexOf('?');
        if (q > 0) {
            // Parses the query alone behind an "x:/?" prefix so that Uri can split it into names
            // and values, such as "w=1920&h=1080&time=5000".
            Uri uri = Uri.parse("x:/?" + url.substring(q + 1));
            // Only a query made of these values belongs to Flide; any other stays part of the URL.
            if (uri.getQueryParameterNames().size() > 0
                    && (uri.getQueryParameterNames().contains("time") || uri.getQueryParameterNames().contains("w"))) {
                source = url.substring(0, q);
                // A missing or non-numeric w or h keeps the current size, and a missing time
                // becomes 0. For "/a.mp4?w=1920&h=1080&time=5000" this leaves source "/a.mp4" at
                // 1920 x 1080 and 5000 ms.
                width = parseInt(uri.getQueryParameter("w"), width);
                height = parseInt(uri.getQueryParameter("h"), height);
                timeMs = parseInt(uri.getQueryParameter("time"), 0);
            }
        }
        return this;
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Called after load(), this overrides the URL's w and h. Called before it, a URL that carries
     * them wins.
     */
    public Flide size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Flide time(long timeMs) {
        this.timeMs = timeMs;
        return this;
    }

    public Flide placeHolder(int resId) {
        this.placeHolder = resId;
        return this;
    }

    public Flide error(int resId) {
        this.error = resId;
        return this;
    }

    public Flide listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    private File cacheFile() {
        // Every value that changes the picture is in the id, for example
        // "/a.mp4?w=1920&h=1080&time=5000|1920x1080@5000". The id then goes through TimaUtil.md5
        // to form the file name.
        String id = key + "|" + width + "x" + height + "@" + timeMs;
        return new File(new File(context.getCacheDir(), "flide"), TimaUtil.md5(id) + ".jpg");
    }

    /**
     * The cached frame's path, or null when it has not been cut yet.
     */
    public String buildAndCheckCache() {
        File f = cacheFile();
        // length() is 0 for a missing file, so both a missing file and an empty one count as not
        // cached.
        return f.length() > 0 ? f.getAbsolutePath() : null;
    }

    /**
     * Blocks until the frame is cut; null when ffmpeg cannot read the video.
     */
    public String get() {
        String cached = buildAndCheckCache();
        // Without a source there is nothing to cut, so the cache check is the only answer.
        if (cached != null || source == null) {
            return cached;
        }
        File out = cacheFile();
        out.getParentFile().mkdirs();
        // ffmpeg writes to a name per thread, so a half-written file never appears under the cache
        // name.
        File tmp = new File(out.getParentFile(), out.getName() + "." + Thread.currentThread().getId() + ".jpg");
        // -1 keeps the aspect ratio for the missing side; for example, w=640 alone gives
        // "scale=640:-1". With neither side set, ffmpeg's "null" filter passes the frame
        // unchanged.
        String scale = width > 0 || height > 0 ? "scale=" + (width > 0 ? width : -1) + ":" + (height > 0 ? height : -1) : "null";
        // -ss before -i seeks in the input; 5000 ms becomes "5.000", and Locale.ENGLISH keeps the
        // decimal point a dot. -y overwrites a leftover temporary file, and only errors are
        // logged.
        int rc = FFMpegKit.run(new String[]{"-y", "-loglevel", "error",
                "-ss", String.format(Locale.ENGLISH, "%.3f", timeMs / 1000.0), "-i", source,
                "-frames:v", "1", "-vf", scale, tmp.getAbsolutePath()}, new StringBuilder(), null);
        // The frame counts as cut only when ffmpeg exited with 0, wrote some bytes and the rename
        // into the cache name succeeded.
        if (rc == 0 && tmp.length() > 0 && tmp.renameTo(out)) {
            return out.getAbsolutePath();
        }
        // Removes any partial output, so failed attempts leave no files behind.
        tmp.delete();
        return null;
    }

    /**
     * Shows the placeholder, then the frame (or the error picture) once it is cut. A view that
     * has been given another URL meanwhile is left alone.
     */
    public void into(final ImageView view) {
        if (placeHolder != 0) {
            view.setImageResource(placeHolder);
        }
        // The tag records which URL this view now waits for; a later into() on a reused view
        // replaces it.
        view.setTag(R.id.preview_tag, key);
        // A cache hit is shown at once on the calling thread, with fromCache set to true.
        final String cached = buildAndCheckCache();
        if (cached != null) {
            show(view, cached, true);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = get();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view whose tag now names another URL has been reused, so this older
                        // frame is dropped. A request with a null key never shows anything.
                        if (key != null && key.equals(view.getTag(R.id.preview_tag))) {
                            show(view, path, false);
                        }
                    }
                });
            }
        });
    }

    private void show(ImageView view, String path, boolean fromCache) {
        // A null path means the cut failed; the error picture replaces the placeholder only when
        // one was set.
        if (path == null) {
            if (error != 0) {
                view.setImageResource(error);
            }
            return;
        }
        try {
            Glide.with(view).load(path).into(view);
        } catch (IllegalArgumentException e) {
            // the screen is gone
            return;
        }
        // The listener runs only after Glide has been asked to load the frame, never for a failed
        // cut.
        if (listener != null) {
            listener.onSuccess(path, fromCache);
        }
    }
}
