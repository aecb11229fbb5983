/*
 * Static help screen about applying for and sending invoices. onCreate shows its fixed layout and
 * clickBack closes it, which returns to the screen that opened it.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

/**
 * <p>开票说明: how invoices are applied for and sent. Opened from an invoice's detail screen.
 */
public class InvoiceHelpActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_help);
    }

    /**
     * The single View parameter is the signature an android:onClick attribute in a layout needs.
     */
    public void clickBack(View view) {
        finish();
    }
}
