/*
 * Vehicle sign-in reply adding a token to the base result fields.
 */
package com.dc.heijian.m.main.app.main.api.response;

public class SignIn4VehicleResponse extends Response {
    /**
     * 车载APP登录唯一凭证
     */
    public String token;
}
