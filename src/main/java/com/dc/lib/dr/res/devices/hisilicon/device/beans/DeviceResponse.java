package com.dc.lib.dr.res.devices.hisilicon.device.beans;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Base reply parser. It sets status, collects var assignments into map, then calls cusParseX so
 * subclasses can fill their own fields.
 */
public class DeviceResponse {

    public static final int TIMA_ERROR_OK               = 0;
    public static final int TIMA_ERROR_FAIL             = -1;   //Normal failure
    public static final int TIMA_ERROR_NOBUF            = -2;   //Insufficient memory
    public static final int TIMA_ERROR_FILE_LOCKED      = -3;   //The file is not deleted, the read-only file cannot be deleted
    public static final int TIMA_ERROR_DELETE_FAILED    = -4;
    public static final int TIMA_ERROR_MOVIE_FULL       = -5;   //The video memory is full, it is full
    public static final int TIMA_ERROR_MOVIE_WR_ERROR   = -6;   //Video write error
    public static final int TIMA_ERROR_MOVIE_SLOW       = -7;   //The SD card is too slow to record
    public static final int TIMA_ERROR_BATTERY_LOW      = -8;   //The battery is low and cannot be turned on.
    public static final int TIMA_ERROR_STORAGE_FULL     = -9;   //The storage space is insufficient and the alert should be stopped
    public static final int TIMA_ERROR_NOFILE           = -10;  //No file
    public static final int TIMA_ERROR_PAR_ERR          = -11;  //Command argument error
    public static final int TIMA_ERROR_CMD_NOTFOUND     = -256; //The command does not exist

    public static final int TIMA_ERROR_NETWORK          = -100; //Network error

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    /**
     * Filled by parse from entries of the form var key="value"; followed by CR LF. A repeated key
     * keeps its last value.
     */
    public HashMap<String,String> map = new HashMap<>();
    public int status;
    public int cmd;
    public int value;

    public Call call;

    private static final String VAR_PREFIX = "var ";
    private static final String VALUE_START = "=\"";
    private static final String VALUE_END = "\";\r\n";

    /**
     * Scans from each "var " to the next =" and ";CRLF. Example: var count="12"; CRLF stores count
     * -> 12, with key and value trimmed. Stops at the first entry whose markers are missing or out
     * of order; pairs read before it stay in vars. Returns the number of pairs stored.
     */
    private int parseVars(String s, Map<String,String> vars){

        int read=0;
        if(vars == null) return 0;

        int vrPos = s.indexOf(VAR_PREFIX, 0);
        while (vrPos >= 0){
            int valueStartPos = s.indexOf(VALUE_START, vrPos);
            int valueEndPos = s.indexOf(VALUE_END, vrPos);
            if(vrPos < valueStartPos && valueStartPos < valueEndPos) {
                String key = s.substring(vrPos + VAR_PREFIX.length(), valueStartPos).trim();
                String value = s.substring(valueStartPos + VALUE_START.length(), valueEndPos).trim();
                vars.put(key, value);
                read++;
                // Resumes after the terminator, so text inside a value is not rescanned.
                vrPos = s.indexOf(VAR_PREFIX, valueEndPos + VALUE_END.length());
            }
            else break;
        }

        return  read;
    }

    /**
     * Only status 0, TIMA_ERROR_OK, counts as success.
     */
    public boolean isOK() {
        return status == 0;
    }

    public void parse(String responseString) {
        // responseString must be non-null. Status defaults to failure, and only the checks below
        // move it off -1.
        status = -1;

        // Any reply containing "Success" or the substring "var" counts as OK, and no error code is
        // read.
        if(responseString.contains("Success") || responseString.contains("var")) {
            status = 0;
        }
        else {

            if(responseString.contains("SvrFuncResult")) {
                // Takes the text between =" after SvrFuncResult and the next quote as the code. A
                // missing or non-numeric code leaves status at -1.
                int keyPos = responseString.indexOf("SvrFuncResult");
                int codeStart = responseString.indexOf(VALUE_START, keyPos);
                int codeEnd = codeStart < 0 ? -1 : responseString.indexOf('"', codeStart + VALUE_START.length());
                if(codeStart >= 0 && codeEnd >= 0) {
                    String temp = responseString.substring(codeStart + VALUE_START.length(), codeEnd).trim();
                    try {
                        status = Integer.parseInt(temp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs whatever the status is. cusParseX comes last so subclasses see a filled map.
        parseVars(responseString, map);
        cusParseX(responseString);
    }

    /**
     * 自定义解析回复
     */
    public void cusParseX(String responseString) {

    }
}
