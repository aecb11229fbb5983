package com.dc.lib.apkupgrade.utils.download;

/**
 * Byte copying with progress for the APK download: the app's StreamCopyUtils.
 */
public class StreamCopyUtils extends com.dc.app.main.sns.dao.network.downloader.StreamCopyUtils {
}
