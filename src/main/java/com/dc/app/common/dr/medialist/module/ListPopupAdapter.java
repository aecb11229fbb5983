/*
 * Adapts a list of ListPopupItem entries for an Android list widget. Each row is inflated from the
 * popup item layout when no recycled view is given. Its divider and text views are looked up once,
 * kept in a ViewHolder and stored as the view's tag, so recycled rows skip the lookups.
 */
package com.dc.app.common.dr.medialist.module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dc.app.common.dr.R;

import java.util.List;

public class ListPopupAdapter extends BaseAdapter {

    public static class ViewHolder {
        public View divider;
        public TextView text;

        public ViewHolder(View rootView) {
            divider = rootView.findViewById(R.id.pop_divider);
            text = rootView.findViewById(R.id.pop_text);
        }
    }

    private List<ListPopupItem> items;

    public ListPopupAdapter(List<ListPopupItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListPopupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own id, not from its position in the list.
        return items.get(position).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = view;
        ViewHolder holder;
        if (view == null) {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_item_list, null);
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        // Position 0 is the only row whose divider visibility is set here, hiding the divider
        // above the first entry.
        if (i == 0){
            holder.divider.setVisibility(View.GONE);
        }
        holder.text.setText(getItem(i).getTitle());
        return rootView;
    }
}
