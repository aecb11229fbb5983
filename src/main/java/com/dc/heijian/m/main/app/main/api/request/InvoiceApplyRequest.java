/*
 * Invoice application payload: the orders to invoice as two id arrays, plus invoice title, tax,
 * bank, amount and postal fields.
 */
package com.dc.heijian.m.main.app.main.api.request;

/**
 * 提交发票申请 请求参数
 */

public class InvoiceApplyRequest {
    /**
     * Both arrays stay null unless assigned.
     */
    public long[] orderIdList;
    public long[] vipOrderIdList;
    public int invoiceType;
    public String invoiceTitle;
    public String taxNo;
    public String invoiceAddress;
    public String invoiceBank;
    public float invoiceAmount;
    public String invoiceRemark;
    public String postName;
    public String postAddress;
    public String postMobile;
}
