package com.dc.heijian.m.main.app.main.api.request;

/**
 * 获取广告详情列表的请求
 *
 */

public class GetAdInfoListRequest extends Request {
}
