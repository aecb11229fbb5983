/*
 * Holds one media download: its address, name, local path, tag and a status that goes from normal
 * through waiting and downloading to downloaded.
 */
package com.dc.app.main.sns.dao.network;

import com.dc.app.main.sns.dao.network.downloader.DownloadItem;

public class MediaDownloadItem {

	/**
	 * Consecutive offsets from I_STATUS_NORMAL: 0, 1, 2, 3.
	 */
	public static final int I_STATUS_NORMAL = 0;
	public static final int I_STATUS_DOWNLOAD_WAITING = I_STATUS_NORMAL + 1;
	public static final int I_STATUS_DOWNLOADING = I_STATUS_NORMAL + 2;
	public static final int I_STATUS_DOWNLOADED = I_STATUS_NORMAL + 3;

	public int iStatus = I_STATUS_NORMAL;
	public String url;
	public String name;
	public DownloadItem video;
	public String local;
	/**
	 * The value MediaDownloaderKit.findItemByTag compares against.
	 */
	public String tag;
}
