/*
 * Base for every parsed device reply: the status, command echo fields and, for async requests, the
 * OkHttp call. Subclasses add the command-specific fields that Gson fills by name.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

import okhttp3.Call;

@SuppressWarnings("all")
public class DeviceResponse {
    public int status;
    public int cmd;
    public int type;
    public int value;
    public String param;
    public String str;
    /**
     * Set only by the async path of the engine, so the caller can cancel the request; it stays
     * null for synchronous replies.
     */
    public Call call;

    public static final int TIMA_ERROR_OK = 0;

    public static final int TIMA_ERROR_CMD_NOT_EXIST = -2;
    public static final int TIMA_ERROR_EXEC_FAIL = -3;
    public static final int TIMA_ERROR_NETWORK_ERROR = -4;

    public static final int TIMA_ERROR_FAIL = -1;
    /**
     * Unlike the other codes, these two are set by the engine itself: -1000 for transport or parse
     * failures and -256 for empty replies.
     */
    public static final int TIMA_ERROR_NETWORK = -1000;
    public static final int TIMA_ERROR_UNKNOWN = -256;
    public boolean isOK(){
        return status == TIMA_ERROR_OK;
    }
}
