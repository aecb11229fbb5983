/*
 * Holds one download's state, shared between Downloader and its listeners: source URL, target
 * path, a STATUS, byte counts and the last error message. create sets only tag, paths and status.
 * size, current and msg start at zero or null, and Downloader writes them as the transfer
 * proceeds.
 */
package com.dc.lib.apkupgrade.utils.download;

public class DownloadItem {

    public String tag;
    public STATUS status;

    public String remote, local;
    public long    size, current;

    public String  msg;

    public enum STATUS {
        REMOTE,
        PENDING,
        DOWNLOADING,
        ERROR,
        LOCAL
    }

    public static DownloadItem create(String tag, String remote, String local, STATUS status) {

        DownloadItem item = new DownloadItem();

        item.tag = tag;
        item.remote = remote;
        item.local = local;

        item.status = status;

        return item;
    }

    @Override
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
