/*
 * Shows a progress dialog whose seek bar shows a percentage that only code can change, with an
 * optional message and an optional close button. The constructor hides both the message and the
 * close button and blocks touches on the bar. setMsg, setProgress and setCloseButton turn those
 * parts on as needed.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dc.lib.main.common.R;

public class TimaProgressDialog extends Dialog {
    private TextView progressView;
    private TextView msgView;
    private SeekBar seekBar;
    private ImageView closeButton;
    private Context context;

    public TimaProgressDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_progress_dialog);
        progressView = findViewById(R.id.tvProgress);
        msgView = findViewById(R.id.tvMsg);
        seekBar = findViewById(R.id.seekBar);
        closeButton = findViewById(R.id.ivClose);
        msgView.setVisibility(View.GONE);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // Must run after the views are looked up, since it hides closeButton and replaces the
        // bar's touch handling.
        lockSeekBar();
    }

    public TimaProgressDialog(Context context, String msg) {
        this(context);
        setMsg(msg);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void lockSeekBar() {
        closeButton.setVisibility(View.GONE);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag the bar and only
                // setProgress moves it.
                return true;
            }
        });
    }

    public TextView getMsgView() {
        return msgView;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public TextView getProgressView() {
        return progressView;
    }

    public void setCloseButton(final DialogInterface.OnClickListener listener) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with which = 0 and no null check, so the listener must not be null. The
                // dialog stays open unless the listener dismisses it.
                listener.onClick(TimaProgressDialog.this, 0);
            }
        });
    }

    public void setMsg(String msg) {
        // Null and empty text both hide the message view.
        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
        }
        msgView.setText(msg);
    }

    public void setMsg(@StringRes int resId) {
        setMsg(context.getString(resId));
    }

    public void setProgress(int progress) {
        // For example, 42 gives "42%". The label is not limited, but the bar keeps the value
        // within its own range, so getProgress can differ from the label.
        progressView.setText(String.format("%s%%", progress));
        seekBar.setProgress(progress);
    }
}
