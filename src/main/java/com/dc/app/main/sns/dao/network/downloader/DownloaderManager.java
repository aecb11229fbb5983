/*
 * Queues downloads and runs at most maxDownloading of them at once from a dedicated worker thread.
 * add() wraps each item in a Downloader that reports to this manager, and marks the item PENDING.
 * The run() loop starts pending entries in list order while fewer than the limit are DOWNLOADING,
 * and otherwise waits on the list. Each Downloader callback is forwarded to OnDownloadItemListener
 * as an item update, and onStop removes the finished downloader and wakes the loop. The
 * downloaders list serves as the lock and wait object for the worker, the network callbacks and
 * outside callers.
 */
package com.dc.app.main.sns.dao.network.downloader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {
    private static final String sourceFileName = "DownloadManager.java";
    /**
     * Holds only waiting or active tasks; entries leave through onStop, or all at once in stop().
     */
    private final List<Downloader> downloaders = new ArrayList<>();
    private int maxDownloading = 1;
    private OnDownloadItemListener listener;
    private boolean running;
    private Thread thread;
    /**
     * One timestamp is shared by all downloaders, so progress updates are throttled across the
     * manager as a whole.
     */
    private long lastProgressTime = 0;

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }

    /**
     * 获取当前正在下载的任务数
     */
    private int countDownloading() {
        // Counts under the list lock so that callbacks cannot change the list in the middle of
        // iteration.
        int count = 0;
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (DownloadItem.STATUS.DOWNLOADING == downloader.item.status)
                    count++;
            }
        }
        return count;
    }

    /**
     * Returns the first downloader whose item tag matches; tag must be non-null.
     */
    private Downloader findDownloader(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (tag.equals(downloader.item.tag))
                    return downloader;

            }
        }
        return null;
    }

    /**
     * 获取下一个待下载任务
     */
    private Downloader nextPending() {
        // Returns the earliest-added PENDING entry, so pending tasks start in insertion order.
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (downloader.item.status == DownloadItem.STATUS.PENDING) {
                    return downloader;
                }
            }
        }
        return null;
    }

    /**
     * 创建一个最大同时下载为 @maxDownloading 的下载任务管理类
     *
     * @param maxDownloading 最大同时下载数，若小于等于0，则按1处理
     */
    public static DownloaderManager create(int maxDownloading) {
        // Example: create(0) or create(-3) gives a limit of 1, while create(3) allows three
        // concurrent downloads.
        return new DownloaderManager(maxDownloading > 0 ? maxDownloading : 1);
    }

    /**
     * 尝试下载下一个任务
     */
    private Downloader startNext() {
        // Called from the run() loop, which is the only path here that moves entries from PENDING
        // to DOWNLOADING.
        int current = countDownloading();
        if (current >= maxDownloading) {
            Log.d(sourceFileName, "Max Downloading reached, tray again latter, current size:" + current);
            return null;
        }

        Downloader item = nextPending();
        if (item != null) {
            // Marked DOWNLOADING before start() so that the next countDownloading() counts it,
            // even though the HTTP request runs asynchronously.
            item.item.status = DownloadItem.STATUS.DOWNLOADING;
            if (listener != null) {
                listener.onItemUpdate(item.item);
            }

            item.start();
            return item;
        }

        return null;
    }

    public void add(DownloadItem item) {
        if (item == null) return;
        // Status is forced to PENDING whatever the item held before. An item whose tag already
        // exists is added as a separate entry, and findItem and remove only ever see the earlier
        // one.
        item.status = DownloadItem.STATUS.PENDING;
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);
        if (listener != null) {
            listener.onItemUpdate(item);
        }
        synchronized (downloaders) {
            downloaders.add(downloader);
            // Wakes the worker if it is waiting so it can consider the new entry.
            downloaders.notifyAll();
        }
    }

    public DownloadItem findItem(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (tag.equals(downloader.item.tag))
                    return downloader.item;
            }
        }
        return null;
    }

    public OnDownloadItemListener getListener() {
        return this.listener;
    }

    @Override
    public void onError(Downloader item) {
        if (listener != null) {
            listener.onItemUpdate(item.item);
        }
    }

    @Override
    public void onProgress(Downloader downloader) {
        if (listener != null) {
            long now = System.currentTimeMillis();
            // Example: with the last update at t=0, a progress call at t=300 ms is dropped, and
            // one at t=600 ms is sent and becomes the new reference.
            if (now - lastProgressTime > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressTime = now;
            }
        }
    }


    @Override
    public void onStart(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onStop(Downloader downloader) {
        Log.d(sourceFileName, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:" + downloader);
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
        synchronized (downloaders) {
            // Removing the entry frees a slot, and notifyAll lets the worker start the next
            // pending task.
            downloaders.remove(downloader);
            downloaders.notifyAll();
        }
    }

    @Override
    public void onSuccess(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
            listener.onItemDownloaded(downloader.item);
        }
    }

    public void remove(DownloadItem item) {
        if (item == null || item.tag == null) return;
        // An active downloader is stopped, which reports onStop and removes it. For an unknown
        // tag, only the item's status is reset and listeners are notified.
        Downloader downloader = findDownloader(item.tag);
        if (downloader != null) {
            downloader.stop();
        } else {
            if (item.status != DownloadItem.STATUS.LOCAL)
                item.status = DownloadItem.STATUS.REMOTE;
            if (listener != null)
                listener.onItemUpdate(item);
        }
    }

    @Override
    public void run() {
        // Each pass starts at most one download. When none can start, the loop blocks until the
        // list changes; the condition is checked again under the lock so no notifyAll is missed.
        while (running) {
            Downloader downloader = startNext();
            if (downloader == null) {
                synchronized (downloaders) {
                    try {
                        if (running && (countDownloading() >= maxDownloading || nextPending() == null)) {
                            downloaders.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(sourceFileName, "Item start downloading:" + downloader.item);
            }
        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second call does nothing while a worker thread exists.
        if (thread != null) return;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        // Clearing running and then notifying under the lock wakes a waiting worker so that it
        // leaves the loop; join() waits for it to finish.
        running = false;
        synchronized (downloaders) {
            for (Downloader item : downloaders) {
                if (!item.isStopped())
                    item.stop();
            }
            // Cleared after each active downloader is stopped, so no pending entry can be started
            // afterwards.
            downloaders.clear();
            downloaders.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    /**
     * onItemUpdate fires on every state change, from the caller, worker or network threads;
     * onItemDownloaded follows it only on success.
     */
    public interface OnDownloadItemListener {
        void onItemUpdate(DownloadItem item);

        void onItemDownloaded(DownloadItem item);
    }
}
