/*
 * Mutable record of one file to upload, built by one of two factories; Uploader later writes its
 * status, remote key and percent as the upload runs.
 */
package com.dc.app.main.login.net.entity;

public class UploadItem {
    public enum STATUS {
        LOCAL,      // 本地文件
        PENDING,    // 等待上传
        UPLOADING,  // 上传中
        ERROR,      // 上传错误
        REMOTE      // 远端文件
    }

    public String   tag;
    public STATUS   status;
    public String   remote;
    public String   local;
    public long     size;
    public long     current;
    public String   msg;
    public String   name;
    public double   percent;

    /**
     * For an item whose remote key and status are already known; size, progress and name stay at
     * their defaults.
     */
    public static UploadItem create(String tag, String remote, String local, STATUS status) {
        UploadItem item = new UploadItem();
        item.tag    = tag;
        item.remote = remote;
        item.local  = local;
        item.status = status;
        return item;
    }

    /**
     * For a new local file: status, remote and name are left null, and Uploader sends name as the
     * storage key, so set it before uploading.
     */
    public static UploadItem create(String tag, String local, long size) {
        UploadItem item = new UploadItem();
        item.tag        = tag;
        item.local      = local;
        item.size       = size;
        return item;
    }

    @Override
    public String toString() {
        return "UploadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remote + '\'' +
                ", local='" + local + '\'' +
                ", size=" + size +
                ", current=" + current +
                ", msg='" + msg + '\'' +
                ", name='" + name + '\'' +
                ", percent=" + percent +
                '}';
    }
}
