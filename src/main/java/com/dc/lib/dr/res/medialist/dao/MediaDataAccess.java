/*
 * Keeps one shared instance that carries out media file operations, both on the device through
 * DrHelper and on local storage: listing, deleting, locking, unlocking and downloading files, and
 * caching item lists as JSON in SharedPreferences. Each batch method calls onPreAction on the
 * caller's thread, then starts a new thread that walks the items, checks the shared Cancelable
 * before each one and reports onStep. When the walk ends it sends either onActionFailed or
 * onActionSucceed, and then onActionDone. getInstance returns null until init has run. Paged
 * remote loading chains two DrHelper requests, sending the second through retryLoadRemoteFiles and
 * loadRemotePage, and merges their items into one list.
 */
package com.dc.lib.dr.res.medialist.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.config.Config;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体资源访问类，负责媒体资源的基本操作
 */
public class MediaDataAccess {
    /**
     * Base class for batch callbacks, with empty callback methods that subclasses override as
     * needed; the batch methods reach them only through the static notify helpers, which forward
     * to the private dispatch methods.
     */
    public static class FilesActionListener {

        /**
         * When non-null, every callback is posted to this Handler and runs on its looper in
         * posting order; when null, callbacks run on the thread that notifies, which for batch
         * operations is the worker thread (except onPreAction, sent before that thread starts).
         */
        public Handler uiHandler;

        public FilesActionListener(Handler uiHandler) {
            this.uiHandler = uiHandler;
        }

