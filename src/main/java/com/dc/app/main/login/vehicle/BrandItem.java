/*
 * Wraps one Brand as a row of the FlexibleAdapter list and ties it to the HeaderItem of its letter
 * section. createViewHolder looks up the name TextView once for each row view. bindViewHolder then
 * writes the brand name into that view for whichever item the adapter holds at that position.
 */
package com.dc.app.main.login.vehicle;

import android.view.View;
import android.widget.TextView;

import com.dc.app.main.login.net.entity.Brand;
import com.dc.heijian.m.main.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class BrandItem extends AbstractFlexibleItem<BrandItem.MediaItemViewHolder>
    implements ISectionable<BrandItem.MediaItemViewHolder, HeaderItem> {

    public Brand brand;
    private HeaderItem headerItem;

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their brand id and name, joined as text, match. For example, id
        // 7 and name "Audi" give "7Audi" on both sides.
        if (o instanceof BrandItem) {
            BrandItem inst = (BrandItem) o;
            String i = inst.brand.id + inst.brand.name;
            String a = brand.id + brand.name;
            return a.equals(i);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the brand name alone, so rows whose brands share a name fall in the same hash
        // bucket whatever their ids.
        return brand.name.hashCode();
    }

    public BrandItem(Brand brand, HeaderItem headerItem) {
        this.brand = brand;
        setHeader(headerItem);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MediaItemViewHolder holder, int position, List<Object> payloads) {
        // The item is read back from the adapter by position instead of using this instance; if
        // that lookup returns null, the row is left as it was.
        BrandItem item = (BrandItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        holder.name.setText(item.brand.name);
    }

    @Override
    public MediaItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        MediaItemViewHolder holder = new MediaItemViewHolder(view, adapter);
        // bindViewHolder relies on this lookup, because the holder's constructor leaves name
        // unset.
        holder.name = view.findViewById(R.id.item_name);
        return holder;
    }

    @Override
    public HeaderItem getHeader() {
        return headerItem;
    }

    @Override
    public void setHeader(HeaderItem header) {
        this.headerItem = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_list_layout;
    }

    public class MediaItemViewHolder extends FlexibleViewHolder {
        public TextView name;

        public MediaItemViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
