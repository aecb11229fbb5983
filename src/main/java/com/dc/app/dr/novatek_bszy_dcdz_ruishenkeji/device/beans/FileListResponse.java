/*
 * Builds the media file list from the device's file listing markup. parse walks every file element
 * and keeps those that have a format child and a media extension. For each one it derives a
 * download URL and a thumbnail URL from DeviceKit's HTTP prefix and the entry's name.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {
    public List<MediaFile> list;

    public FileListResponse() {
    }

    /**
     * The path is upper-cased first, so the extension match ignores case. .JPEG counts as media,
     * while other extensions such as .AVI do not.
     */
    private boolean isMediaFile(String path) {
        String[] mediaFormats = {".MOV", ".TS", ".MP4", ".JPG", ".JPEG"};
        path = path.toUpperCase();
        for (int i = 0; i < mediaFormats.length; i++) {
            if (path.endsWith(mediaFormats[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parse(String content) {
        status = 0;
        // A new list is created on each call, so results never carry over between parses.
        list = new ArrayList<>();

        Document doc = Jsoup.parse(content);
        Elements els = doc.getElementsByTag("file");

        for (Element el : els) {
            String path = firstElementTextByTag(el, "name");
            String size = firstElementTextByTag(el, "size");
            String date = firstElementTextByTag(el, "time");
            Element readonly = firstElementByTag(el, "format");
            // Entries without a format child are dropped.
            if (readonly != null) {
                MediaFile media = new MediaFile();
                media.path = path;
                media.url = DeviceKit.getHttpPrefix() + path;
                media.name = FilenameUtils.getName(path);
                String name = media.name.toUpperCase();
                if (!isMediaFile(name)) {
                    continue;
                }
                // The .JPG test uses the path as received, while the .MP4 test uses the
                // upper-cased name. Example: "/SD/Photo/B.JPG" gets prefix +
                // "/thumb/SD/Photo/B.JPG". "/SD/Movie/A.TS" takes the else branch and gets prefix
                // + "/thumb/Movie/A.TS".
                if (path.endsWith(".JPG") || name.endsWith(".MP4")) {
                    media.thumb = DeviceKit.getHttpPrefix() + "/thumb" + path;
                } else {
                    media.thumb = media.url.replace("/SD/", "/thumb/");
                }
                LogUtils.d("缩略图测试-acmecam", "MediaFile = " + GsonUtils.toJson(media));
                try {
                    // A missing, non-numeric or beyond-int size becomes 0.
                    media.size = Integer.parseInt(size);
                } catch (Exception e) {
                    media.size = 0;
                    e.printStackTrace();
                }
                media.time = date;
                media.duration = -1;
                list.add(media);
            }
        }
    }
}
