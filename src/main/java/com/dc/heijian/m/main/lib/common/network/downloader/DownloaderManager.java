/*
 * Queues download items and starts them from one background thread, keeping at most maxDownloading
 * items in DOWNLOADING. add wraps an item in a Downloader, marks it PENDING and wakes the loop,
 * while run starts the first pending downloader whenever a slot is free and otherwise waits.
 * Downloader callbacks pass item changes on to a single listener, and onStop drops the downloader
 * from the list and wakes the loop so the freed slot can be filled. The downloaders list is both
 * the lock and the wait/notify monitor. start launches the loop, and stop halts every downloader,
 * clears the list and joins the thread.
 */
package com.dc.heijian.m.main.lib.common.network.downloader;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener  {
  private static final String TAG = "DownloadManager.java";
    private int maxDownloading = 1;
    private boolean running;
    private Thread thread;
    private final List<Downloader> downloaders = new ArrayList<Downloader>();
    private OnDownloadItemListener listener;
    /**
     * The last time a progress update was forwarded, shared by all downloaders, so throttling
     * applies to the manager as a whole rather than to each item.
     */
    private long lastProgressTime = 0;

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }

    /**
     * Called from run while it already holds the downloaders lock, which works because Java
     * monitors are reentrant.
     */
    private int countDownloading() {
        int size = 0;
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (DownloadItem.STATUS.DOWNLOADING == downloader.item.status) {
                    size = size + 1;
                }
            }
        }
        return size;
    }

    /**
     * Returns the first downloader whose tag matches; a null tag throws NullPointerException.
     */
    private Downloader findDownloader(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (tag.equals(downloader.item.tag)) {
                    return downloader;
                }
            }
        }
        return null;
    }


    /**
     * Scans in insertion order, so pending items start first-in, first-out.
     */
    private Downloader nextPending() {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (downloader.item.status == DownloadItem.STATUS.PENDING) {
                    return downloader;
                }
            }
            return null;
        }
    }

    /**
     * Clamps the limit to at least one, so create(0) or create(-3) allows a single concurrent
     * download.
     */
    public static DownloaderManager create(int i) {
        if (i <= 0) {
            i = 1;
        }
        return new DownloaderManager(i);
    }

    /**
     * With a limit of 2 and one item downloading, this starts the next pending item; with two
     * downloading it returns null. The status becomes DOWNLOADING before start, so the next
     * countDownloading already counts this item.
     */
    private Downloader startNext() {
        int downloadingSize = countDownloading();
        if (downloadingSize >= maxDownloading) {
            Log.d(TAG, "Max Downloading reached, tray again latter, current size:" + downloadingSize);
            return null;
        }

        Downloader downloader = nextPending();
        if (downloader != null) {
            DownloadItem item = downloader.item;
            item.status = DownloadItem.STATUS.DOWNLOADING;
            if (this.listener != null) {
                this.listener.onItemUpdate(item);
            }

            downloader.start();
            return downloader;
        }

        return null;
    }

    public void add(DownloadItem item) {
        if (item == null) {
            return;
        }

        // Any incoming status is overwritten, so an item given as LOCAL is still queued.
        item.status = DownloadItem.STATUS.PENDING;
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);
        if (listener != null) {
            listener.onItemUpdate(item);
        }

        synchronized (downloaders) {
            downloaders.add(downloader);
            // Wakes run if it is waiting for pending work.
            downloaders.notifyAll();
        }

    }

    public DownloadItem findItem(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (tag.equals(downloader.item.tag)) {
                    return downloader.item;
                }
            }
        }
        return null;
    }

    public OnDownloadItemListener getListener() {
        return listener;
    }

    @Override
    public void onError(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onProgress(Downloader downloader) {
        if (listener != null) {
            long now = System.currentTimeMillis();
            long distance = now - lastProgressTime;
            // If updates are forwarded at 1000 ms, a call at 1300 ms is dropped and one at 1600 ms
            // goes through; the first call always passes because lastProgressTime starts at 0.
            if (distance > 500) {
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
        Log.d(TAG, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:" + downloader);
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }

        synchronized (downloaders) {
            // Removing the downloader lowers countDownloading, and notifyAll lets the loop fill
            // the slot.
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
        if ((item == null) || (item.tag == null)) {
            return;
        }
        Downloader downloader = this.findDownloader(item.tag);
        // A queued or running item is handed to its downloader's stop, and no listener update is
        // sent here.
        if (downloader != null) {
            downloader.stop();
            return;
        }

        if (item.status != DownloadItem.STATUS.LOCAL) {
            item.status = DownloadItem.STATUS.REMOTE;
        }
        if (this.listener != null) {
            this.listener.onItemUpdate(item);
        }
    }

    @Override
    public void run() {
        while (running) {
            Downloader downloader = startNext();
            if (downloader != null) {
                Log.d(TAG, "Item start downloading:" + downloader.item);
                continue;
            }

            synchronized (downloaders) {
                try {
                    // Checked again under the lock because add or onStop may have changed the list
                    // since startNext returned; without this, a notify sent in between would be
                    // missed and the loop could sleep while work is waiting.
                    if (running && (countDownloading() >= maxDownloading || nextPending() == null)) {
                        downloaders.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second call does nothing while the thread exists, and because stop resets thread to
        // null, the manager can be restarted.
        if (this.thread != null) {
            return;
        }

        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        // Cleared before notifyAll so that the woken loop sees false and exits, letting join
        // return.
        running = false;

        synchronized (downloaders) {
            Iterator<Downloader> iterator = downloaders.iterator();
            while (iterator.hasNext()) {
                Downloader downloader =  iterator.next();
                if (!downloader.isStopped()) {
                    downloader.stop();
                }
            }
            downloaders.clear();
            downloaders.notifyAll();
        }

        if (this.thread != null) {
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }

    /**
     * onItemUpdate is called on every status change the manager reports, and onItemDownloaded only
     * from onSuccess.
     */
    public static interface OnDownloadItemListener {
        void onItemDownloaded(DownloadItem item);
        void onItemUpdate(DownloadItem item);
    }
}
