/*
 * Order list reply; Order is Serializable and is a distinct type from the same-shaped Order in
 * GetNotInvoicedOrderListResponse, so one cannot be cast to the other.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取所有订单列表 响应参数
 */

public class GetAllOrderListResponse extends Response {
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
