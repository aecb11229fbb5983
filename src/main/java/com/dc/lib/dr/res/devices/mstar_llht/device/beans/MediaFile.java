/*
 * Holds one listed device file and converts it into a MediaItem for the media list.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {
    public String path;
    public String url;
    public String thumb;
    public String name;
    public long size;
    public int duration = -1;
    public String time;
    public int type;
    public int camera;
    public int attrInt;
    public static final int READ_ONLY_BIT_FLG = 0x1;

    public int camId = -1;

    /**
     * Returns true when the lowest bit of attrInt is set, so 3 gives true and 2 gives false.
     */
    public boolean isEvent(){
        //bit [1] : Read-only
        return (attrInt & READ_ONLY_BIT_FLG) == READ_ONLY_BIT_FLG;
    }

    /**
     * Checks path, not name, for a JPG or JPEG ending in any letter case, so "a.jpg" counts. path
     * must be non-null.
     */
    public boolean isPicture() {
        String upper = path.toUpperCase();
        return upper.endsWith("JPG") || upper.endsWith("JPEG");
    }

    /**
     * type and camera are not copied. Size, duration and time are passed through MediaUtils
     * helpers, and duration is still -1 when it was never parsed.
     */
    public MediaItem toMediaItem() {
        MediaItem item = new MediaItem();
        item.name = name;
        item.remotePath = path;
        item.url = url;
        item.isEvent = isEvent();
        item.size = size;
        item.sizeStr = MediaUtils.formatFileSize(size);
        item.duration = MediaUtils.durationToString(duration);
        item.time = MediaUtils.parseStringTime(time);
        item.thumbnail = thumb;

        item.camId = camId;
        return item;
    }
}
