/*
 * Lets a caller mark a job as canceled and, if a Downloader was attached, stop its request at the
 * same time.
 */
package com.dc.lib.dr.res.medialist.dao;

public class Cancelable {

    private Downloader downloader;
    public boolean canceled = false;

    public void cancel() {
        this.canceled = true;
        // 停止下载
        if (downloader != null) downloader.stop();
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
