/*
 * Downloads a topic's media file from its URL into a shared cache directory, with only one
 * transfer at a time. download prepares the directory and a .nomedia marker, stops any running
 * Downloader, registers the new one and relays its callbacks to a DownloadListener. The local path
 * comes from the URL's file name alone, and isLocalFileExist reuses that mapping to find finished
 * files.
 */
package com.dc.app.main.sns.dao.cache;

import android.text.TextUtils;

import com.dc.app.main.sns.dao.network.downloader.DownloadItem;
import com.dc.app.main.sns.dao.network.downloader.Downloader;
import com.dc.heijian.m.main.kit.FileUtil;
import com.dc.heijian.m.main.lib.common.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class TopicDownloadManager {
    public static String SNS_CACHE_PATH = Config.ROOTDIR + "sns/caches/";
    /**
     * A .nomedia file in the sns folder keeps Android's media scanner from indexing the cached
     * media.
     */
    private static String NOMEDIA_PATH = Config.ROOTDIR + "sns/" + ".nomedia";

    private final List<Downloader> downloaders = new ArrayList<>();

    private static TopicDownloadManager instance;

    private TopicDownloadManager() {

    }

    /**
     * Keeps the URL's last path segment and appends .mp4 only when the URL has no extension. A URL
     * ending in /clip gives clip.mp4, while one ending in /pic.jpg stays pic.jpg.
     */
    private String buildFileName(String remoteUrl) {
        String filename = FilenameUtils.getName(remoteUrl);
        String extension = FilenameUtils.getExtension(remoteUrl);

        extension = TextUtils.isEmpty(extension) ? ".mp4" : "";

        return filename + extension;
    }

    public static TopicDownloadManager getInstance() {
        if (instance == null) {
            instance = new TopicDownloadManager();
        }

        return instance;
    }


    // 下载主题相关文件
    public void download(String remote, final DownloadListener d) {
        boolean isCacheReady = FileUtil.createOrExistsDir(new File(SNS_CACHE_PATH));
        FileUtil.createOrExistsFile(new File(NOMEDIA_PATH));
        // If the cache folder is not ready, the listener gets onError and then onStop, and no
        // download starts.
        if (!isCacheReady) {
            // 下载目录失败
            d.onError("Cache Folder not ready");
            d.onStop();

            return;
        }
        DownloadItem current = new DownloadItem();
        current.remote = remote;
        current.local = getLocalFromRemoteUrl(remote);
        current.tag = remote;

        final Downloader downloader = new Downloader(current);

        // 停止已经在下载的内容
        for (Downloader d2 : downloaders) {
            d2.stop();
        }
        // Stopping and clearing before the add leaves at most one downloader in the list, so a new
        // download cancels the previous one.
        downloaders.clear();

        synchronized (downloaders) {
            downloaders.add(downloader);
            downloaders.notifyAll();
        }


        // Progress passes the total size and then the current count; success passes the local
        // path; error passes the item's message. onStart is not forwarded.
        downloader.setDownloaderListener(new Downloader.DownloaderListener() {
            @Override
            public void onStart(Downloader downloader) {
            }

            @Override
            public void onProgress(Downloader downloader) {
                d.onProgress(downloader.item.size, downloader.item.current);
            }

            @Override
            public void onStop(Downloader downloader) {
                d.onStop();
            }

            @Override
            public void onSuccess(Downloader downloader) {
                d.onSuccess(downloader.item.local);
            }

            @Override
            public void onError(Downloader downloader) {
                d.onError(downloader.item.msg);
            }
        });

        downloader.start();
    }

    public void stop() {
        for (Downloader d : downloaders) {
            d.stop();
        }

        downloaders.clear();

    }

    public String getLocalFromRemoteUrl(String remote) {
        String local = buildFileName(remote);
        return SNS_CACHE_PATH + local;
    }

    public boolean isLocalFileExist(String remote) {
        String local = getLocalFromRemoteUrl(remote);
        return FileUtil.isFileExists(local);
    }

    public interface DownloadListener {
        void onSuccess(String filePath);

        void onError(String error);

        void onProgress(long total, long current);

        void onStop();
    }
}
