/*
 * Holds one file entry from the device list and converts it into the app's MediaItem, formatting
 * the size and parsing the time string along the way.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {
    public static final int READ_ONLY_BIT_FLG = 1;
    public int attrInt;
    public String name;
    public String path;
    public String url;
    public String time;
    public long size;
    public String thumb;
    public int duration = -1;//ms
    public int type;
    public int camera;
    /**
     * Stays -1 unless it is set elsewhere, and is copied as-is into MediaItem.
     */
    public int camId = -1;

    /**
     * Tests only the lowest attribute bit; for example, attrInt 33 gives true and 32 gives false.
     */
    public boolean isEvent() {
        return (attrInt & READ_ONLY_BIT_FLG) == 1;
    }

    public boolean isPicture() {
        // Matches on the end of path, ignoring case.
        String suffix = path.toUpperCase();
        return suffix.endsWith("JPG") || suffix.endsWith("JPEG");
    }

    public MediaItem toMediaItem() {
        MediaItem item = new MediaItem();
        item.name = name;
        item.remotePath = path;
        item.url = url;
        item.isEvent = isEvent();
        item.size = size;
        item.sizeStr = MediaUtils.formatFileSize(size);
        item.time = MediaUtils.parseStringTime(time);
        item.thumbnail = thumb;
        item.camId=camId;
        return item;
    }
}
