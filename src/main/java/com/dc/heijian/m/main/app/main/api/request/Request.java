package com.dc.heijian.m.main.app.main.api.request;

/**
 * 带Token的请求基类
 */

public class Request {

    /**
     * 云端生成的Token
     */
    public String token;
}
