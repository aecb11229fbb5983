/*
 * Mutable record of one download task: a tag, the remote address, the local target path, byte
 * counters and a status from the nested enum. Downloader and DownloaderManager update it in place
 * as the task moves between states.
 */
package com.dc.app.main.sns.dao.network.downloader;

public class DownloadItem {
    public String tag;//任务唯一标识
    public STATUS status;//任务状态
    public String remote;//远程文件地址
    public String local;//保存到本地的地址
    public long size;//文件大小
    public long current;//已经下载的大小
    public String msg;//提示消息

    /**
     * Sets only tag, remote, local and status, so size and current start at 0 and msg at null
     * until a download reports progress or failure.
     */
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

    public enum STATUS {
        REMOTE,//远程状态,文件还没有下载
        PENDING,//等待下载状态
        DOWNLOADING,//正在下载
        ERROR,//下载失败
        LOCAL,//本地文件已经存在
    }
}
