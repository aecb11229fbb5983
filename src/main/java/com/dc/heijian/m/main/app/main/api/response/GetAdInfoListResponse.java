/*
 * Wraps the ad details list in adinfoList, null until set.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.dc.heijian.m.main.push.ad.AdInfo;

import java.util.List;

/**
 * 获取广告详情列表的返回
 *
 */

public class GetAdInfoListResponse {
    public List<AdInfo> adinfoList;
}