        // 调用onActionDone
        private void dispatchActionDone() {
            // Posting returns at once, so the worker keeps going while the callback waits in the
            // Handler's queue; the direct branch runs the callback before the worker continues.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionDone();
                    }
                });
            } else {
                onActionDone();
            }
        }

        // 调用onActionFailed
        private void dispatchActionFailed(final List<MediaItem> failedItems, final List<MediaItem> totalItems, final String error) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionFailed(failedItems, totalItems, error);
                    }
                });
            } else {
                onActionFailed(failedItems, totalItems, error);
            }
        }

        // 调用onActionSucceed
        private void dispatchActionSucceed(final List<MediaItem> succeedItems) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onActionSucceed(succeedItems);
                    }
                });
            } else {
                onActionSucceed(succeedItems);
            }
        }

        // 调用onPreAction
        private void dispatchPreAction(final List<MediaItem> totalItems, final Cancelable cancelable) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPreAction(totalItems, cancelable);
                    }
                });
            } else {
                onPreAction(totalItems, cancelable);
            }
        }

        // 调用onStep
        private void dispatchStep(final MediaItem currentItem, final List<MediaItem> totalItems) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStep(currentItem, totalItems);
                    }
                });
            } else {
                onStep(currentItem, totalItems);
            }
        }

        // 调用onSubStep
        private void dispatchSubStep(final long soFar, final long total) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSubStep(soFar, total);
                    }
                });
            } else {
                onSubStep(soFar, total);
            }
        }

        /**
         * The listener argument is dereferenced right away, so passing null throws
         * NullPointerException from any of these helpers.
         */
        public static void notifyActionDone(FilesActionListener listener) {
            listener.dispatchActionDone();
        }

        public static void notifyActionFailed(FilesActionListener listener, final List<MediaItem> failedItems, List<MediaItem> totalItems, String error) {
            listener.dispatchActionFailed(failedItems, totalItems, error);
        }

        public static void notifyActionSucceed(FilesActionListener listener, List<MediaItem> succeedItems) {
            listener.dispatchActionSucceed(succeedItems);
        }

        public static void notifyPreAction(FilesActionListener listener, List<MediaItem> totalItems, Cancelable ca) {
            listener.dispatchPreAction(totalItems, ca);
        }

        public static void notifyStep(FilesActionListener listener, MediaItem currentItem, List<MediaItem> totalItems) {
            listener.dispatchStep(currentItem, totalItems);
        }

        public static void notifySubStep(FilesActionListener listener, long soFar, long total) {
            listener.dispatchSubStep(soFar, total);
        }

        /**
         * 完成事件，主要用于解锁ui
         */
        public void onActionDone() {
        }

        /**
         * 文件动作失败，主要用于提示失败信息
         */
        public void onActionFailed(List<MediaItem> failedItems, List<MediaItem> totalItems, String error) {
        }

        /**
         * 文件动作成功，主要用户提示成功信息
         */
        public void onActionSucceed(List<MediaItem> succeedItems) {
        }


        /**
         * 文件动作前，主要用于锁定UI
         */
        public void onPreAction(List<MediaItem> totalItems, Cancelable cancelable) {
        }

        /**
         * 动作每一步进度回调，主要用于更新进度ui
         */
        public void onStep(MediaItem currentItem, List<MediaItem> totalItems) {
        }

        /**
         * 动作的子步进调回，主要用于下载的进度及其他
         */
        public void onSubStep(long soFar, long total) {
        }
    }

    /**
     * Name of the single private preferences file that saveCache, loadCache and cleanCache all
     * read and write.
     */
    private static final String PREFS_NAME = "media_data_cache";
    private static final String TAG = "MediaDataAccess";
    private static final long TIMEOUT_MS = 15000;
    /**
     * Set by init and cleared by release; there is no lazy creation, so getInstance hands back
     * null outside that window.
     */
    private static MediaDataAccess instance;
    private Context context;
    private Gson gson;

    /**
     * The stored Context is later used for SharedPreferences access and for
     * MediaUtils.updateMediaStorage after a download.
     */
    private MediaDataAccess(Context context) {
        this.context = context;
        gson = new GsonBuilder().create();
    }

    /**
     * Second stage of the paged loadRemoteFiles: called from its onActionDone with the items
     * collected so far and whether the first request reported an error.
     */
    public static void retryLoadRemoteFiles(MediaDataAccess dataAccess, List<MediaItem> existItems, boolean hasError, int mediaType, int curPos, int pageSize, LoadFilesActionListener listener) {
        dataAccess.loadRemotePage(existItems, hasError, mediaType, curPos, pageSize, listener);
    }

    public static Context getContext(MediaDataAccess dataAccess) {
        return dataAccess.context;
    }

    /**
     * 将芯片代号（如 GM8X）转换为厂商目录名（如 GRAIN）
     */
    private static String mapChipVendor(String icChip) {
        // A null chip code or any code not listed falls through to "UNKNOWN"; some codes map to
        // themselves, and two codes each lead to "NOVA" and to "AMBA", e.g. "NTFF" gives "NOVA".
        if (icChip != null) {
            switch (icChip) {
                case "AC5X":
                    return "AC5X";
                case "GM8X":
                    return "GRAIN";
                case "HI3X":
                    return "HISI";
                case "AI8X":
                    return "MSTAR";
                case "NT9X":
                case "NTFF":
                    return "NOVA";
                case "ABAX":
                case "ABFF":
                    return "AMBA";
                case "QZV6":
                    return "XiaoJing";
                case "OTUS":
                    return "OTUS";
            }
        }

        return "UNKNOWN";
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(String basePath, File file) {
        // Canonical paths resolve ".." and symbolic links, so a name like "../x" that leaves
        // basePath fails the prefix test; the trailing separator keeps "/a/b" from matching
        // "/a/bc/f", and a file equal to the base itself also fails, since "/a/b" does not start
        // with "/a/b/".
        try {
            String base = new File(basePath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside, so the caller rejects the item.
            return false;
        }
    }

    /**
     * Wraps the caller's listener for one page request and merges its items into existItems;
     * onPreAction is left empty so the caller sees it only once, from the first stage.
     */
    private void loadRemotePage(final List<MediaItem> existItems,
                                final boolean hasError, int mediaType,
                                int curPos, int pageSize,
                                final LoadFilesActionListener listener) {
        LoadFilesActionListener actionListener;
        actionListener = new LoadFilesActionListener(listener.getUiHandler()) {
            @Override
            public void onPreAction() {
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    // existItems already holds the first-stage items, so the caller receives the
                    // first page followed by this page in a single list.
                    existItems.addAll(items);
                }
                listener.onActionSucceed(existItems);
            }

            @Override
            public void onActionFailed(String error) {
                // An end-of-stream error is always reported as failure; any other error fails only
                // when the first stage also failed, and otherwise the first-stage items are
                // delivered as success.
                if (error != null && error.startsWith("unexpected end of stream")) {
                    listener.onActionFailed("unexpected end of stream");
                } else if (hasError) {
                    listener.onActionFailed(error);
                } else {
                    listener.onActionSucceed(existItems);
                }
            }

            @Override
            public void onActionDone() {
                // This is the only place the caller's onActionDone is reached on the
                // non-end-of-stream path of the paged load.
                listener.onActionDone();
            }
        };
        DrHelper.get().loadRemoteFiles(mediaType, 1, curPos, pageSize, actionListener);
    }


    /**
     * 扫描各目录下的文件（忽略 .tmp 文件）
     */
    private void scanLocalFiles(List<MediaItem> files, String... args) {

        // Each argument is a directory; listFiles returns null for a missing path or a
        // non-directory, which the null check skips, and ".tmp" names are left out because
        // downloadFile writes into name.tmp before renaming.
        for (String arg : args) {
            File dir = new File(arg);
            File[] tempFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.endsWith(".tmp");
                }
            });
            if (tempFiles != null) {
                for (File tempFile : tempFiles) {
                    MediaItem item = MediaItem.fromLocal(tempFile);
                    // MediaItem.fromLocal may yield null for a file it does not accept; such files
                    // are skipped.
                    if (item != null) {
                        files.add(item);
                    }
                }
            }
        }
    }

    public static MediaDataAccess getInstance() {
        return instance;
    }

    public static MediaDataAccess init(Context context) {
        // Any earlier instance is dropped and replaced, so holders of the old reference keep using
        // the old Context.
        instance = null;
        instance = new MediaDataAccess(context);
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Removes the key from the shared preferences file; commit writes synchronously on the calling
     * thread, so avoid calling it from the UI thread for heavy use.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void cleanCache(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key).commit();
    }

    /**
     * 清除Item列表的缓存
     */
    public void cleanItemsCache(String key) {
        cleanCache(key);
    }

    /**
     * 删除文件，同步处理
     */
    public int deleteFile(String name, int mediaType) {
        // Result is passed through from DrHelper; the batch loop treats -1 as failure, 1 as
        // success, and any other value as neither.
        return DrHelper.get().deleteFile(name, mediaType);
    }

    /**
     * 删除指定的文件，异步处理
     */
    public Cancelable deleteFiles(final int mediaType, final boolean local, final List<MediaItem> items, final FilesActionListener listener) {
        // Returned to the caller and also handed to onPreAction, so the UI can cancel; setting
        // canceled only stops the loop before the next item.
        final Cancelable ca = new Cancelable();

        // Sent before the thread starts, so with a null uiHandler it runs synchronously inside
        // deleteFiles.
        FilesActionListener.notifyPreAction(listener, items, ca);
        new Thread() {
            @Override
            public void run() {
                int len = items.size();
                List<MediaItem> failedItems = new ArrayList<>();
                List<MediaItem> succeedItems = new ArrayList<>();
                int rs;
                for (int i = 0; i < len; ++i) {
                    MediaItem item = items.get(i);
                    // The check sits after items.get but before onStep, so a canceled item gets no
                    // step callback and lands in neither result list.
                    if (ca.canceled) break;
                    FilesActionListener.notifyStep(listener, item, items);
                    if (local) {
                        // Local items are deleted by the path stored in url, remote ones by
                        // remotePath through DrHelper.
                        rs = deleteLocalFile(item.url);
                    } else {
                        String remotePath = item.remotePath;
                        //novatek 相册项名称有空格时
                        if (DrHelper.get().isNovatek()) {
                            // For Novatek devices, a remotePath containing a space is replaced by
                            // item.url with spaces encoded plus the "?del=1" query, e.g. url "/A
                            // B.mp4" becomes the encoded path followed by "?del=1".
                            if (item.remotePath.contains(" ")) {
                                remotePath = TimaUtil.encodeSpace(item.url);
                                remotePath += "?del=1";
                            }
                        }
                        rs = deleteFile(remotePath, mediaType);
                    }
                    // Only -1 marks failure; a result other than -1 or 1 leaves the item out of
                    // both lists, which still makes the success count fall short.
                    if (rs == -1) {
                        failedItems.add(item);
                    } else if (rs == 1) {
                        succeedItems.add(item);
                    }
                }

                // Success needs every item to return 1 and no cancel; an empty list passes as
                // success with an empty list, and on failure the succeeded items are passed in the
                // totalItems slot with a null error.
                if (ca.canceled || succeedItems.size() != items.size()) {
                    FilesActionListener.notifyActionFailed(listener, failedItems, succeedItems, null);
                } else {
                    FilesActionListener.notifyActionSucceed(listener, succeedItems);
                }
                FilesActionListener.notifyActionDone(listener);
            }
        }.start();
        return ca;
    }

    /**
     * 删除本地指定的文件
     */
    public int deleteLocalFile(String url) {
        // A null url or a file that no longer exists counts as deleted (1); only a failed
        // File.delete gives -1.
        if (url == null)
            return 1;
        File localFile = new File(url);
        if (localFile.exists()) {
            return localFile.delete() ? 1 : -1;
        }
        return 1;
    }


    /**
     * 下载文件.
     *
     * @param video    下载视频文件还是图片文件
     */
    public String downloadFile(final MediaItem item, final Downloader downloader, final FilesActionListener listener, boolean video) {
        // Returns null on success or when the file is already present, otherwise an error message;
        // the batch caller relies on this null convention.
        MediaConfig config = MediaConfig.getInstance();
        if (config == null) {
            return "错误: MediaConfig is gone!";
        }
        // One-element array so the anonymous listener can write the result; the same array is the
        // monitor for the wait and notify below.
        final String result[] = {null};

        String basePath = video ? config.getVideoPath() : config.getPhotoPath();
        String destPath = MediaUtils.buildLocalPath(basePath, item);
        final File dest = new File(destPath);
        File tempFile = null;

        // Both the final path and the temp path basePath + name + ".tmp" must resolve inside
        // basePath, and a null name is rejected before any file work.
        if (item.name == null || !isInsideDir(basePath, dest)
                || !isInsideDir(basePath, new File(basePath + item.name + ".tmp"))) {
            return "未知错误";
        }


        // 目标文件已存在
        if (dest.exists()) {
            // An existing target is reported as success without downloading, so downloadFiles
            // counts it as succeeded.
            return null;
        }

        if (TextUtils.isEmpty(item.url)) {
            return "未知错误";
        }

        tempFile = new File(basePath + item.name + ".tmp");
        // The listener's error field starts generic in onStart, is set by onError, and is cleared
        // only when onSuccess manages the rename, so a stop without a completed rename reports a
        // failure.
        downloader.setup(item.url, tempFile, new Downloader.DownloaderListener() {
            String error;

            @Override
            public void onError(String errorMsg) {
                Log.d(TAG, "MediaDataAccess->downloadFile->onError:" + errorMsg);
                error = errorMsg;
            }

            @Override
            public void onProgress(long soFar, long total) {
                // Progress that arrives after the downloader has stopped is dropped, so the UI
                // does not get updates for a canceled transfer.
                if (!downloader.isStopped()) {
                    FilesActionListener.notifySubStep(listener, soFar, total);
                }
            }

            @Override
            public void onStart() {
                error = "未知错误";
            }

            @Override
            public void onSuccess(String url, File file) {
                // The finished temp file is moved to the destination, and only then is the file
                // registered with media storage; a failed rename leaves the temp file behind.
                if (file.renameTo(dest)) {
                    error = null;
                    MediaUtils.updateMediaStorage(getContext(MediaDataAccess.this), dest);
                } else {
                    error = "缓存文件失败";
                }
            }

            @Override
            public void onStop() {
                // The error is copied before notifying; notifyAll must run while holding the
                // monitor, or Object.notifyAll throws IllegalMonitorStateException.
                result[0] = error;
                synchronized (result) {
                    result.notifyAll();
                }
            }
        });

        // This blocks the calling thread until the Downloader calls onStop. Call downloadFile only
        // from a worker thread, as downloadFiles does. If interrupted, it returns whatever result
        // holds at that moment. The download starts under the lock, so its onStop can't notify
        // before the wait begins.
        synchronized (result) {
            try {
                downloader.start();
                result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     * 批量下载文件，异步处理
     */
    public Cancelable downloadFiles(final List<MediaItem> items, final boolean video, final FilesActionListener listener) {
        // Same pattern as deleteFiles, but each item gets a new Downloader registered on ca via
        // setDownloader, so the Cancelable holds the current transfer.
        final Cancelable ca = new Cancelable();
        FilesActionListener.notifyPreAction(listener, items, ca);
        new Thread() {
            @Override
            public void run() {
                int len = items.size();
                List<MediaItem> failedItems = new ArrayList<>();
                List<MediaItem> succeedItems = new ArrayList<>();
                String error = null;
                for (int i = 0; i < len; ++i) {
                    MediaItem item = items.get(i);
                    if (ca.canceled) break;
                    FilesActionListener.notifyStep(listener, item, items);
                    Downloader downloader = new Downloader();
                    ca.setDownloader(downloader);
                    Log.d(TAG, "Before downloadFile:" + item);
                    // Blocks this worker thread until the download stops, so items download one at
                    // a time in list order.
                    String rs = downloadFile(item, downloader, listener, video);
                    Log.d(TAG, "After downloadFile:" + item + " rs:" + rs);
                    if (rs == null) {
                        succeedItems.add(item);
                    } else {
                        failedItems.add(item);
                        // Only the last failure message is kept and passed to onActionFailed.
                        error = rs;
                        /*
                         * 存储空间已满，无法继续下载
                         */
                        if (rs.contains("No space")) {
                            // Items after the one that hit full storage are not tried and appear
                            // in neither list.
                            break;
                        }
                    }
                }

                // Same outcome rule as the other batches, but the last error message is passed
                // instead of null.
                if (ca.canceled || succeedItems.size() != items.size()) {
                    FilesActionListener.notifyActionFailed(listener, failedItems, succeedItems, error);
                } else {
                    FilesActionListener.notifyActionSucceed(listener, succeedItems);
                }

                FilesActionListener.notifyActionDone(listener);
            }
        }.start();
        return ca;
    }


    public List<MediaItem> findNewItems(List<MediaItem> items, boolean video) {
        // Picks items with no local copy at the path buildLocalPath derives and with a non-empty
        // url; without a MediaConfig the result is an empty list rather than null.
        List<MediaItem> rs = new ArrayList<>();
        MediaConfig config = MediaConfig.getInstance();
        if (config == null)
            return rs;

        File file;
        String basePath = video ? config.getVideoPath() : config.getPhotoPath();
        for (MediaItem item : items) {
            file = new File(MediaUtils.buildLocalPath(basePath, item));
            if (!file.exists() && !TextUtils.isEmpty(item.url)) {
                rs.add(item);
            }
        }
        return rs;
    }

    /**
     * 从SharedPreferences中读取缓存.
     */
    public String loadCache(String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never saved or was removed by cleanCache.
        return sp.getString(key, null);
    }

    /**
     * 读取Item列表的缓存
     */
    public List<MediaItem> loadItemsCache(String key) {
        String jsonData = loadCache(key);
        List<MediaItem> items = null;
        // Absent or empty cache gives null, not an empty list; the TypeToken subclass carries the
        // List<MediaItem> generic type that Gson needs, and malformed JSON makes Gson throw.
        if (!TextUtils.isEmpty(jsonData)) {
            Type listType = new TypeToken<List<MediaItem>>() {
            }.getType();
            items = gson.fromJson(jsonData, listType);
        }
        return items;
    }

    /**
     * @param video    加载视频列表还是图片列表
     */
    public void loadLocalFiles(boolean video, final LoadFilesActionListener listener) {
        MediaConfig config = MediaConfig.getInstance();
        // Without a MediaConfig only the failure callback is sent, with no pre-action or done
        // callback.
        if (config == null) {
            listener._onActionFailed("MediaConfig is gone!");
            return;
        }
        // All callbacks here run synchronously on the calling thread, in the order pre-action,
        // success, done.
        listener._onPreAction();
        String localPath = video ? config.getVideoPath() : config.getPhotoPath();
        Log.d(TAG, "MediaDataAccess->loadLocalFiles: basePath:" + localPath);
        // Default folder built from the chip vendor, e.g. chip "GM8X" with video true gives
        // Config.ROOTDIR + "dr/GRAIN/videos/"; both it and the configured path are scanned into
        // one list.
        String defaultPath = Config.ROOTDIR + "dr/"
                + mapChipVendor(DRApplication.icChip())
                + "/" + (video ? "videos/" : "photos/");
        ArrayList<MediaItem> files = new ArrayList<>();
        scanLocalFiles(files, localPath, defaultPath);
        listener._onActionSucceed(files);
        listener._onActionDone();
    }

    public void loadRemoteFiles(int mediaType, final LoadFilesActionListener listener) {
        // Plain pass-through; unlike the paged overload it makes a single request with no merging.
        DrHelper.get().loadRemoteFiles(mediaType, listener);
    }

    /**
     * 锁定文件，同步处理
     */
    public int lockFile(String remotePath) {
        return DrHelper.get().lockFile(remotePath);
    }

    /**
     * 锁定文件，异步加载
     */
    public Cancelable lockFiles(final List<MediaItem> items, final FilesActionListener listener) {
        // Same pattern as deleteFiles, locking each item by its remotePath.
        final Cancelable ca = new Cancelable();

        FilesActionListener.notifyPreAction(listener, items, ca);
        new Thread() {
            @Override
            public void run() {
                int len = items.size();
                List<MediaItem> failedItems = new ArrayList<>();
                List<MediaItem> succeedItems = new ArrayList<>();
                int rs;
                for (int i = 0; i < len; ++i) {
                    MediaItem item = items.get(i);
                    if (ca.canceled) break;
                    FilesActionListener.notifyStep(listener, item, items);
                    // lockFile returns DrHelper's result unchanged; -1 counts as failed and 1 as
                    // succeeded.
                    rs = lockFile(item.remotePath);
                    if (rs == -1) {
                        failedItems.add(item);
                    } else if (rs == 1) {
                        succeedItems.add(item);
                    }
                }

                if (ca.canceled || succeedItems.size() != items.size()) {
                    FilesActionListener.notifyActionFailed(listener, failedItems, succeedItems, null);
                } else {
                    FilesActionListener.notifyActionSucceed(listener, succeedItems);
                }
                FilesActionListener.notifyActionDone(listener);
            }
        }.start();
        return ca;
    }

    /**
     * Overwrites any earlier value under the key; commit writes synchronously on the calling
     * thread.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void saveCache(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value).commit();
    }

    /**
     * 保存Item列表的缓存
     */
    public void saveItemsCache(String key, List<MediaItem> items) {
        // Uses the same Gson instance as loadItemsCache, so the two stay compatible in format.
        String jsonData = gson.toJson(items);
        saveCache(key, jsonData);
    }

    /**
     * 解锁文件
     */
    public int unlockFile(String remotePath) {
        return DrHelper.get().unlockFile(remotePath);
    }

    /**
     * 异步解锁文件
     */
    public Cancelable unlockFiles(int mediaType, final List<MediaItem> items, final FilesActionListener listener) {
        // Same pattern as lockFiles, unlocking each item by its remotePath.
        final Cancelable ca = new Cancelable();

        FilesActionListener.notifyPreAction(listener, items, ca);
        new Thread() {
            @Override
            public void run() {
                int len = items.size();
                List<MediaItem> failedItems = new ArrayList<>();
                List<MediaItem> succeedItems = new ArrayList<>();
                int rs;
                for (int i = 0; i < len; ++i) {
                    MediaItem item = items.get(i);
                    if (ca.canceled) break;
                    FilesActionListener.notifyStep(listener, item, items);
                    rs = unlockFile(item.remotePath);
                    if (rs == -1) {
                        failedItems.add(item);
                    } else if (rs == 1) {
                        succeedItems.add(item);
                    }
                }

                if (ca.canceled || succeedItems.size() != items.size()) {
                    FilesActionListener.notifyActionFailed(listener, failedItems, succeedItems, null);
                } else {
                    FilesActionListener.notifyActionSucceed(listener, succeedItems);
                }
                FilesActionListener.notifyActionDone(listener);
            }
        }.start();
        return ca;
    }

    /**
     * 加载部分远程文件：先从 frontStart 加载一页，完成后再从 start 加载一页并合并结果
     */
    public void loadRemoteFiles(final int mediaType, int frontStart, final int start, final int count, final LoadFilesActionListener listener) {
        // Items from both requests collect here; the first request fills it and the second appends
        // through loadRemotePage.
        final List<MediaItem> existItems = new ArrayList<>();
        // One-element arrays act as mutable flags that the anonymous listener can set, since
        // captured locals must be final.
        final boolean[] hasError = {false};
        final boolean[] streamEof = {false};
        LoadFilesActionListener actionListener = new LoadFilesActionListener(listener.getUiHandler()) {
            @Override
            public void onPreAction() {
                // Only the first stage forwards onPreAction, so the caller sees it exactly once.
                listener.onPreAction();
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    existItems.addAll(items);
                }
            }

            @Override
            public void onActionFailed(String error) {
                hasError[0] = true;
                // Any error sets hasError, and an end-of-stream error also stops the second stage.
                if (error != null && error.startsWith("unexpected end of stream")) {
                    streamEof[0] = true;
                }
            }

            @Override
            public void onActionDone() {
                // On end of stream the caller gets onActionFailed and no second request is made;
                // this branch does not call the caller's onActionDone.
                if (streamEof[0]) {
                    listener.onActionFailed("unexpected end of stream");
                } else {
                    // Otherwise the second page is requested at start, e.g. frontStart 0, start
                    // 40, count 20 gives the page from 0 and then the page from 40, merged in that
                    // order.
                    retryLoadRemoteFiles(MediaDataAccess.this, existItems, hasError[0], mediaType, start, count, listener);
                }
            }

        };
        // First-stage request; it passes 0 as the second argument, where loadRemotePage passes 1.
        DrHelper.get().loadRemoteFiles(mediaType, 0, frontStart, count, actionListener);
    }

}
