/*
 * Base for device replies: parse stores the raw text, sets status from its leading code, and then
 * calls the cusParse hook that subclasses override to fill their own fields. A reply starting with
 * "0" or "715" gives status 0, and anything else gives -1. parseValue and the first-tag helpers
 * serve the subclasses.
 */
package com.dc.lib.dr.res.devices.mstar.device.beans;

import okhttp3.Call;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DeviceResponse {

    public String raw;

    public Call call;


    public static final int TIMA_ERROR_OK       = 0;
    public static final int TIMA_ERROR_FAIL     = -1;
    public static final int TIMA_ERROR_EOS      = -5;
    public static final int TIMA_ERROR_NETWORK  = -100;

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;


    /**
     * Returns the text between the first occurrence of mark and the next system line separator, or
     * an empty string when mark is absent or ends the text. For example, with a "\n" separator,
     * "a\nrecord=Standby\n" and mark "record=" yield "Standby". mark is used as a regex.
     */
    public static String parseValue(String rawString, String mark){
        String value = "";
        try {
            String[] strs = rawString.split(mark);
            if (strs.length > 1 && strs[1] != null){
                String[] strs1 = strs[1].split(System.getProperty("line.separator"));
                if (strs1[0] != null){
                    value = strs1[0];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public void cusParse(String raw){

    }


    public Element firstElementByTag(Element root, String tag){
        Elements elements = root.getElementsByTag(tag);
        if (elements != null){
            return elements.first();
        }
        return null;
    }

    public String firstElementTextByTag(Element root, String tag){
        Element element = firstElementByTag(root, tag);
        return element != null ? element.text() : null;
    }

    public boolean isOK(){
        return status == 0;
    }

    public int status;

    public void parse(String raw){
        this.raw = raw;

        if (raw.startsWith("0") || raw.startsWith("715")){
            status = TIMA_ERROR_OK;
        }else{
            status = TIMA_ERROR_FAIL;
        }
        cusParse(raw);
    }
}
