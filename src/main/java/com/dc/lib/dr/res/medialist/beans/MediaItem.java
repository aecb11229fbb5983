/*
 * Describes one media entry in a list, either built from a local file or filled in field by field,
 * plus synthetic footer and section-header rows. fromLocal derives name, time, size and thumbnail
 * from a File. asHeaderItem and asContentItem tag an existing item in place with its section label
 * and index, and return it for chaining. compareTo orders items newest first.
 */
package com.dc.lib.dr.res.medialist.beans;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

import java.io.File;

public class MediaItem implements Comparable<MediaItem> {

    public static final String THUMBNAIL_IGNORED = "ignore";

    public String name;
    public int camId = -1;
    public long time;
    public String url;
    public long size;
    public String remotePath;
    public String duration;
    public String sizeStr;
    public boolean isEvent;
    public boolean checked;
    public String showTime;
    public int pos = -1;
    public int posForThumbLoading = 0;
    public boolean footer;
    public boolean header;
    public int sectionPos;
    public boolean isLastPlayed;

    public String thumbnail;// 缩略图地址，本地文件时为文件路径
    public boolean isFetchingThumbnail;// 是否在获取缩略图
    public String smallUrl;

    public int offset;
    public int progress;

    /**
     * Returns null for a null file. If MediaUtils.parseNameAndTime yields exactly two parts, the
     * first is read as the time and the second becomes the name. Otherwise the whole file name is
     * kept and time stays 0. A prefix that is not a number is caught and also leaves time at 0.
     */
    public static MediaItem fromLocal(File file) {
        MediaItem item = null;
        if(file != null){
            item = new MediaItem();
            String fileName = file.getName();
            String filePrefix = "";
            String[] split = MediaUtils.parseNameAndTime(fileName);
            if (split != null && split.length == 2) {
                filePrefix = split[0];
                fileName = split[1];
            }
            item.name = fileName;
            try{
                if (TextUtils.isEmpty(filePrefix)) {
                    item.time = 0;
                } else {
                    item.time = Long.parseLong(filePrefix);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            item.url = file.getAbsolutePath();
            item.size = file.length();
            item.sizeStr = MediaUtils.formatFileSize(file.length());
            // For local files the thumbnail is the file itself, so url and thumbnail hold the same
            // absolute path.
            item.thumbnail = item.url;
            LogUtils.d("缩略图测试-MediaItem赋值");
        }
        return item;
    }

    public static MediaItem newFooterItem() {
        MediaItem item = new MediaItem();
        item.footer = true;
        return item;
    }

    @Override
    public int compareTo(MediaItem another) {
        // Time sorts descending: comparing time 200 with 100 gives -1, so the newer item comes
        // first. Equal times fall back to ascending name, and a null name on either side counts as
        // equal.
        if (time == another.time) {
            if (name == null || another.name == null) return 0;
            return name.compareTo(another.name);
        } else {
            return time - another.time > 0 ? -1 : 1;
        }
    }

    public MediaItem asContentItem(String time, int sectionPos) {
        showTime = time;
        this.header = false;
        this.sectionPos = sectionPos;
        return this;
    }

    public MediaItem asHeaderItem(String time, int sectionPos) {
        showTime = time;
        this.sectionPos = sectionPos;
        header = true;
        return this;
    }
}
