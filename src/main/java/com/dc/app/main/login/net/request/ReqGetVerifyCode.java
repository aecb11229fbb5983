/*
 * Body for requesting an SMS code; every field, including timestamp, is sent as a string.
 */
package com.dc.app.main.login.net.request;

public class ReqGetVerifyCode {
    public String   mobileNo;
    public String   appKey;
    public String   timestamp;
    public String   sign;
    public String   smsCodeType;
}
