/*
 * Account deletion body: the inherited userToken plus an SMS verification code.
 */
package com.dc.app.main.login.net.request;

public class ReqDeleteAccount extends Request {
    public String   verificationCode;
}
