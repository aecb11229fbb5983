/*
 * Describes one file on the device and converts it into the shared MediaItem used by the media
 * list, formatting size, duration and time through MediaUtils. duration and camId start at -1.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

public class MediaFile {

    public static final int READ_ONLY_BIT_FLG = 1;
    public int type;
    public String name;
    public String url;
    public long size;
    public String time;
    public String path;
    public int camera;
    public String thumb;
    public int duration = -1;
    public int attrInt;
    public int camId = -1;


    /**
     * Only bit 0 of attrInt is tested; e.g. attrInt 3 is an event and 2 is not.
     */
    public boolean isEvent(){
        return (attrInt & READ_ONLY_BIT_FLG) == READ_ONLY_BIT_FLG;
    }



    /**
     * Checks the extension of path, not name, ignoring case; path must be non-null.
     */
    public boolean isPicture() {
        String ss = path.toUpperCase();
        return ss.endsWith("JPG") || ss.endsWith("JPEG");
    }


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
        LogUtils.d("缩略图测试(MediaFile)", GsonUtils.toJson(item));
        return item;
    }
}
