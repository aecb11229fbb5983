/*
 * Shows one invoice's fields, passed in a nested bundle by InvoiceHistoryActivity, and lets the
 * user open that invoice's order list or the invoice help screen. The invoice id read in onCreate
 * is the value clickHistoryOrder forwards to InvoiceHistoryOrderActivity.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

public class InvoiceHistoryDetailActivity extends BaseActivity {

    public static final String HISTORY_DETAIL = "InvoiceHistoryDetail";
    public static final String HISTORY_ID = "InvoiceHistoryId";
    public static final String HISTORY_TYPE = "InvoiceHistoryType";
    public static final String HISTORY_TITLE = "InvoiceHistoryTitle";
    public static final String HISTORY_TAX = "InvoiceHistoryTax";
    public static final String HISTORY_CONTENT = "InvoiceHistoryContent";
    public static final String HISTORY_AMOUNT = "InvoiceHistoryAmount";
    public static final String HISTORY_TIME = "InvoiceHistoryTime";
    public static final String HISTORY_POST_NAME = "InvoiceHistoryPostName";
    public static final String HISTORY_POST_MOBILE = "InvoiceHistoryPostMobile";
    public static final String HISTORY_ADDR = "InvoiceHistoryAddr";

    private long orderId;

    /**
     * Turns null into an empty string so a missing field clears the view instead of passing null
     * to setText.
     */
    private String noneNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * If the layout has no view with that id, the field is silently skipped.
     */
    private void bindText(int id, String text) {
        TextView textView = findViewById(id);
        if (textView != null) {
            textView.setText(noneNull(text));
        }
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickHistoryOrder(View view){
        Intent intent = new Intent();
        // Forwards the id read in onCreate; if the bundle had no HISTORY_ID, Bundle.getLong
        // returns 0 and that value is sent.
        intent.putExtra(InvoiceHistoryOrderActivity.QUERY_ID, orderId);
        intent.setClass(this, InvoiceHistoryOrderActivity.class);
        startActivity(intent);
    }

    public void clickInvoiceHelp(View view){
        Intent intent = new Intent(this, InvoiceHelpActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history_detail);

        // Without the nested bundle there is nothing to show, so the screen closes before any
        // field is bound.
        Bundle bundle = getIntent().getBundleExtra(HISTORY_DETAIL);
        if (bundle == null) {
            finish();
            return;
        }
        orderId = bundle.getLong(HISTORY_ID);
        bindText(R.id.invoice_history_type, bundle.getString(HISTORY_TYPE));
        bindText(R.id.invoice_history_title, bundle.getString(HISTORY_TITLE));
        bindText(R.id.invoice_history_tax, bundle.getString(HISTORY_TAX));
        bindText(R.id.invoice_history_content, bundle.getString(HISTORY_CONTENT));
        bindText(R.id.invoice_history_amount, bundle.getString(HISTORY_AMOUNT));
        bindText(R.id.invoice_history_time, bundle.getString(HISTORY_TIME));
        bindText(R.id.invoice_history_post_name, bundle.getString(HISTORY_POST_NAME));
        bindText(R.id.invoice_history_post_mobile, bundle.getString(HISTORY_POST_MOBILE));
        bindText(R.id.invoice_history_post_addr, bundle.getString(HISTORY_ADDR));
    }
}
