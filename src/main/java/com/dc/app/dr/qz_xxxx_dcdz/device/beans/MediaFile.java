/*
 * App-side model of one file on the device. FileListResponse fills it, it is classified by the
 * device's raw type code, and toMediaItem converts it to the shared MediaItem.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {


    public static final int READ_ONLY_BIT_FLG = 1;
    public String name;
    public String path;
    public String url;
    public int type;
    public int duration;
    public long size;
    public String time;
    public String thumb;
    public int camId;

    public int rawType;

    /**
     * -1 marks duration and camera as unknown until they are set.
     */
    public MediaFile() {
        this.duration = -1;
        this.camId = -1;
    }

    /**
     * rawType 1 or 2 counts as an event, 0 as normal and 3 as a picture. Any other value matches
     * none of the three.
     */
    public boolean isEvent() {
        return rawType == 1 || rawType == 2;
    }

    public boolean isNormal() {
        return rawType == 0;
    }

    public boolean isPicture() {
        return rawType == 3;
    }

    /**
     * sizeStr and time are derived through MediaUtils. type and duration are not copied over.
     */
    public MediaItem toMediaItem() {
        MediaItem mediaItem = new MediaItem();
        mediaItem.name = this.name;
        mediaItem.remotePath = this.path;
        mediaItem.url = this.url;
        mediaItem.isEvent = this.isEvent();
        mediaItem.size = this.size;
        mediaItem.sizeStr = MediaUtils.formatFileSize(mediaItem.size);
        mediaItem.time = MediaUtils.parseStringTime(this.time);
        mediaItem.thumbnail = this.thumb;
        mediaItem.camId = this.camId;
        return mediaItem;
    }
}
