/*
 * Static front for a single DownloaderManager. init creates it with a maximum, installs one
 * listener that passes each downloaded or update event on to every registered listener, and starts
 * it. add, addListener, remove, removeListener, start and stop call checkInit and throw
 * RuntimeException until init has run. The listener list is copy-on-write, so listeners can be
 * added or removed while events are being delivered.
 */
package com.dc.app.main.sns.dao.network;

import com.dc.app.main.sns.dao.network.downloader.DownloadItem;
import com.dc.app.main.sns.dao.network.downloader.DownloaderManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaDownloaderKit {

	private static DownloaderManager downloaderManager;
	private static List<DownloaderManager.OnDownloadItemListener> listeners;
	private static List<MediaDownloadItem> downloadItems;

	public static List getListeners() {
		return listeners;
	}

	public static void add(DownloadItem item) {
		checkInit();
		downloaderManager.add(item);
	}

	public static void addListener(DownloaderManager.OnDownloadItemListener listener) {
		checkInit();
		listeners.add(listener);
	}

	private static void checkInit() {
		if (downloaderManager == null) {
			throw new RuntimeException("Call MediaDownloaderKit.init(max) first!");
		}
	}

	/**
	 * Linear scan of the list last passed to updateAlarms; returns null when no list was set or no
	 * tag matches. tag must be non-null.
	 */
	private static MediaDownloadItem findItemByTag(String tag) {
		if (downloadItems != null) {
			for (MediaDownloadItem item : downloadItems) {
				if (tag.equals(item.tag)) {
					return item;
				}
			}
		}
		return null;

	}

	/**
	 * Skips checkInit, so before init this fails on a null downloaderManager instead of with the
	 * RuntimeException.
	 */
	public static DownloadItem findDownloadItem(String url) {
		return downloaderManager.findItem(url);
	}

	/**
	 * Calling init again replaces both the manager and the listener list, which drops listeners
	 * registered earlier.
	 */
	public static void init(int max) {
		downloaderManager = DownloaderManager.create(max);
		listeners = new CopyOnWriteArrayList<>();
		downloaderManager.setListener(new DownloaderManager.OnDownloadItemListener() {
			@Override
			public void onItemDownloaded(DownloadItem item) {
				List<DownloaderManager.OnDownloadItemListener> ls = MediaDownloaderKit.getListeners();
				for (DownloaderManager.OnDownloadItemListener l : ls) {
					l.onItemDownloaded(item);
				}
			}

			@Override
			public void onItemUpdate(DownloadItem item) {
				List<DownloaderManager.OnDownloadItemListener> ls = MediaDownloaderKit.getListeners();
				for (DownloaderManager.OnDownloadItemListener l : ls) {
					l.onItemUpdate(item);
				}
			}
		});
		downloaderManager.start();

	}

	public static void remove(DownloadItem item) {
		checkInit();
		downloaderManager.remove(item);
	}

	public static void removeListener(DownloaderManager.OnDownloadItemListener listener) {
		checkInit();
		listeners.remove(listener);
	}

	public static void start() {
		checkInit();
		downloaderManager.start();
	}

	public static void stop() {
		checkInit();
		downloaderManager.stop();
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes show up in findItemByTag.
	 */
	public static void updateAlarms(List<MediaDownloadItem> items) {
		downloadItems = items;
	}
}
