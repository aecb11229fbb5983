/*
 * Lists phone numbers as rows and, in edit mode, gives each row a checkbox for single selection.
 * selectMap holds one Boolean per row position. clearSelection resets every position to false,
 * restoreSelection then checks the first row equal to selectedNumber, and setSelectMap checks only
 * the tapped row and redraws. getChecked scans the map and returns the first checked number, or
 * null.
 */
package com.dc.app.vt.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dc.heijian.m.main.R;

import java.util.HashMap;
import java.util.List;

public class ChooseNumberAdapter extends BaseAdapter {
    private List<String> numbers;
    private LayoutInflater inflater;
    private boolean editMode = false;
    private String selectedNumber;
    /**
     * After clearSelection runs, the keys are 0 to getCount()-1; bindView and getChecked both rely
     * on a key existing for every row.
     */
    private HashMap<Integer, Boolean> selectMap = new HashMap<>();

    public ChooseNumberAdapter(Context context, List<String> numbers) {
        this.inflater = LayoutInflater.from(context);
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers != null ? numbers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseNumberItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_item_number, null);
            itemHolder = new ChooseNumberItemHolder();
            itemHolder.numberText = convertView.findViewById(R.id.tvNumber);
            itemHolder.checkBox = convertView.findViewById(R.id.cbSelect);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ChooseNumberItemHolder) convertView.getTag();
        }

        bindView(itemHolder, position);
        return convertView;
    }

    private void bindView(ChooseNumberItemHolder holder, final int position) {
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Unboxes directly, so this position must already have a map entry from
            // clearSelection.
            boolean isSelected = selectMap.get(position);
            holder.checkBox.setChecked(isSelected);
        }
        String number = numbers.get(position);
        holder.numberText.setText(number);
    }

    /**
     * restoreSelection walks numbers, so the list must already be set; with a null or empty
     * selectedNumber every row stays unchecked.
     */
    public void setEditMode(boolean editMode, String selectedNumber) {
        this.editMode = editMode;
        this.selectedNumber = selectedNumber;
        restoreSelection();
    }

    /**
     * Clearing first keeps at most one row checked: tapping row 2 with isCheck true leaves
     * {0:false, 1:false, 2:true}.
     */
    public void setSelectMap(int position, boolean isCheck) {
        clearSelection();
        selectMap.put(position, isCheck);
        ChooseNumberAdapter.this.notifyDataSetChanged();
    }

    private void restoreSelection() {
        clearSelection();
        if (!TextUtils.isEmpty(selectedNumber)) {
            for (int i = 0; i < numbers.size(); i++) {
                String number = numbers.get(i);
                // If a number appears twice, only its first row is checked.
                if (number.equals(selectedNumber)) {
                    selectMap.put(i, true);
                    break;
                }
            }
        }
    }

    public String getChecked() {
        String value = null;
        // Walking indices 0 to size-1 works only because the map's keys are exactly those
        // positions.
        for (int i = 0; i < selectMap.size(); i++) {
            if (selectMap.get(i)) {
                value = numbers.get(i);
                break;
            }
        }
        return value;
    }

    private void clearSelection() {
        selectMap.clear();
        for (int i = 0; i < getCount(); i++) {
            selectMap.put(i, false);
        }
    }

    public class ChooseNumberItemHolder {
        public TextView numberText;
        public CheckBox checkBox;
    }

}
