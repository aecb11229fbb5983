/*
 * Body for checking an SMS code for a number; it has no userToken because it does not extend
 * Request.
 */
package com.dc.app.main.login.net.request;

public class ReqCheckVerifyCode {
    public String   mobileNo;
    public String   smsCodeType;
    public String   verificationCode;
}
