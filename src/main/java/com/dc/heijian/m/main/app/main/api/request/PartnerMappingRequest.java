package com.dc.heijian.m.main.app.main.api.request;

/**
 * 获取合作商接口 请求参数
 */

public class PartnerMappingRequest {
}
