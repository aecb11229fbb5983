/*
 * One entry of a device file list, converted into a MediaItem for display. The download URL is the
 * device IP plus the path.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

@SuppressWarnings("all")
public class FileInfo {
    public static final String FORMAT_DATE_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_3 = "yyyy/MM/dd HH:mm:ss";
    public String path;
    public String name;
    public String time;
    public long size;
    public int timecode;

    public MediaItem toMediaItem() {
        MediaItem mediaItem = new MediaItem();

        mediaItem.name = name;
        mediaItem.remotePath = path;
        mediaItem.url = "http://" + DrHelper.get().deviceIP() + path;
        mediaItem.size = size;
        mediaItem.sizeStr = MediaUtils.formatFileSize(mediaItem.size);
        if (timecode != 0) {
            // timecode is taken as seconds and turned into milliseconds, so 90 gives 90000; a zero
            // timecode leaves duration null.
            mediaItem.duration = MediaUtils.durationToString(timecode * 1000);
        }else{
            mediaItem.duration = null;
        }
        // Reformats from "yyyy/MM/dd HH:mm:ss" to "yyyy-MM-dd HH:mm:ss" and writes the result back
        // into this object's time field before parsing it.
        time = TimaUtil.formatDateString(time, FORMAT_DATE_3, FORMAT_DATE_1);
        mediaItem.time = MediaUtils.parseStringTime(time);
        // The thumbnail URL swaps every ".mp4" in the URL for ".jpg"; a URL without ".mp4" is used
        // unchanged.
        mediaItem.thumbnail = mediaItem.url.replace(".mp4", ".jpg");
        return mediaItem;
    }
}
