package com.dc.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.dc.heijian.m.main.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The section header for one pinyin initial. Consecutive brands with the same initial share one
 * instance.
 */
public class HeaderItem extends AbstractHeaderItem<HeaderItem.MediaHeaderViewHolder>
    implements IHeader<HeaderItem.MediaHeaderViewHolder> {

    public HeaderItem() {

    }

    public HeaderItem(String name) {
        this.name = name;
    }

    public String name;

    @Override
    public boolean equals(Object o) {
        if (o instanceof HeaderItem) {
            HeaderItem inst = (HeaderItem) o;
            // Equality is by name only, so two headers built separately for the same letter
            // compare equal.
            return inst.name.equals(name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name, as left by the no-arg constructor, hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MediaHeaderViewHolder holder, int position, List<Object> payloads) {
        // The text comes from the adapter's item at this position, not from this instance.
        HeaderItem item = (HeaderItem) adapter.getItem(position);
        holder.name.setText(item.name);
    }

    @Override
    public MediaHeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MediaHeaderViewHolder(view, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_header_layout;
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data labels may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    public class MediaHeaderViewHolder extends FlexibleViewHolder {
        public TextView name;

        public MediaHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true); //True for sticky
            name = view.findViewById(R.id.header_name);

            setFullSpan(true); //Show on entire width
        }
    }
}
