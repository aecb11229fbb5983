/*
 * Lists contacts by name, with an optional single-choice checkbox per row in edit mode. selectMap
 * maps row positions to checked state: clearSelection sets every position to false,
 * restoreSelection checks the first contact whose name matches the slot's stored name, and
 * setSelectMap checks only the tapped row and redraws. indexOf maps a section string to the first
 * row whose sort key starts with the same letter.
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

import com.dc.app.vt.phone.bean.ContactsInfo;
import com.dc.heijian.m.main.R;

import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private List<ContactsInfo> contactsInfos;
    private Context context;
    private LayoutInflater inflater;
    private boolean editMode = false;
    private String callSetName;
    private String callSetNumber;

    /**
     * Keys are row positions 0 to getCount()-1 once clearSelection has run.
     */
    private HashMap<Integer, Boolean> selectMap = new HashMap<>();

    public ContactsAdapter(Context context, List<ContactsInfo> contactsInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contactsInfos = contactsInfos;
    }

    @Override
    public int getCount() {
        return contactsInfos != null ? contactsInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contactsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts, null);
            itemHolder = new ContactsItemHolder();
            itemHolder.nameText = convertView.findViewById(R.id.tvName);
            itemHolder.checkBox = convertView.findViewById(R.id.cbSelect);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ContactsItemHolder) convertView.getTag();
        }

        bindView(itemHolder, position);
        return convertView;
    }

    private void bindView(ContactsItemHolder holder, final int position) {
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The null check covers positions with no map entry, for example when edit mode is set
            // without the map having been filled.
            Boolean isSelected = selectMap.get(position);
            if (isSelected != null) {
                holder.checkBox.setChecked(isSelected);
            }
        }
        ContactsInfo contactsInfo = contactsInfos.get(position);
        holder.nameText.setText(contactsInfo.personName);
    }

    /**
     * Section "B" returns the first row whose sortKey starts with b or B, or -1 if none does; a
     * non-letter first character such as "#" returns 0. The section and every sortKey must be
     * non-empty.
     */
    public int indexOf(String section) {
        int index = -1;
        char c = section.charAt(0);
        if (Character.isLetter(c)) {
            for (int i = 0; i < contactsInfos.size(); i++) {
                String sortKey = contactsInfos.get(i).sortKey.substring(0, 1);
                if (sortKey.equalsIgnoreCase(section)) {
                    index = i;
                    break;
                }
            }
        } else {
            index = 0;
        }
        return index;
    }

    public void setEditMode(boolean editMode, String callSetName, String callSetNumber) {
        this.editMode = editMode;
        this.callSetName = callSetName;
        this.callSetNumber = callSetNumber;
        restoreSelection();
    }

    private void restoreSelection() {
        clearSelection();
        // A restore needs both a name and a number, but the match uses the name alone, and only
        // the first contact with that name is checked.
        if (contactsInfos != null && !TextUtils.isEmpty(callSetName) && !TextUtils.isEmpty(callSetNumber)) {
            for (int i = 0; i < contactsInfos.size(); i++) {
                ContactsInfo info = contactsInfos.get(i);
                if (info.personName.equals(callSetName)) {
                    selectMap.put(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Tapping row 4 with isCheck true leaves key 4 as the only true entry.
     */
    public void setSelectMap(int position, boolean isCheck) {
        clearSelection();
        selectMap.put(position, isCheck);
        ContactsAdapter.this.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectMap.clear();
        // With a null list getCount is 0, so the map ends up empty.
        for (int i = 0; i < getCount(); i++) {
            selectMap.put(i, false);
        }
    }

    public class ContactsItemHolder {
        public TextView nameText;
        public CheckBox checkBox;
    }
}
