/*
 * Status base that the other Response classes here extend; isSuccessful reads only returnSuccess,
 * ignoring code and message.
 */
package com.dc.app.main.sns2.response;

public class Response {
    public String returnErrCode;

    public String returnErrMsg;
    public boolean returnSuccess;

    public boolean isSuccessful() {
        return this.returnSuccess;
    }

    @Override
    public String toString() {
        return "Response{returnSuccess=" + this.returnSuccess + ", returnErrCode='" + this.returnErrCode + '\'' + ", returnErrMsg='" + this.returnErrMsg + '\'' + '}';
    }
}
