/*
 * Body for binding a mobile number, sent with the inherited userToken and an SMS code.
 */
package com.dc.app.main.login.net.request;

public class ReqBindPhone extends Request {
    public String   mobileNo;
    public String   appType;
    public String   appUid;
    public String   deviceToken;
    public String   verificationCode;
}
