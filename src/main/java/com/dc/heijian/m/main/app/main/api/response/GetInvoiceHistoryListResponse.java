/*
 * Invoice history reply; each Serializable InvoiceHistoryInfo holds one issued invoice with its
 * buyer, tax, bank, postal and content details.
 */
package com.dc.heijian.m.main.app.main.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 获取发票开票记录列表 响应参数
 */

public class GetInvoiceHistoryListResponse extends Response {
    public List<InvoiceHistoryInfo> list;

    public static class InvoiceHistoryInfo implements Serializable {
        /**
         * invoiceTime is a raw long and invoiceAmount a float, with no unit conversion in this
         * class.
         */
        public long id;
        public long userId;
        public String userName;
        public String invoiceNo;
        public String invoiceTitle;
        public String taxNo;
        public String invoiceBank;
        public String invoiceAddress;
        public float invoiceAmount;
        public String postName;
        public String postAddress;
        public String postMobile;
        public String invoiceRemark;
        public int invoiceType;
        public String invoiceContent;
        public long invoiceTime;
    }
}
