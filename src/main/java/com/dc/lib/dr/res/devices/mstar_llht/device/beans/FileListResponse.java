/*
 * Turns a file-listing reply into MediaFile entries by parsing it as HTML with Jsoup. For each
 * file element with a format child, it reads name, size, time and the format's time attribute. It
 * builds a URL from the device host and the path, and derives a thumbnail URL for video and
 * picture names. status is always set to OK, list is replaced on each call, and raw is not kept.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import com.dc.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {

    public FileListResponse() {
    }

    @Override
    public void parse(String content) {
        status = TIMA_ERROR_OK;
        list = new ArrayList<>();
        Document document = Jsoup.parse(content);
        Elements files = document.getElementsByTag("file");

        for (Element file : files) {
            String path = firstElementTextByTag(file, "name");
            String size = firstElementTextByTag(file, "size");
            String timeStr = firstElementTextByTag(file, "time");
            Element formatElement = firstElementByTag(file, "format");

            // entries without a <format> tag are skipped
            if(formatElement != null) {
                String durationStr = formatElement.attr("time");
                String timeFormat = formatElement.text();

                MediaFile mediaFile = new MediaFile();
                mediaFile.path = path;

                String host = DrHelper.get().deviceIP();
                mediaFile.url = "http://" + host + path;
                mediaFile.name = FilenameUtils.getName(path);

                String d = mediaFile.name.toUpperCase();
                if (d.endsWith(".MOV") || d.endsWith(".TS")) {
                    // For .MOV, .TS, .JPG and .JPEG names, thumb is the url with "/thumb" inserted
                    // after its first 17 characters, so it is always 6 characters longer than the
                    // url. Names with other extensions leave thumb null.
                    int pos = 17;
                    mediaFile.thumb = mediaFile.url.substring(0, pos) + "/thumb" + mediaFile.url.substring(pos, mediaFile.url.length());
                }else if (d.endsWith(".JPG") || d.endsWith(".JPEG")) {
                    int pos = 17;
                    mediaFile.thumb = mediaFile.url.substring(0, pos) + "/thumb" + mediaFile.url.substring(pos, mediaFile.url.length());
                }

                try {
                    // A missing or non-numeric size, such as null or "12a", throws here and is
                    // caught, leaving size 0.
                    mediaFile.size = Integer.parseInt(size);
                } catch (Exception e) {
                    mediaFile.size = 0;
                    e.printStackTrace();
                }
                mediaFile.time = timeStr;
                try {
                    // The duration attribute is parsed as a float and truncated, so "12.9" gives
                    // 12. An absent attribute reads as "", fails to parse and leaves duration at
                    // -1.
                    float f = Float.parseFloat(durationStr);
                    mediaFile.duration = (int) f;
                } catch (Exception e) {
                    mediaFile.duration = -1;
                }
                list.add(mediaFile);
            }
        }
    }

    public List<MediaFile> list;

}
