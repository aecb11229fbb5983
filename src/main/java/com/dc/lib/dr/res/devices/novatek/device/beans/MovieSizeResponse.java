/*
 * Collects the movie-size options from Item tags into two parallel lists: the Index text goes into
 * ids and the Name text into texts. A missing tag adds null.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MovieSizeResponse extends DeviceResponse {
    public String name = "MOVIE_SIZE";
    public List<String> texts = null;
    public List<String> ids =  null;

    private String getFirstTagText(Element root, String tag) {
        Elements elementsByTag = root.getElementsByTag(tag);
        if (null != elementsByTag && elementsByTag.size() > 0) {
            return elementsByTag.first().text();
        } else {
            return null;
        }
    }


    @Override
    public void cusParse(Document doc) {
        // The lists are null until parse creates them, so this must run through parse; each call
        // there starts from fresh, empty lists.
        ArrayList<Element> elementsByTag = doc.getElementsByTag("Item");
        for (Element e : elementsByTag) {
            ids.add(getFirstTagText(e, "Index"));
            texts.add(getFirstTagText(e, "Name"));
        }
    }

    @Override
    public void parse(String document) {
        // Set without reading any Status tag.
        status = TIMA_ERROR_OK;

        texts = new ArrayList<>();
        ids = new ArrayList<>();

        Document doc = Jsoup.parse(document);
        cusParse(doc);
    }
}
