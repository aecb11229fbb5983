/*
 * Turns a page's list of ResolveInfo entries into grid cells, with an optional trailing "add app"
 * cell after them. getView reuses recycled views through a holder kept in the view tag and passes
 * binding to bindView. bindView fills icon and label through AppManager and shows the delete badge
 * only while deleteMode is set. Tapping a badge removes that app from AppManager.addedApps, saves
 * the list and sends a local refresh broadcast so other code can rebuild the pages.
 */
package com.dc.app.vt.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.heijian.m.main.R;

import java.util.List;

public class AppAdapter extends BaseAdapter {

    private static final String logTag = "AppAdapter";

    private LayoutInflater inflater;
    private Context context;
    private List<ResolveInfo> apps;
    /**
     * Read for every app cell in bindView; setDeleteMode does not call notifyDataSetChanged, so
     * visible cells change only when they are bound again.
     */
    private boolean deleteMode = false;
    /**
     * When true, getCount adds one cell and the last position is drawn as the add entry instead of
     * an app.
     */
    private boolean showAdd;

    public AppAdapter(Context context ,List<ResolveInfo> apps,boolean showAdd){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.apps = apps;
        this.showAdd = showAdd;
    }

    public class AppItemHolder{
        public ImageView icon;
        public ImageView delete;
        public TextView label;
        public RelativeLayout container;
    }

    @Override
    public int getCount() {
        int addCount = 0;
        if(showAdd){
            addCount = 1;
        }
        // Example: 4 apps with showAdd gives 5 cells, and position 4 is the add cell; a null list
        // counts as zero apps.
        return addCount + (apps != null ? apps.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot, not a particular app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, null);
            holder = new AppItemHolder();
            holder.icon = convertView.findViewById(R.id.ivAppImage);
            holder.delete = convertView.findViewById(R.id.ivAppDelete);
            holder.label = convertView.findViewById(R.id.tvAppName);
            holder.container = convertView.findViewById(R.id.rlItemAll);
            // The holder rides in the tag so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }

        bindView(holder,position);

        return convertView;
    }

    private void bindView(AppItemHolder holder, int position) {
        if(showAdd){
            // The last cell is the "add app" entry
            if(position == getCount() -1){
                holder.icon.setImageResource(R.drawable.add_app_selector);
                holder.label.setText(R.string.add_app);
                holder.delete.setVisibility(View.GONE);
            }else {
                ResolveInfo info = apps.get(position);
                // Icon and label both come from AppManager helpers; the log line compares the
                // package manager's own label with AppManager's label.
                AppManager.loadAppIcon(context, info, holder.icon);
                holder.label.setText(AppManager.getAppLabel(context,info) );
                Log.d(logTag,"initView label name: " + info.loadLabel(context.getApplicationContext().getPackageManager()) + " getAppLabel: " + AppManager.getAppLabel(context,info) );

                if (deleteMode) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
            }
        }else{
            ResolveInfo info = apps.get(position);
            AppManager.loadAppIcon(context, info, holder.icon);
            holder.label.setText( AppManager.getAppLabel(context,info) );
            Log.d(logTag,"initView label name: " + info.loadLabel(context.getApplicationContext().getPackageManager()) + " getAppLabel: " + AppManager.getAppLabel(context,info) );
            if (deleteMode) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }

        // The listener is set again on every bind so it captures the current position; a recycled
        // view keeping its old listener would remove the wrong app.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by object from the shared AppManager list, not from this adapter's
                // apps list, which stays as it was; the broadcast lets other code rebuild the
                // pages.
                AppManager.addedApps.remove(apps.get(position));

                AppManager.saveAppPackages(AppManager.addedApps);

                Intent sendIntent = new Intent("action_local_app_refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);

            }
        });
    }

    /**
     * Stores the flag only; the caller must rebind or replace the adapter to see it.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }
}
