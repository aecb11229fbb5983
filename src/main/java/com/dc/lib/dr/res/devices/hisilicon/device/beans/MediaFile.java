/*
 * Describes one file on the device, as built by FileListResponse from a directory listing, and
 * converts it into the app's MediaItem. isPicture decides by the path's extension. toMediaItem
 * copies the name, path, URL, size, thumbnail and camera id, and parses the time string.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {

    public int type;
    public String name;
    public String time;
    public int duration = -1;
    public String path;
    public String url;
    public String thumb;
    public long size;
    public int camera;
    public boolean event;

    /**
     * Stays -1 unless FileListResponse sets it in multi-camera mode.
     */
    public int camId = -1;

    /**
     * 是否是事件
     */
    public boolean isEvent() {
        return event;
    }

    /**
     * 是否是图片
     */
    public boolean isPicture() {
        // path must be set before this call; the check ignores case, so .jpg, .JPG and .jpeg all
        // count.
        String name = this.path.toUpperCase();
        return name.endsWith("JPG") || name.endsWith("JPEG");
    }

    /**
     * 转换为MediaItem
     */
    public MediaItem toMediaItem() {

        MediaItem item = new MediaItem();

        item.name = this.name;
        item.remotePath = this.path;
        item.url = this.url;
        item.isEvent = false;
        item.size = this.size;
        item.sizeStr = null;
        // time is either yyyy-MM-dd HH:mm:ss or n/a when it comes from FileListResponse.
        item.time = MediaUtils.parseStringTime(this.time);
        item.thumbnail = this.thumb;
        item.camId = this.camId;

        return item;
    }

}
