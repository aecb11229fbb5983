/*
 * Plain request holder of three string fields, all null until set.
 */
package com.dc.heijian.m.main.app.main.api.request;

/**
 * Description: 品牌广告请求
 */
public class GetVtAdInfoRequest {
    public String x;
    public String y;
    public String partnerCode;
}
