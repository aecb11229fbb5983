package com.dc.heijian.m.main.app.main.api.response;

/**
 * Description: 上传展示次数 响应类
 */
public class UploadVtAdCountResponse extends Response {
}
