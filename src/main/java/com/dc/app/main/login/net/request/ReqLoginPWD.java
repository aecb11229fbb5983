/*
 * Password login body; it has no userToken because it does not extend Request.
 */
package com.dc.app.main.login.net.request;

public class ReqLoginPWD {
    public String   userName;
    public String   password;
    public String   deviceToken;
}
