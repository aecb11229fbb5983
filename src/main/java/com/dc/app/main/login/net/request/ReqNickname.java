/*
 * Body for changing the nickname, authenticated by the inherited userToken.
 */
package com.dc.app.main.login.net.request;

public class ReqNickname extends Request {
    public String nickName;
}
