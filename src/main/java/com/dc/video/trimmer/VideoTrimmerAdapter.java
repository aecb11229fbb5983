/*
 * Feeds a RecyclerView with thumbnail image paths that are appended one at a time through
 * addCache. The item count follows the list of added paths. Each row is inflated from
 * video_thumb_item, its thumb ImageView is given a fixed width of frameWidth, and Glide loads the
 * stored path into that view when the row is bound.
 */
package com.dc.video.trimmer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dc.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

public class VideoTrimmerAdapter extends RecyclerView.Adapter {

    private int frameWidth;
    private int frameCount;
    private Context context;
    private LayoutInflater inflater;

    private List<String> cachePaths = new ArrayList<>();


    public VideoTrimmerAdapter(Context context, int thumbnailsCount, int framwWidth) {
        this.context = context;
        this.frameCount = thumbnailsCount;
        this.frameWidth = framwWidth;
        inflater = LayoutInflater.from(context);
    }

    public void addCache(String fpath) {
        cachePaths.add(fpath);
        // Signals only the newly appended last position, so existing rows are not rebound.
        notifyItemInserted(cachePaths.size() - 1);
    }

    @Override
    public int getItemCount() {
        return cachePaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ThumbViewHolder, so this check passes for every holder
        // this adapter makes.
        if (holder instanceof ThumbViewHolder) {
            Glide.with(context).load(cachePaths.get(position)).into(((ThumbViewHolder) holder).thumbView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbViewHolder(inflater.inflate(R.layout.video_thumb_item, parent, false));
    }

    public final class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb);
            // Requires the thumb view's parent to be a LinearLayout; otherwise this cast throws a
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            // frameWidth is read from the adapter when each holder is created, so every row gets
            // the same fixed thumbnail width.
            params.width = frameWidth;
            thumbView.setLayoutParams(params);
        }
    }
}
