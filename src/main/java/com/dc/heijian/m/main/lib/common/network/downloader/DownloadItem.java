/*
 * Holds the state of one download: a tag used for lookup, remote and local locations, byte counts,
 * a message and a status that DownloaderManager sets to PENDING on add, DOWNLOADING on start and
 * REMOTE on removal.
 */
package com.dc.heijian.m.main.lib.common.network.downloader;

public class DownloadItem {
    public enum STATUS {
        REMOTE, PENDING,  DOWNLOADING, ERROR, LOCAL;
    }
    public String tag;
    public STATUS status;
    public String remote;
    public String local;
    public long size;
    public long current;
    public String msg;

    /**
     * Leaves size, current and msg at 0, 0 and null, and the status given here is replaced by
     * PENDING once the item is passed to DownloaderManager.add.
     */
    public static DownloadItem create(String tag, String remote, String local, STATUS status) {
        DownloadItem item = new DownloadItem();
        item.tag = tag;
        item.remote = remote;
        item.local = local;
        item.status = status;
        return item;
    }

    public String toString() {
        return "DownloadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remote + '\'' +
                ", local='" + local + '\'' +
                ", size=" + size +
                ", current=" + current +
                ", msg='" + msg + '\'' +
                '}';
    }
}
