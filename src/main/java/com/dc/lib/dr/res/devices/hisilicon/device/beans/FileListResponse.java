/*
 * Turns a directory listing reply into a list of MediaFile entries. It replaces
 * DeviceResponse.parse entirely, so map stays empty and cusParseX is not called. A reply that
 * starts with SvrFuncResult= counts as a failure; any other reply is split on semicolons, and each
 * non-blank piece is taken as a file path on the device. For each path it derives the display
 * name, a formatted time taken from the file name, and download and thumbnail URLs built on the
 * device's IP address.
 */
package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import android.text.TextUtils;

import com.dc.lib.dr.res.devices.hisilicon.device.MediaFoldersKit;
import com.dc.lib.dr.res.utils.DrHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileListResponse extends DeviceResponse{

    public List<MediaFile> list;

    @Override
    public void parse(String responseString) {

        if(responseString.startsWith("SvrFuncResult=")){
            // list is not assigned on this branch, so it stays null.
            status = -1;
        }
        else {
            status = 0;
            String[] ss = responseString.split(";");

            list = new ArrayList<>();

            if(ss != null) {

                for(String s : ss) {
                    // Only blank pieces are skipped; the others are used untrimmed.
                    if(TextUtils.isEmpty(s.trim())) continue;

                    MediaFile mf = new MediaFile();
                    mf.path = s;
                    // The camera id is set only in multi-camera mode; otherwise camId keeps its
                    // default of -1.
                    if(DrHelper.get().isMultiCam()) {
                        mf.camId = MediaFoldersKit.parseCamId(s);
                    }

                    String baseName = FilenameUtils.getName(s);

                    boolean isPicture = baseName.toLowerCase().endsWith(".jpg");
                    mf.name = baseName;

                    // The time is the text before the last underscore in the name, tried first as
                    // yyyyMMddHHmm and then as yyyy_MM_dd_HHmmss.
                    int lastUnderscoreIndex = baseName.lastIndexOf("_");
                    try {
                        // A name with no underscore gives index -1, so substring throws
                        // IndexOutOfBoundsException and the time becomes n/a.
                        String timeString = baseName.substring(0, lastUnderscoreIndex);
                        Date date = null;
                        try {
                            date = compactDateFormat.parse(timeString);
                        } catch (Exception e){
                            // If this fallback also fails, its ParseException goes to the outer
                            // catch.
                            date = underscoreDateFormat.parse(timeString);
                        }

                        // The stored time is always in the form yyyy-MM-dd HH:mm:ss, or n/a;
                        // MediaFile.toMediaItem hands this string to MediaUtils.parseStringTime.
                        mf.time = dateTimeFormat.format(date);

                    } catch (ParseException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        mf.time = "n/a";
                    }

                    // The URL is plain http to the device IP, then a slash, then the listed path.
                    mf.url = "http://" + DrHelper.get().deviceIP() + "/" + s;

                    String thumbPath = null;

                    if(isPicture){
                        // The thumbnail sits beside the media file, with the same path and its
                        // extension swapped for .THM.
                        thumbPath = s.replace(".JPG", ".THM");
                    } else {
                        if(s.endsWith(".MP4")) {
                            thumbPath = s.replace(".MP4", ".THM");
                        } else if (s.endsWith(".TS")){
                            thumbPath = s.replace(".TS", ".THM");
                        }
                    }

                    mf.thumb = "http://" + DrHelper.get().deviceIP() + "/" + thumbPath;

                    list.add(mf);
                }
            }
        }
    }

    /**
     * Static, so every instance shares them: the compact form is tried first, the underscore form
     * second, and the last one writes the stored time.
     */
    private static DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
    private static DateFormat underscoreDateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.getDefault());
    private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
