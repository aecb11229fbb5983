/*
 * Keeps the single media configuration: storage paths under a per-code root folder and two tab
 * layouts, one filled in by a subclass and a fixed one for downloaded files. A subclass instance
 * is passed to init, which stores it, sets the paths, lets onCreateTabs fill a new tab set and
 * creates the folders. getInstance returns null until init runs and again after release.
 * updateConfig switches which layout getMediaTabs returns.
 */
package com.dc.lib.dr.res.medialist.config;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.config.Config;
import com.dc.lib.dr.res.DRApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaConfig {

    private static MediaConfig instance;

    public MediaTabs mediaTabs;
    public MediaTabs localMediaTabs;
    public boolean localListMode;

    public String cachePath;
    public String photoPath;
    public String videoPath;
    public String filePath;

    public MediaConfig() {
        mediaTabs = new MediaTabs();
        buildLocalTabs();
    }

    public boolean localFileNameWithCameraId() {
        return false;
    }

    /**
     * Builds the local layout: a video tab of type 0 and a photo tab of type 1, each with one
     * local sub-tab whose only action is delete.
     */
    private void buildLocalTabs() {
        localMediaTabs = new MediaTabs();

        List<MediaTab> tabs = new ArrayList<>();
        localMediaTabs.setTabs(tabs);

        List<SubMediaTab> subVideo = new ArrayList<>();
        tabs.add(MediaTab.create("视频", 0, subVideo));
        subVideo.add(SubMediaTab.create("已下载视频", 0, true, new MediaAction(MediaAction.DELETE), true));

        List<SubMediaTab> subPhoto = new ArrayList<>();
        tabs.add(MediaTab.create("照片", 1, subPhoto));
        subPhoto.add(SubMediaTab.create("已下载照片", 0, false, new MediaAction(MediaAction.DELETE), true));
    }

    private static MediaConfig buildConfig(MediaConfig config) {
        config.setFilePath(getRootPath());
        return config;
    }

    public static MediaConfig getInstance() {
        return instance;
    }

    public static String getRootPath() {
        return Config.ROOTDIR + "dr/" + DRApplication.code() + "/";
    }

    /**
     * Order matters: the paths must be set before the checks and makeDirs read them. The fresh tab
     * set replaces the one made in the constructor before onCreateTabs fills it. A folder that
     * cannot be created is only logged.
     */
    public static MediaConfig init(MediaConfig config) {
        instance = buildConfig(config);
        MediaTabs tabs = new MediaTabs();
        instance.mediaTabs = tabs;
        instance.onCreateTabs(tabs);
        if (TextUtils.isEmpty(instance.filePath) ||
                TextUtils.isEmpty(instance.cachePath)) {
            throw new RuntimeException("call setPath to config path information");
        }
        if (!makeDirs(instance.filePath, instance.cachePath, instance.videoPath,
                instance.photoPath)) {
            Log.e("MediaConfig", "MediaConfig->init: Create folders error!");
        }
        return instance;
    }

    /**
     * Tries every path even after a failure, and returns false if any folder neither exists nor
     * could be created.
     */
    private static boolean makeDirs(String... paths) {
        boolean result = true;
        for (String path : paths) {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) result = false;
        }
        return result;
    }

    public static void release() {
        instance = null;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public MediaTabs getMediaTabs() {
        return localListMode ? localMediaTabs : mediaTabs;
    }

    public abstract int getPhotoTabIdx();

    public String getPhotoPath() {
        return photoPath;
    }

    public abstract int getVideoTabIdx();

    public String getVideoPath() {
        return videoPath;
    }

    public abstract void onCreateTabs(MediaTabs tabs);

    /**
     * The derived folders are appended directly, so filePath must end with a separator; a root of
     * /a/dr/x/ puts the cache at /a/dr/x/cache/.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.cachePath = filePath + "cache/";
        this.videoPath = filePath + "videos/";
        this.photoPath = filePath + "photos/";
    }

    public void updateConfig(boolean isLocal) {
        localListMode = isLocal;
    }
}
