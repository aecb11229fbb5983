/*
 * SMS-code login body, sent without a userToken because it does not extend Request.
 */
package com.dc.app.main.login.net.request;

public class ReqLoginSMS {
    public String   mobileNo;
    public String   deviceToken;
    public String   verificationCode;   // 验证码
}
