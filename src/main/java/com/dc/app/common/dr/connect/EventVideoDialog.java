/*
 * Shows a modal list of MediaItem rows with thumbnails, names, sizes and times, and lets the user
 * tick which ones to download. The selection state lives in each MediaItem's checked field, so
 * ticks change the objects the caller passed in. Row clicks and the select-all button both update
 * that field and then call updateSelection, which refreshes the list, the select-all label and the
 * download button. The dialog closes only through its skip or download buttons, and each one hands
 * control back through Callback.
 */
package com.dc.app.common.dr.connect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dc.app.common.dr.R;
import com.dc.lib.dr.res.medialist.beans.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventVideoDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private VideoAdapter adapter;
    /**
     * The formatter and the Date instance are shared by every row; getView resets the Date for
     * each item rather than allocating a new one.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Date date = new Date();

    private Button downloadButton;
    private Button selectAllButton;

    public EventVideoDialog(@NonNull Context context, List<MediaItem> items, final Callback callback) {
        super(context, R.style.DialogTheme);

        setContentView(R.layout.event_video_dialog);

        listView = findViewById(R.id.video_list);
        adapter = new VideoAdapter(context);
        listView.setAdapter(adapter);
        adapter.addAll(items);
        listView.setOnItemClickListener(this);

        Button button = findViewById(R.id.event_skip);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onSkip();
            }
        });

        downloadButton = findViewById(R.id.event_download);
        // Download starts disabled, and is enabled only after updateSelection counts at least one
        // checked item.
        setDownloadEnabled(false);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MediaItem> checked = getCheckedItems();
                // With nothing checked, the click is ignored and the dialog stays open; the button
                // is also disabled in that state.
                if (checked.size() > 0) {
                    dismiss();
                    callback.onDownload(checked);
                }
            }
        });

        selectAllButton = findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection: if every item is checked, all are cleared, otherwise all
                // are set. With an empty list, 0 equals 0, so it clears and the download button
                // stays disabled.
                if(getCheckedItems().size() == adapter.getCount()) {
                    setAllChecked(false);
                } else {
                    setAllChecked(true);
                }
                updateSelection();
            }
        });

        // Together these lines stop outside touches and the back key from closing the dialog, so
        // one of the two callbacks always decides the outcome.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void setDownloadEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
        // Changes the button's text color to match its state, since the enabled flag alone gives
        // no visual cue here.
        downloadButton.setTextColor(Color.parseColor(enabled? "#FF9539" : "#9E9E9E"));
    }

    /**
     * Builds a fresh list on every call by scanning all adapter items, so its cost grows with the
     * list size.
     */
    private List<MediaItem> getCheckedItems() {
        List<MediaItem> ret = new ArrayList<>();

        MediaItem item;
        for(int i=0, count=adapter.getCount(); i<count; ++i) {
            item = adapter.getItem(i);
            if(item.checked) {
                ret.add(item);
            }
        }

        return ret;
    }

    private void setAllChecked(boolean checked) {
        MediaItem item;

        for(int i=0, count=adapter.getCount(); i<count; ++i) {
            item = adapter.getItem(i);
            item.checked = checked;
        }
    }
    private void updateSelection() {
        int count = getCheckedItems().size();

        if(count == adapter.getCount()) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }
        // Redraws the rows so that each checkbox matches its item's checked field after a toggle.
        adapter.notifyDataSetChanged();

        setDownloadEnabled(count > 0);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = adapter.getItem(position);
        // A click anywhere on the row toggles the model value; the checkbox only displays that
        // value in getView.
        item.checked = !item.checked;

        updateSelection();
    }

    public interface Callback {
        public void onDownload(List<MediaItem> video);
        public void onSkip();
    }

    public class VideoAdapter extends ArrayAdapter<MediaItem> {

        public Context context;
        public LayoutInflater inflater;

        public VideoAdapter(@NonNull Context context) {
            super(context, 0);

            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.event_item, parent, false);
                holder = new ViewHolder();

                holder.preview = convertView.findViewById(R.id.event_preview);
                holder.name = convertView.findViewById(R.id.event_name);
                holder.size = convertView.findViewById(R.id.event_size);
                holder.time = convertView.findViewById(R.id.event_time);
                holder.checkBox = convertView.findViewById(R.id.event_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediaItem item = getItem(position);

            holder.name.setText(item.name);
            holder.size.setText(item.sizeStr);
            // item.time is treated as epoch milliseconds and shown at minute precision.
            date.setTime(item.time);
            holder.time.setText(dateFormat.format(date));
            holder.checkBox.setChecked(item.checked);

            // Glide ties the request to the target view, so a recycled row's earlier thumbnail
            // load is replaced. The placeholder shows until the new image arrives.
            Glide.with(context)
                    .load(item.thumbnail)
                    .placeholder(R.mipmap.default_pic)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(holder.preview);

            return convertView;

        }

        public class ViewHolder {
            public ImageView preview;
            public TextView name;
            public TextView size;
            public TextView time;
            public CheckBox checkBox;
        }
    }
}
