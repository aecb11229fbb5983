/*
 * Inflates a loading layout with an optional message line and keeps it open on outside touches.
 * The one-argument constructor passes a null message, so only the spinner shows.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dc.lib.main.common.R;

/**
 * Spinner dialog shown while a request runs. The message row shows only for non-empty text.
 * Touches outside leave it open; Back closes it.
 */
public class TimaLoadingDialog extends Dialog {
    private TextView msgView;

    public TimaLoadingDialog(@NonNull Context context) {
        // A null message counts as empty, so the message row is hidden.
        this(context, null);
    }

    public TimaLoadingDialog(@NonNull Context context, String msg) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_tima_loading_dialog);
        msgView = findViewById(R.id.tvLoadingMsg);
        // Only outside touches are blocked; cancelable stays at the Dialog default, which is why
        // Back still closes it.
        setCanceledOnTouchOutside(false);
        setMsg(msg);
    }

    private void setMsg(String msg) {
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        msgView.setText(msg);
    }
}
