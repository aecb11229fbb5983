/*
 * Shows a note dialog whose "no remind" checkbox is stored in the carnet preferences under
 * remind_key, which defaults to true. The constructor builds the dialog and reads the flag once.
 * showIfNeed shows the dialog only while the flag is true, and the confirm button saves the
 * inverse of the checkbox.
 */
package com.dc.app.vt.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.SPUtils;

public class RemindDialog {
    private Context context;
    private AlertDialog dialog;
    private boolean noRemind;
    private boolean shouldRemind;
    private static final String TAG = "RemindDialog";

    private static final String PREFS_NAME = "carnet";
    private static final String KEY_REMIND = "remind_key";

    public RemindDialog(Context context) {
        this.context = context;
        buildDialog();
    }

    private void buildDialog() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_version_note, null);
        CheckBox cb = rootView.findViewById(R.id.cbNoRemind);
        TextView confirm = rootView.findViewById(com.dc.app.common.dr.R.id.tvConfirm);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(rootView);
        dialog.setCanceledOnTouchOutside(false);
        // The listener is registered before setChecked below, so the initial checkbox state is
        // also copied into noRemind.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noRemind = isChecked;
            }
        });

        shouldRemind = SPUtils.getInstance(PREFS_NAME).getBoolean(KEY_REMIND, true);
        if (shouldRemind) {
            cb.setChecked(false);
        } else {
            cb.setChecked(true);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Checking the box stores false, so later instances skip the dialog in showIfNeed.
                SPUtils.getInstance(PREFS_NAME).put(KEY_REMIND, !noRemind);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void showIfNeed() {
        if (shouldRemind) {
            // Any exception thrown by show is logged and not rethrown.
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e(TAG, "showIfNeed crash:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
