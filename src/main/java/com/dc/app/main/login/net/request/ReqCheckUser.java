/*
 * Body pairing a mobile number with the device token, sent without a userToken.
 */
package com.dc.app.main.login.net.request;

public class ReqCheckUser {
    public String   mobileNo;
    public String   deviceToken;
}
