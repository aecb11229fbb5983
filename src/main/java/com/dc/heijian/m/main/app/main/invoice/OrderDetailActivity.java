/*
 * Shows one order's name, amount, number, creation time, trade time and invoice status. It reads
 * them as ready-made strings from a Bundle nested in the launching Intent under ORDER_DETAIL, and
 * closes at once if that Bundle is missing. Each value goes into its TextView through setViewText,
 * and a null value shows as empty text.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

/**
 * <p>订单详情
 */
public class OrderDetailActivity extends BaseActivity
{
    // 订单名字
    public static final String ORDER_NAME = "OrderName";
    // 订单金额
    public static final String ORDER_AMOUNT = "OrderAmount";
    // 订单编号
    public static final String ORDER_NUMBER = "OrderNumber";
    // 创建时间
    public static final String ORDER_CREATE_TIME = "OrderCreate";
    // 交易时间
    public static final String ORDER_TRATE_TIME = "OrderTrade";
    // 发票状态
    public static final String ORDER_INVOICE = "OrderInvoice";

    /**
     * Key of the Bundle extra that holds all the keys above. The sender must put the fields into a
     * Bundle stored under this name, not directly on the Intent.
     */
    public static final String ORDER_DETAIL = "InvoiceDetail";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Bundle bundle = getIntent().getBundleExtra(ORDER_DETAIL);
        // With no Bundle there is nothing to show, so the screen closes. The return stops the
        // lookups below from running on null.
        if (null == bundle)
        {
            finish();
            return;
        }
        setViewText(R.id.order_name, bundle.getString(ORDER_NAME));
        setViewText(R.id.order_amount, bundle.getString(ORDER_AMOUNT));
        setViewText(R.id.order_number, bundle.getString(ORDER_NUMBER));
        setViewText(R.id.order_create_time, bundle.getString(ORDER_CREATE_TIME));
        setViewText(R.id.order_trade_time, bundle.getString(ORDER_TRATE_TIME));
        setViewText(R.id.order_invoice_status, bundle.getString(ORDER_INVOICE));
    }

    public void clickBack(View view)
    {
        finish();
    }

    /**
     * An id missing from the layout is skipped instead of throwing, and noneNull turns a missing
     * extra into "" rather than leaving the old text.
     */
    private void setViewText(int id, String text)
    {
        TextView view = findViewById(id);
        if (null != view)
        {
            view.setText(noneNull(text));
        }
    }

    private String noneNull(String msg)
    {
        return msg == null ? "" : msg;
    }
}
