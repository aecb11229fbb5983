/*
 * Mobile sign-in reply adding a token to the base result fields.
 */
package com.dc.heijian.m.main.app.main.api.response;

public class SignIn4MobileResponse extends Response {
    /**
     * 登录唯一凭证
     */
    public String token;
}
