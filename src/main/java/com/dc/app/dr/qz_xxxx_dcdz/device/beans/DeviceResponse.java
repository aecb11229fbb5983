/*
 * Base for device replies. It holds the common cmd, status and value fields with status checks,
 * plus an XML-style parser. parse reads the first Cmd, Status and Value tags with Jsoup, then
 * calls cusParse so that subclasses can read their own tags from the same document. call stores an
 * OkHttp Call alongside the result.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device.beans;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeviceResponse {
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
    public static final int TIMA_ERROR_GET_SDCARD_STATUS = -2001;

    public static final int TIMA_ERROR_CMD_NOTFOUND = -256;

    public static final int TIMA_ERROR_CONTENT = -1001;
    public static final int TIMA_ERROR_NETWORK = -1000;

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    public int cmd;
    public int status;
    public int value;

    public Call call;

    /**
     * True unless status is one of the two app-side failures, -1000 or -1001. A reply carrying a
     * negative device error code still counts.
     */
    public boolean isDVRNetwork() {
        return TIMA_ERROR_NETWORK!=status && TIMA_ERROR_CONTENT!=status;
    }

    /**
     * Only status 0 passes. The record codes 1 and 2 do not.
     */
    public boolean isOK() {
        return status==0;
    }

    public void parse(String content) {
        // status is preset to -1001, so content with no Status tag reads as a content error. For
        // example, "<Cmd>2001</Cmd>" alone leaves status at -1001. cmd and value keep their
        // earlier values when their tags are absent.
        status = TIMA_ERROR_CONTENT;
        Document document = Jsoup.parse(content);
        Elements cmds = document.getElementsByTag("Cmd");
        if(cmds!=null && cmds.size()>0) {
            // Non-numeric tag text makes Integer.parseInt throw NumberFormatException, which
            // leaves parse uncaught.
            cmd = Integer.parseInt(cmds.first().text());
        }

        Elements sts = document.getElementsByTag("Status");
        if(sts!=null && sts.size()>0) {
            status = Integer.parseInt(sts.first().text());
        }

        Elements vss = document.getElementsByTag("Value");
        if(vss!=null && vss.size()>0) {
            value = Integer.parseInt(vss.first().text());
        }

        cusParse(document);

    }

    /**
     * No-op hook that runs after the common fields are set. Subclasses override it to fill their
     * own fields.
     */
    public void cusParse(Document document) {

    }

}
