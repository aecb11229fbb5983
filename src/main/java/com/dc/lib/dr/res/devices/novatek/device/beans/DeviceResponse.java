/*
 * Base type for parsed device replies. parse reads the body with Jsoup, takes the first Cmd,
 * Status and Value tags as integers, then calls the cusParse hook so subclasses can read extra
 * tags from the same document. Subclasses that override parse itself skip this shared step and set
 * status on their own.
 */
package com.dc.lib.dr.res.devices.novatek.device.beans;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeviceResponse {
    // WIFI app APP错误码 error status
    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_FAIL = -1;
    public static final int TIMA_ERROR_NOBUF = -2;
    public static final int TIMA_ERROR_FILE_LOCKED = -3;
    public static final int TIMA_ERROR_DELETE_FAILED = -4;
    public static final int TIMA_ERROR_MOVIE_FULL = -5;
    public static final int TIMA_ERROR_MOVIE_WR_ERROR = -6;
    public static final int TIMA_ERROR_MOVIE_SLOW = -7;
    public static final int TIMA_ERROR_BATTERY_LOW = -8;
    public static final int TIMA_ERROR_STORAGE_FULL = -9;
    public static final int TIMA_ERROR_NOFILE = -10;
    public static final int TIMA_ERROR_PAR_ERR = -11;
    public static final int TIMA_ERROR_CMD_NOTFOUND = -256;
    public static final int TIMA_ERROR_GET_SDCARD_STATUS = -2001;
    public static final int TIMA_ERROR_NETWORK = -1000;
    public static final int TIMA_ERROR_CONTENT = -1001;

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    public int cmd;
    public int status;
    public int value;
    public Call call;

    /**
     * True unless status is TIMA_ERROR_NETWORK or TIMA_ERROR_CONTENT; a device error such as
     * TIMA_ERROR_FAIL still returns true.
     */
    public boolean isDVRNetwork() {
        return (TIMA_ERROR_NETWORK != status) && (TIMA_ERROR_CONTENT != status);
    }

    /**
     * {@link #status} ==>0
     */
    public boolean isOK() {
        return status == TIMA_ERROR_OK;
    }


    public void parse(String document) {

        // Starts as TIMA_ERROR_CONTENT so that a reply without a Status tag is reported as bad
        // content rather than success.
        status = TIMA_ERROR_CONTENT;
        Document doc = Jsoup.parse(document);
        Elements cId = doc.getElementsByTag("Cmd");
        if (cId != null && cId.size() > 0) {
            // Non-numeric tag text throws NumberFormatException out of parse.
            cmd = Integer.parseInt(cId.first().text());
        }
        Elements sta = doc.getElementsByTag("Status");
        if (sta != null && sta.size() > 0) {
            status = Integer.parseInt(sta.first().text());
        }

        Elements value = doc.getElementsByTag("Value");
        if (value != null && value.size() > 0) {
            this.value = Integer.parseInt(value.first().text());
        }
        cusParse(doc);
    }


    /**
     * Empty hook, called last by parse with the already-parsed document.
     */
    public void cusParse(Document doc) {
    }
}
