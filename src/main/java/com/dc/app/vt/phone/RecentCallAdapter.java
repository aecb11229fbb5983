/*
 * List adapter that turns call log entries into rows. getView inflates a row only when there is
 * none to recycle, and it keeps the row's three views in a holder stored as the row's tag, so
 * recycled rows skip the lookups. bindView then fills that holder from the entry at the row's
 * position.
 */
package com.dc.app.vt.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.app.vt.phone.bean.CallLogInfo;
import com.dc.heijian.m.main.R;

import java.util.List;

public class RecentCallAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CallLogInfo> callLogInfos;

    public RecentCallAdapter(Context context, List<CallLogInfo> callLogInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callLogInfos = callLogInfos;
    }

    @Override
    public int getCount() {
        return callLogInfos != null ? callLogInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return callLogInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not identify the same call across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallLogViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recent_call, null);
            holder = new CallLogViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.callTimeView = convertView.findViewById(R.id.tvCallTime);
            holder.callOutView = convertView.findViewById(R.id.ivCallOut);
            convertView.setTag(holder);
        } else {
            holder = (CallLogViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    /**
     * Every branch sets both the arrow visibility and the name colour, because a recycled row
     * still carries the previous entry's state. Missed calls hide the arrow and use the missed
     * colour. Outgoing calls show the arrow with the normal colour. Any other type hides the arrow
     * and uses the normal colour.
     */
    private void bindView(CallLogViewHolder holder, int position) {
        CallLogInfo callLogInfo = callLogInfos.get(position);
        holder.nameView.setText(callLogInfo.personName);
        holder.callTimeView.setText(callLogInfo.callTime);
        if (callLogInfo.callType == CallLogInfo.CallType.missed) {
            holder.callOutView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.call_log_missed));
        } else if (callLogInfo.callType == CallLogInfo.CallType.outgoing) {
            holder.callOutView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.call_log_normal));
        } else {
            holder.callOutView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.call_log_normal));
        }
    }

    /**
     * Cache of one row's views, kept in the row's tag.
     */
    public class CallLogViewHolder {
        public TextView nameView;
        public TextView callTimeView;
        public ImageView callOutView;
    }
}
