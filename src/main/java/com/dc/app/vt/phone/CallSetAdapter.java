/*
 * Turns a list of CallSetInfo entries into list rows, each showing a 1-based slot number and the
 * entry's person name. Rows are inflated once and reused through a holder kept in the view's tag.
 * getCount treats a null list as zero rows, but getItem and bindView index the list directly.
 */
package com.dc.app.vt.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.heijian.m.main.R;

import java.util.List;

public class CallSetAdapter extends BaseAdapter {
    /**
     * The same list object the caller passes in is kept here, so the caller's set() calls plus
     * notifyDataSetChanged change what is drawn.
     */
    private List<CallSetInfo> callSetInfos;
    private LayoutInflater inflater;
    private Context context;

    public CallSetAdapter(Context context, List<CallSetInfo> callSetInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callSetInfos = callSetInfos;
    }

    @Override
    public int getCount() {
        return callSetInfos != null ? callSetInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return callSetInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallSetItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_set, null);
            itemHolder = new CallSetItemHolder();
            itemHolder.orderText = convertView.findViewById(R.id.tvOrder);
            itemHolder.nameText = convertView.findViewById(R.id.tvName);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (CallSetItemHolder) convertView.getTag();
        }

        bindView(itemHolder, position);
        return convertView;
    }

    private void bindView(CallSetItemHolder holder, int position) {
        // Slot labels are 1-based: position 0 is formatted through the number string resource as
        // slot 1.
        String order = String.format(context.getString(R.string.number), position + 1);
        holder.orderText.setText(order);


        CallSetInfo callSetInfo = callSetInfos.get(position);
        // A slot marked empty shows a blank name, whatever its personName holds.
        if (callSetInfo.isEmpty) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(callSetInfo.personName);
        }
    }

    public class CallSetItemHolder {
        public TextView orderText;
        public TextView nameText;
    }

}
