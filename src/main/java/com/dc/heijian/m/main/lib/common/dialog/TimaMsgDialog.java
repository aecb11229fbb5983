/*
 * Builds a modal message dialog with an optional main message, an optional sub-message and up to
 * two buttons. The Builder creates the dialog at once in its own constructor, and each setter
 * records its value and writes the text or click handler straight into the dialog's views.
 * create() then only decides visibility: any part whose value is still null is hidden, and the
 * button row goes when both buttons are unset. Callers reach the dialog only through the Builder,
 * since the constructor is private.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dc.lib.main.common.R;

public class TimaMsgDialog extends Dialog {
    private TextView msgView;
    private LinearLayout subMsgLayout;
    private TextView subMsgView;
    private LinearLayout cancelLayout;
    private LinearLayout confirmLayout;
    private LinearLayout btnLayout;
    private TextView negativeView;
    private TextView positiveView;

    public TextView getMsgView() {
        return msgView;
    }

    public TextView getNegativeView() {
        return negativeView;
    }

    public TextView getPositiveView() {
        return positiveView;
    }

    public TextView getSubMsgView() {
        return subMsgView;
    }

    /**
     * Looks up each child view once so the Builder can write into them.
     * setCanceledOnTouchOutside(false) stops outside taps from closing the dialog, but the back
     * key still cancels by default.
     */
    private TimaMsgDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_msg_dialog);
        msgView = findViewById(R.id.tvMsg);
        subMsgLayout = findViewById(R.id.llSubMsg);
        subMsgView = findViewById(R.id.tvSubMsg);
        cancelLayout = findViewById(R.id.llCancel);
        negativeView = findViewById(R.id.tvCancel);
        confirmLayout = findViewById(R.id.llConfirm);
        positiveView = findViewById(R.id.tvConfirm);
        btnLayout = findViewById(R.id.llBtnLayout);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private Context context;
        private String msg;
        private String positiveText;
        private String negativeText;
        private String subMsg;
        /**
         * Created in the Builder's constructor and reused, so create() and show() return the same
         * dialog every time they are called on one Builder.
         */
        private TimaMsgDialog dialog;

        public Builder(Context context) {
            this.context = context;
            dialog = new TimaMsgDialog(context);
        }

        /**
         * Visibility follows from null checks only, so an empty string still shows its view, and
         * setMsg(null) after an earlier text hides the message again.
         */
        public TimaMsgDialog create() {
            if (msg == null) {
                dialog.msgView.setVisibility(View.GONE);
            } else {
                dialog.msgView.setVisibility(View.VISIBLE);
            }

            if (subMsg == null) {
                dialog.subMsgLayout.setVisibility(View.GONE);
            } else {
                dialog.subMsgLayout.setVisibility(View.VISIBLE);
            }

            if (negativeText == null) {
                dialog.cancelLayout.setVisibility(View.GONE);
            } else {
                dialog.cancelLayout.setVisibility(View.VISIBLE);
            }

            if (positiveText == null) {
                dialog.confirmLayout.setVisibility(View.GONE);
            } else {
                dialog.confirmLayout.setVisibility(View.VISIBLE);
            }
            // Hides the container as well, so no empty button strip remains when neither button
            // was set.
            if ((negativeText == null) && (positiveText == null)) {
                dialog.btnLayout.setVisibility(View.GONE);
            } else {
                dialog.btnLayout.setVisibility(View.VISIBLE);
            }

            return dialog;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            dialog.msgView.setText(msg);
            return this;
        }

        public Builder setMsg(@StringRes int resId) {
            return setMsg(context.getString(resId));
        }

        public Builder setSubMsg(String msg) {
            this.subMsg = msg;
            dialog.subMsgView.setText(msg);
            return this;
        }

        public Builder setSubMsg(@StringRes int resId) {
            return setSubMsg(context.getString(resId));
        }

        public Builder setNegativeButton(String text, final DialogInterface.OnClickListener clickListener) {
            negativeText = text;
            dialog.negativeView.setText(text);
            dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog is not dismissed here: the listener gets which =
                    // 0 and must close the dialog itself. Without a listener, a click just
                    // dismisses.
                    if (clickListener != null) {
                        clickListener.onClick(dialog, 0);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, final DialogInterface.OnClickListener clickListener) {
            return setNegativeButton(context.getString(textId), clickListener);
        }

        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener clickListener) {
            positiveText = text;
            dialog.positiveView.setText(text);
            dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Positive clicks report which = 1, so one listener shared by both buttons
                        // can tell them apart.
                        clickListener.onClick(dialog, 1);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, final DialogInterface.OnClickListener clickListener) {
            return setPositiveButton(context.getString(textId), clickListener);
        }

        public TimaMsgDialog show() {
            // Visibility is applied here before showing, so setters called after show() change
            // text but not which parts are visible.
            TimaMsgDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
