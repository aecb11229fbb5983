/*
 * Brand ad reply whose single VtAdInfo sits in data.
 */
package com.dc.heijian.m.main.app.main.api.response;

import com.dc.heijian.m.main.app.main.function.message.adnew.bean.VtAdInfo;

/**
 * Description: 车企广告响应类
 */
public class GetVtAdInfoResponse extends Response {
    public VtAdInfo data;
}
