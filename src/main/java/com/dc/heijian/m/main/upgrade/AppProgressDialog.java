/*
 * Non-cancelable progress dialog with an optional message line, a progress bar and a percent
 * label. setProgress updates the bar and label together; setMsg shows or hides the message line.
 */
package com.dc.heijian.m.main.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dc.heijian.m.main.R;

public class AppProgressDialog extends Dialog {
    private TextView tvMsg;
    private ProgressBar progressBar;
    private  TextView tvProgress;

    public AppProgressDialog(Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dialog_upgrade_progess);
        tvMsg = findViewById(R.id.tvMsg);
        progressBar = findViewById(R.id.progress);
        tvProgress = findViewById(R.id.tvProgress);
        // Starts the label at "0%" so it is never blank before the first update.
        setProgress(0);
        // Back press cannot close it; the caller must dismiss it when the work ends.
        this.setCancelable(false);
    }

    public AppProgressDialog(Context context, String msg) {
        this(context);
        setMsg(msg);
    }

    public void setMsg(String msg){
        // Null or empty text hides the line entirely instead of leaving a blank gap.
        if(TextUtils.isEmpty(msg)){
            tvMsg.setVisibility(View.GONE);
        }else {
            tvMsg.setVisibility(View.VISIBLE);
        }
        tvMsg.setText(msg);

    }
    public void setProgress(int progress){
        // "%%" prints a literal percent sign, so 42 becomes "42%"; the label shows the raw number
        // without range checks.
        tvProgress.setText(String.format("%s%%",progress));
        progressBar.setProgress(progress);
    }
}
