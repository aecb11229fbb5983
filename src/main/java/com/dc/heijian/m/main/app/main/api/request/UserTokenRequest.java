package com.dc.heijian.m.main.app.main.api.request;

/**
 * @description: 获取用户Vip信息 请求参数;获取用户当前Vip信息 请求参数
 */

public class UserTokenRequest {
    /**
     * Both VIP info queries use this class, and only the user token is sent.
     */
    public String userToken;
}
