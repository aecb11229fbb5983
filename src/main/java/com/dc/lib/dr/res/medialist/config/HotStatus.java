/*
 * Holds process-wide static state that one screen sets and another reads: the list and position
 * being handed over, the local, delete and GIF flags, three point lists and a single item. Every
 * accessor is synchronized on the class, so each single read or write is atomic, but a read
 * followed by a write is not. The getters return the stored references themselves, so changing a
 * returned list changes the shared one.
 */
package com.dc.lib.dr.res.medialist.config;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.map.Poi;

import java.util.HashMap;
import java.util.List;

public class HotStatus {

    private static boolean keepCache;
    private static List<MediaItem> items;
    private static int pos;
    private static boolean local;
    private static boolean delete;
    private static boolean video2Gif;
    private static List<Poi> poisStart;
    private static List<Poi> poisStop;
    private static List<Poi> poisLand;
    private static MediaItem swapItem;

    /**
     * Per-tag loaded marks; a tag is either absent or mapped to true, since markLoaded only ever
     * stores true.
     */
    private static HashMap<String, Boolean> loadedPages = new HashMap<>();

    public static synchronized List<MediaItem> getItems() {
        return items;
    }

    public static synchronized List<Poi> getPoisLand() {
        return poisLand;
    }

    public static synchronized List<Poi> getPoisStart() {
        return poisStart;
    }

    public static synchronized List<Poi> getPoisStop() {
        return poisStop;
    }

    public static synchronized int getPos() {
        return pos;
    }

    public static synchronized MediaItem getSwapItem() {
        return swapItem;
    }

    public static synchronized boolean hasDelete() {
        return delete;
    }

    public static synchronized boolean isKeepCache() {
        return keepCache;
    }

    /**
     * An unknown tag returns false instead of unboxing a null.
     */
    public static synchronized boolean isLoaded(String tag) {
        Boolean b = loadedPages.get(tag);
        return b == null ? false : b;
    }

    public static synchronized boolean isLocal() {
        return local;
    }

    public static synchronized boolean isVideo2Gif() {
        return video2Gif;
    }

    public static synchronized void markLoaded(String tag) {
        loadedPages.put(tag, true);
    }

    public static synchronized void setDelete(boolean delete) {
        HotStatus.delete = delete;
    }

    public static synchronized void setKeepCache(boolean keepCache) {
        HotStatus.keepCache = keepCache;
    }

    public static synchronized void setLocal(boolean local) {
        HotStatus.local = local;
    }

    public static synchronized void setPois(List<Poi> poisStart, List<Poi> poisStop) {
        HotStatus.poisStart = poisStart;
        HotStatus.poisStop = poisStop;
    }

    public static synchronized void setPoisLand(List<Poi> poisLand) {
        HotStatus.poisLand = poisLand;
    }

    /**
     * Writes the list, the position and the local flag in one locked step so the three change
     * together; setLocal can still change the flag alone afterwards.
     */
    public static synchronized void setSwapData(List<MediaItem> swapItems, int swapPos, boolean swapLocal) {
        HotStatus.items = swapItems;
        HotStatus.pos = swapPos;
        HotStatus.local = swapLocal;
    }

    public static synchronized void setSwapItem(MediaItem item) {
        HotStatus.swapItem = item;
    }

    public static synchronized void setVideo2Gif(boolean video2Gif) {
        HotStatus.video2Gif = video2Gif;
    }

    public static synchronized void unmarkLoaded(String tag) {
        loadedPages.remove(tag);
    }

    /**
     * Clears every tag, so isLoaded returns false for all of them until they are marked again.
     */
    public static synchronized void unmarkLoadedAll() {
        loadedPages.clear();
    }
}
