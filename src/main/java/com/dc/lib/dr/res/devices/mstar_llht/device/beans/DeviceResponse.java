/*
 * Base reply type for device CGI calls: it keeps the raw text, an int status and the OkHttp Call.
 * It also offers helpers for key=value text and Jsoup elements. parse sets status from the reply's
 * first characters, then passes the text to cusParse, which subclasses override to fill their own
 * fields.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device.beans;

import okhttp3.Call;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DeviceResponse {

    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_FAIL = -1;
    public static final int TIMA_ERROR_EOS = -5;
    public static final int TIMA_ERROR_NETWORK = -100;


    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    public Call call;
    public String raw;
    public int status;

    public static String parseValue(String raw, String pattern) {
        try {
            // split treats pattern as a regular expression. The value is the text between the
            // first and second match, cut at the JVM line separator. Example with "\n":
            // "0\nCamid=3\n" and "Camid=" give "3". A missing pattern, an empty value or any
            // exception yields "".
            String[] tmp1 = raw.split(pattern);
            if (tmp1.length > 1 && tmp1[1] != null) {
                String STR2 = tmp1[1];
                String[] tmp2 = STR2.split(System.getProperty("line.separator"));
                if (tmp2[0] != null) {
                    return tmp2[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public Element firstElementByTag(Element p, String tag) {
        Elements es = p.getElementsByTag(tag);
        if (es != null) {
            return es.first();
        }
        return null;
    }

    public String firstElementTextByTag(Element p, String tag) {
        Element e = firstElementByTag(p, tag);
        if (e != null) {
            return e.text();
        }
        return null;
    }

    public boolean isOK() {
        return status == TIMA_ERROR_OK;
    }

    public void parse(String content) {

        this.raw = content;

        // A reply starting with "0" or "715" counts as OK and anything else as FAIL. content must
        // be non-null because startsWith is called on it.
        if (content.startsWith("0") || content.startsWith("715")) {
            status = TIMA_ERROR_OK;
        } else {
            status = TIMA_ERROR_FAIL;
        }
        cusParse(content);
    }

    public void cusParse(String content) {
    }
}
