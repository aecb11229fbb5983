/*
 * Holds a device file listing, a total plus raw List entries, and turns it into MediaFile objects.
 * Each file gets download and thumbnail URLs on port 8082 of the current device IP.
 * parseToMediaFileList reads List, so it must run after List is filled, and it rebuilds
 * mediaFileList on each call.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import android.text.TextUtils;

import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileListResponse extends DeviceResponse {
    public static final String FORMAT_DATE_1  = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_2 = "yyyyMMddHHmmss";
    public static final String FORMAT_DATE_3  = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_DATE_4 = "yyyyMMddHHmmss";

    public int total;
    public List<ListBean> List;
    public List<MediaFile> mediaFileList;

    /**
     * A null or empty List yields an empty list. An exception stops the loop and is logged, and
     * the files converted before it stay in mediaFileList.
     */
    public void parseToMediaFileList() {
        try {
            mediaFileList = new ArrayList<>();
            if (List != null && List.size() != 0) {
                for (ListBean bean : List) {
                    MediaFile t = new MediaFile();
                    t.path = bean.fpath;
                    t.name = bean.name;
                    String ext = FilenameUtils.getBaseName(t.name).toLowerCase();
                    t.camId = bean.getCameraId();
                    t.url = "http://" + DrHelper.get().deviceIP() + ":8082" + bean.fpath;
                    t.thumb = "http://" + DrHelper.get().deviceIP() + ":8082" + bean.getSuffixPath();
                    t.size = bean.size;
                    t.rawType = bean.type;
                    // The numeric time is turned into a string, passed through getFileNameNoEx,
                    // and reformatted from the yyyyMMddHHmmss form into yyyy-MM-dd HH:mm:ss.
                    t.time = TimaUtil.formatDateString(TimaUtil.getFileNameNoEx(bean.time + ""), FORMAT_DATE_2, FORMAT_DATE_1);
                    mediaFileList.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ListBean {
        public String fpath;
        public long time;
        public String name;
        public long size;
        public int type;


        /**
         * A name containing "F" gives 8. Otherwise a name containing "R" gives 6, and an empty
         * name or one with neither gives -1. The check is case-sensitive, and "F" wins when both
         * letters appear.
         */
        public int getCameraId() {
            int camId = -1;
            if (!TextUtils.isEmpty(this.name)) {
                if (name.contains("F")) {
                    camId = 8;
                } else if (name.contains("R")) {
                    camId = 6;
                }
            }
            return camId;
        }

        /**
         * Every ".ts" in fpath becomes "_ths.jpg", so "/x/a.ts" gives "/x/a_ths.jpg". A path
         * without ".ts" comes back unchanged.
         */
        public String getSuffixPath() {
            return fpath.replace(".ts", "_ths.jpg");
        }

    }
}
