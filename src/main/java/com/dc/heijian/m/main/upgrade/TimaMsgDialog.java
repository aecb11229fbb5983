/*
 * Message dialog with an optional main message, sub-message, cancel button and confirm button,
 * built only through the nested Builder. The Builder creates the dialog up front; each setter
 * writes text straight into its view and records the string. create() then shows each part only if
 * its string was set, hiding the whole button row when neither button was set; show() is create()
 * followed by Dialog.show().
 */
package com.dc.heijian.m.main.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dc.heijian.m.main.R;

public class TimaMsgDialog extends Dialog {
    private TextView tvMsg;
    private LinearLayout llSubMsg;
    private TextView tvSubMsg;
    private LinearLayout llCancel;
    private TextView tvCancel;
    private LinearLayout llConfirm;
    private TextView tvConfirm;
    private LinearLayout llBtnLayout;

    /**
     * Private, so instances come only from Builder.
     */
    private TimaMsgDialog(@NonNull Context context) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.layout_msg_dialog);
        tvMsg = findViewById(R.id.tvMsg);
        llSubMsg = findViewById(R.id.llSubMsg);
        tvSubMsg = findViewById(R.id.tvSubMsg);
        llCancel = findViewById(R.id.llCancel);
        tvCancel = findViewById(R.id.tvCancel);
        llConfirm = findViewById(R.id.llConfirm);
        tvConfirm = findViewById(R.id.tvConfirm);
        llBtnLayout = findViewById(R.id.llBtnLayout);
        // Touches outside do not close it; cancelability by back press is left at the Dialog
        // default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * These getters expose the inner views for extra styling after the Builder has filled them.
     */
    public TextView getMsgView(){
        return tvMsg;
    }

    public TextView getNegativeView(){
        return tvCancel;
    }
    public TextView getPositiveView(){
        return tvConfirm;
    }
    public TextView getSubMsgView(){
        return tvSubMsg;
    }

    public static class Builder{
        /**
         * Made in the constructor so setters can write into its views at once; every create() call
         * returns this same instance.
         */
        private TimaMsgDialog timaMsgDialog;
        private Context mContext;

        /**
         * These strings only record whether each part was set: null means create() hides that
         * part.
         */
        private String txMsg;
        private String txSubMsg;
        private String txConfirm;
        private String txCancel;
        public Builder(Context context) {
            mContext = context;
            timaMsgDialog = new TimaMsgDialog(context);
        }

        public TimaMsgDialog create(){
            // The test is for null, not emptiness, so setMsg("") keeps an empty but visible
            // message.
            if(txMsg == null){
                this.timaMsgDialog.tvMsg.setVisibility(View.GONE);
            }else {
                this.timaMsgDialog.tvMsg.setVisibility(View.VISIBLE);
            }
            if(txSubMsg == null){
                this.timaMsgDialog.llSubMsg.setVisibility(View.GONE);
            }else {
                this.timaMsgDialog.llSubMsg.setVisibility(View.VISIBLE);
            }
            if(txCancel == null){
                this.timaMsgDialog.llCancel.setVisibility(View.GONE);
            }else {
                this.timaMsgDialog.llCancel.setVisibility(View.VISIBLE);
            }
            if(txConfirm == null){
                this.timaMsgDialog.llConfirm.setVisibility(View.GONE);
            }else {
                this.timaMsgDialog.llConfirm.setVisibility(View.VISIBLE);
            }

            // Example: only setPositiveButton called, so cancel is hidden, confirm shown and the
            // row stays visible.
            if(txCancel == null && txConfirm == null){
                this.timaMsgDialog.llBtnLayout.setVisibility(View.GONE);
            }else {
                this.timaMsgDialog.llBtnLayout.setVisibility(View.VISIBLE);
            }
            return timaMsgDialog;
        }
        public Builder setMsg(String msg){
            this.txMsg = msg;
            this.timaMsgDialog.tvMsg.setText(msg);
            return this;
        }
        public Builder setMsg(CharSequence msg){
            // A null CharSequence throws NullPointerException here, unlike the String overload,
            // which accepts null.
            this.txMsg = msg.toString();
            this.timaMsgDialog.tvMsg.setText(msg);
            return this;
        }
        public Builder setMsg(@StringRes int msgId){
            return setMsg(mContext.getString(msgId));
        }
        public Builder setNegativeButton(String msg, final DialogInterface.OnClickListener clickListener){
            this.txCancel = msg;
            this.timaMsgDialog.tvCancel.setText(msg);
            // Replaces any earlier listener; without a listener a click dismisses, while with one
            // the listener must dismiss the dialog itself.
            this.timaMsgDialog.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        // Passes 0 as which, and the positive button passes 1, so one shared
                        // listener can tell them apart.
                        clickListener.onClick(timaMsgDialog,0);
                    }else {
                        timaMsgDialog.dismiss();
                    }

                }
            });
            return this;
        }
        public Builder setNegativeButton(@StringRes int msgId, final DialogInterface.OnClickListener clickListener){
            return setNegativeButton(mContext.getString(msgId),clickListener);
        }
        public Builder setPositiveButton(String msg, final DialogInterface.OnClickListener clickListener){
            // Recording the text makes create() show llConfirm; a null msg leaves it hidden.
            this.txConfirm = msg;
            this.timaMsgDialog.tvConfirm.setText(msg);
            this.timaMsgDialog.tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener!=null){
                        // Passes 1 as which; the dialog stays open unless the listener dismisses
                        // it.
                        clickListener.onClick(timaMsgDialog,1);
                    }else {
                        timaMsgDialog.dismiss();
                    }
                }
            });
            return this;
        }
        public Builder setPositiveButton(@StringRes int msgId, final DialogInterface.OnClickListener clickListener){
            return setPositiveButton(mContext.getString(msgId),clickListener);
        }
        public Builder setSubMsg(String msg){
            // Null hides the whole llSubMsg container in create(), not just its text.
            this.txSubMsg = msg;
            this.timaMsgDialog.tvSubMsg.setText(msg);
            return this;
        }

        public Builder setSubMsg(CharSequence msg){
            // toString on a null CharSequence throws NullPointerException.
            this.txSubMsg = msg.toString();
            this.timaMsgDialog.tvSubMsg.setText(msg);
            return this;
        }
        public Builder setSubMsg(@StringRes  int id){
           return setSubMsg(mContext.getString(id));
        }


        public TimaMsgDialog show(){
           // The local shares its name with the field but is the same instance that create()
           // returns.
           TimaMsgDialog timaMsgDialog= create();
           timaMsgDialog.show();
           return timaMsgDialog;
        }

    }
}
