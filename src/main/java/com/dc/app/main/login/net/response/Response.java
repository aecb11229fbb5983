/*
 * Base reply carrying the server's success flag plus its error code and message.
 */
package com.dc.app.main.login.net.response;

public class Response {
    public static final int STATUS_UNKNOWN         = -100;
    public static final int STATUS_NETWORK_ERROR   = -1000;
    public static final int STATUS_OK              = 0;

    public boolean  returnSuccess;
    public String   returnErrCode;
    public String   returnErrMsg;

    /**
     * Reports only returnSuccess; the error code and message are not checked.
     */
    public boolean isSuccessful() {
        return this.returnSuccess;
    }
}
