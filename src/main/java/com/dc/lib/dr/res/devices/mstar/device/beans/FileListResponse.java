/*
 * Turns a file-listing reply into MediaFile entries. For each file element it reads the name, size
 * and time children, plus the time attribute and text of the format child, and builds a download
 * URL from the device IP and the path. Status is always set to OK, raw is not stored, and list is
 * replaced by a new list on each call.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {

    @Override
    public void parse(String raw) {
        status = TIMA_ERROR_OK;
        list = new ArrayList<>();
        Document document = Jsoup.parse(raw);
        Elements files = document.getElementsByTag("file");
        for (Element file : files) {
            String path = firstElementTextByTag(file, "name");
            String size = firstElementTextByTag(file, "size");
            String time = firstElementTextByTag(file, "time");
            Element format = firstElementByTag(file, "format");
            // A file without a format child is dropped from the list altogether.
            if (format == null) {
                continue;
            }
            String duration = format.attr("time");
            String bitRate = format.text();
            MediaFile mediaFile = new MediaFile();
            mediaFile.path = path;
            mediaFile.url = "http://" +  DrHelper.get().deviceIP() + path;
            mediaFile.name = FilenameUtils.getName(path);

            String pathName = mediaFile.name.toUpperCase();


            if (pathName.endsWith(".MOV")){
                mediaFile.thumb = mediaFile.url.replace("SD","thumb").replace("SD1","thumb");
            }else if (pathName.endsWith(".JPG") || pathName.endsWith(".JPEG")){
                mediaFile.thumb = mediaFile.url;
            }
            LogUtils.d("缩略图测试-mstar","MediaFile = " + GsonUtils.toJson(mediaFile));

            try {
                // A missing size (null text), non-numeric text or a value beyond int range throws
                // and falls back to 0.
                mediaFile.size = Integer.parseInt(size);
            } catch (Exception e) {
                mediaFile.size = 0;
                e.printStackTrace();
            }
            mediaFile.time = time;
            try {
                // Fractional seconds are truncated, so "59.9" becomes 59. Missing or non-numeric
                // text gives -1.
                mediaFile.duration = (int)Float.parseFloat(duration);
            } catch (Exception e) {
                mediaFile.duration = -1;
            }



            list.add(mediaFile);
        }
    }

    public List<MediaFile> list;
}
