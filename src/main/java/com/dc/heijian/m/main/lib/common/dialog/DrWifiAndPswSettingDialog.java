/*
 * Builds a two-field dialog from one shared layout and wires its two buttons to a listener
 * interface that receives the dialog and both current texts. The static helpers field, text and
 * acceptCharNum also serve DrWifiSettingDialog, which fills the same layout with only the name
 * field. Call setEditAcceptedByCharNum after construction, because it replaces whatever input type
 * and filters the layout gave the fields.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.lib.main.common.R;

/**
 * Dialog that edits a recorder's Wi-Fi name and password. Each field has its current text, a tip
 * above it (hidden when empty) and a hint. The buttons pass the trimmed texts to their listeners,
 * which decide whether to dismiss.
 */
public class DrWifiAndPswSettingDialog extends Dialog {

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, String name, String psw);
    }

    /**
     * The fields are read again on every button click, so the listener always gets what the user
     * has typed by then.
     */
    final EditText nameEdit;
    final EditText pswEdit;

    public DrWifiAndPswSettingDialog(Context context, String title,
                                     String nameContent, String nameTip, String nameHint,
                                     String pswContent, String pswTip, String pswHint,
                                     String negative, DialogClickListener negativeListener,
                                     String positive, DialogClickListener positiveListener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_dr_wifi_setting);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        nameEdit = field(this, R.id.tvNameTip, R.id.etName, nameContent, nameTip, nameHint);
        pswEdit = field(this, R.id.tvPswTip, R.id.etPsw, pswContent, pswTip, pswHint);
        button(R.id.btnNegative, negative, negativeListener);
        button(R.id.btnPositive, positive, positiveListener);
    }

    /** Fills one field of the dialog's layout: its tip (hidden when empty), text and hint. */
    static EditText field(Dialog dialog, int tipId, int editId, String content, String tip, String hint) {
        TextView tipView = dialog.findViewById(tipId);
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        EditText edit = dialog.findViewById(editId);
        edit.setText(content);
        edit.setHint(hint);
        return edit;
    }

    /**
     * The click only reports to the listener and never dismisses, so the listener must call
     * dismiss itself on the DialogInterface. A null listener makes the button do nothing.
     */
    private void button(int id, String text, final DialogClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DrWifiAndPswSettingDialog.this, text(nameEdit), text(pswEdit));
                }
            }
        });
    }

    /**
     * Only leading and trailing whitespace is removed, so "  cam 1 " reaches the listener as "cam
     * 1".
     */
    static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    /**
     * Both fields then take only printable ASCII (letters, digits and symbols, no spaces), which
     * every recorder accepts in an SSID or key, up to 32 characters.
     */
    public void setEditAcceptedByCharNum() {
        acceptCharNum(nameEdit);
        acceptCharNum(pswEdit);
    }

    /**
     * Replaces any filters set earlier on the field. The visible-password variation shows typed
     * characters in plain text, even in the password field.
     */
    static void acceptCharNum(EditText edit) {
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Filters run in array order: the length limit first trims the insertion to fit 32
        // characters, then the character filter drops unwanted ones. Pasting "my wifi" yields
        // "mywifi".
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32), (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // c > ' ' drops the space and every control character, and c < 127 drops DEL and
                // anything outside ASCII, so 'é' or a Chinese character is removed.
                if (c > ' ' && c < 127) kept.append(c);
            }
            // Returning null accepts the insertion unchanged, which keeps its spans. Otherwise
            // only the kept characters replace it, and an empty result blocks the insertion
            // entirely.
            return kept.length() == end - start ? null : kept;
        }});
    }
}
