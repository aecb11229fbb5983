/*
 * Turns the device's file-list reply into MediaFile entries, building each file's download URL
 * from the device IP and its stored path, plus a thumbnail URL, its size and a reformatted
 * timestamp. parse marks the response OK without reading any Status tag and goes straight to
 * cusParse.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FileListResponse extends DeviceResponse {
    public static final String FORMAT_DATE_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_2 = "yyyyMMddHHmmss";
    public static final String FORMAT_DATE_3 = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_DATE_4 = "yyyyMMdd_HHmmss";
    public List<MediaFile> list;

    @Override
    public void cusParse(Document document) {
        ArrayList<Element> item;
        try {
            item = document.getElementsByTag("File");
            list = new ArrayList<>();
            for (Element e : item) {
                MediaFile m = new MediaFile();
                // A File element missing FPATH, NAME, SIZE or TIME makes first() return null and
                // throws. The outer catch then stops the loop, and list keeps only the files added
                // so far.
                m.path = e.getElementsByTag("FPATH").first().text();
                try {
                    // A bad ATTR value only leaves attrInt at 0.
                    m.attrInt = Integer.parseInt(e.getElementsByTag("ATTR").first().text());
                } catch (Exception e1) {
                }
                m.name = e.getElementsByTag("NAME").first().text();
                String sub = m.path.replaceAll("\\\\", "/");
                m.url = sub.substring(sub.indexOf('/'));
                m.url = "http://" + DrHelper.get().deviceIP() + m.url;
                m.thumb = m.url + "?custom=1&cmd=4001";
                m.size = Long.parseLong(e.getElementsByTag("SIZE").first().text());
                String time = e.getElementsByTag("TIME").first().text();
                time = TimaUtil.getFileNameNoEx(time);
                time = TimaUtil.formatDateString(time, FORMAT_DATE_3, FORMAT_DATE_1);
                m.time = time;
                list.add(m);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parse(String document) {
        status = TIMA_ERROR_OK;
        cusParse(Jsoup.parse(document));
    }
}
