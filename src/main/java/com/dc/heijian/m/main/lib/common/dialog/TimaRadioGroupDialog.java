/*
 * Shows a titled single-choice dialog built from a list of strings, with one radio button per item
 * and the given index preselected; a tap outside closes it.
 */
package com.dc.heijian.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dc.lib.main.common.R;

import java.util.List;

public class TimaRadioGroupDialog extends Dialog {
    private RadioGroup radioGroup;
    private TextView titleView;

    private TimaRadioGroupDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_radiogroup_dialog);
        titleView = findViewById(R.id.tvTitle);
        radioGroup = findViewById(R.id.radioGroup);
        setCanceledOnTouchOutside(true);
    }

    public TimaRadioGroupDialog(Context context, String title, List<String> items, int selectedId) {
        this(context);
        titleView.setText(title);
        for (int i = 0; i < items.size(); i++) {
            // Each inflated button comes inside its own wrapper, which gives it up so the button
            // can join radioGroup, because a view may have only one parent.
            ViewGroup itemGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
            RadioButton radioButton = itemGroup.findViewById(R.id.rb_item);
            itemGroup.removeView(radioButton);
            // Using the index as the id makes the checkedId passed to the listener equal the
            // item's position. A selectedId outside 0..size-1 leaves nothing checked.
            radioButton.setId(i);
            radioButton.setText(items.get(i));
            if (i == selectedId) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }
}
