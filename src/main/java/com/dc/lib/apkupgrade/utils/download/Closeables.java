package com.dc.lib.apkupgrade.utils.download;

/**
 * Null-safe closing for the APK download: the app's Closeables.
 */
public class Closeables extends com.dc.app.main.sns.dao.network.downloader.Closeables {
}
