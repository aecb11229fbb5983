/*
 * Keeps decoded bitmaps in memory by URL and evicts the least recently used once their total byte
 * count passes an eighth of the heap limit. Null keys and null bitmaps are skipped on both read
 * and write.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of list thumbnails by URL, sized to an eighth of the heap and counted in bytes.
 */
public class ImageLruCache {

    private final LruCache<String, Bitmap> cache;

    public ImageLruCache() {
        // The min keeps the byte budget inside int range, which LruCache needs, even on very large
        // heaps.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String url) {
        return url == null ? null : cache.get(url);
    }

    public void addBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
