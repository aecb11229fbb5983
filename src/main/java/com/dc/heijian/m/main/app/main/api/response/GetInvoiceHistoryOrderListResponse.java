/*
 * Reply listing the orders behind one invoice record; invoiceStatus here is a long, unlike the int
 * in the other Order types, so copying it into those needs a cast.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取发票开票记录明细 响应参数
 */

public class GetInvoiceHistoryOrderListResponse extends Response {
    public List<InvoiceHistoryOrderInfo> list;

    public static class InvoiceHistoryOrderInfo implements Serializable {
        public long invoiceStatus;
        public long orderId;
        public String orderNo;
        public long createTime;
        public String packageName;
        public String orderType;
        public float packageAmount;
        public long tradeTime;
    }
}
