/*
 * Reuses DrWifiAndPswSettingDialog's two-field layout and static helpers to edit a single value,
 * hiding the password row. The listener gets the trimmed text of that one field on each click.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.lib.main.common.R;

/**
 * Dialog with one text field, for a recorder's Wi-Fi name or password: its current text, a tip
 * above it (hidden when empty) and a hint. The buttons pass the trimmed text to their listeners,
 * which decide whether to dismiss.
 */
public class DrWifiSettingDialog extends Dialog {

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, String text);
    }

    /**
     * Read again at click time, so the listener sees the current edit rather than the initial
     * content.
     */
    private final EditText edit;

    public DrWifiSettingDialog(Context context, String title, String content, String tip, String hint,
                               String negative, DialogClickListener negativeListener,
                               String positive, DialogClickListener positiveListener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_dr_wifi_setting);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // Only the name row is filled, using the shared helper so the tip hiding and hint behave
        // the same as in the two-field dialog.
        edit = DrWifiAndPswSettingDialog.field(this, R.id.tvNameTip, R.id.etName, content, tip, hint);
        // Both the password tip and its field are hidden, so the layout shows one row; the hidden
        // EditText keeps whatever the layout gives it.
        findViewById(R.id.tvPswTip).setVisibility(View.GONE);
        findViewById(R.id.etPsw).setVisibility(View.GONE);
        button(R.id.btnNegative, negative, negativeListener);
        button(R.id.btnPositive, positive, positiveListener);
    }

    /**
     * Same contract as the two-field dialog: nothing is dismissed here, and a null listener leaves
     * the button inert.
     */
    private void button(int id, String text, final DialogClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DrWifiSettingDialog.this, DrWifiAndPswSettingDialog.text(edit));
                }
            }
        });
    }

    /**
     * The field then takes only printable ASCII, up to 32 characters, as in
     * DrWifiAndPswSettingDialog.
     */
    public void setEditAcceptedByCharNum() {
        // Must be called after construction, since it replaces the field's input type and filters.
        DrWifiAndPswSettingDialog.acceptCharNum(edit);
    }
}
