/*
 * Third-party login body carrying that platform's access token and uid.
 */
package com.dc.app.main.login.net.request;

public class ReqThirdLogin {
    public String   accessToken;
    public String   appType;
    public String   appUid;
    public String   deviceToken;
}
