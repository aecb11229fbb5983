/*
 * Reply listing orders still open for invoicing; its Serializable Order mirrors
 * GetAllOrderListResponse.Order field for field but is a separate type, so values must be copied,
 * not cast.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取可开票订单列表 响应参数
 */

public class GetNotInvoicedOrderListResponse extends Response {
    public List<Order> list;

    public static class Order implements Serializable {
        public long orderId;
        public String packageName;
        public int invoiceStatus;
        public String orderType;
        public long tradeTime;
        public String orderNo;
        public float packageAmount;
        public long createTime;
    }
}
