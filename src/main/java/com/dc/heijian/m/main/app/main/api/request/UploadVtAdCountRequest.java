package com.dc.heijian.m.main.app.main.api.request;

/**
 * Description: 上传展示次数 请求参数
 */
public class UploadVtAdCountRequest {
    // 品牌广告id
    public long id;
    // 展示次数
    public long displayTimes;
}
