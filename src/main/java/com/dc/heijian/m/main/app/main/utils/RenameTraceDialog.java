/*
 * Builds a themed text-entry dialog from dialog_rename_trace. The constructor fills the title and
 * the field, then setButton wires each button to read the field at click time. The button passes
 * its listener the dialog and the text, or defText for an empty field. Nothing dismisses the
 * dialog on its own, so each listener decides whether it closes. setEditInputType can change the
 * keyboard type after construction.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.heijian.m.main.R;

/**
 * Dialog with a title, one edit field and two buttons. The field starts with text and shows hint
 * when emptied; a button reports the field's text, or defText when the field is empty. Listeners
 * dismiss the dialog themselves.
 */
public class RenameTraceDialog extends Dialog {

    /**
     * Receives the dialog, so the listener can dismiss it, and the resolved text.
     */
    public interface DialogClickListener {
        void onClick(DialogInterface dialog, String text);
    }

    private EditText editText;

    public RenameTraceDialog(Context context, String title, String text, String defText, String hint,
                             String negText, DialogClickListener negListener,
                             String posText, DialogClickListener posListener) {
        super(context, R.style.dialogTheme);
        setContentView(R.layout.dialog_rename_trace);
        ((TextView) findViewById(R.id.rename_title)).setText(title);
        editText = findViewById(R.id.rename_edit);
        editText.setText(text);
        editText.setHint(hint);
        setButton(R.id.rename_cancel, negText, defText, negListener);
        setButton(R.id.rename_confirm, posText, defText, posListener);
    }

    public void setEditInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Both buttons share this logic. listener must not be null, since the click calls it directly.
     */
    private void setButton(int id, String label, final String defText, final DialogClickListener listener) {
        TextView button = findViewById(id);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, so edits count. A cleared field
                // yields defText, while "  " is passed as is because isEmpty does not trim.
                String input = editText.getText().toString();
                listener.onClick(RenameTraceDialog.this, TextUtils.isEmpty(input) ? defText : input);
            }
        });
    }
}
