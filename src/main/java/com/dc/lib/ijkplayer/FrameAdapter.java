/*
 * Keeps a list of image paths that only grows and binds each path to the thumb ImageView of an
 * inflated video_thumb_item row. Images load through Glide tied to the activity. Callers add paths
 * one at a time with addCache, and nothing is ever removed.
 */
package com.dc.lib.ijkplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dc.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of frame pictures under the frame player, one per cached frame file, in the order
 * they were added.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    private final Activity activity;
    private final List<String> frames = new ArrayList<>();

    public FrameAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Notifies only the new last position, so existing rows are not rebound; for example, the
     * fourth path added is inserted at position 3.
     */
    public void addCache(String path) {
        frames.add(path);
        notifyItemInserted(frames.size() - 1);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.video_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Glide is bound to the activity, so loads stop with its lifecycle; the path can be
        // anything Glide loads, such as a file path.
        Glide.with(activity).load(frames.get(position)).into(holder.thumb);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
        }
    }
}
