/*
 * Request carrying an id and a user token for invoice record details.
 */
package com.dc.heijian.m.main.app.main.api.request;

/**
 * 获取发票开票记录明细 请求参数
 */

public class InvoiceHistoryOrderListRequest {
    public long id;
    public String userToken;
}
