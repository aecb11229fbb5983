/*
 * Backs the add-app dialog's grid with one cell per entry in allApps, and draws a check mark on
 * the chosen ones. Selection is tracked twice: a position-to-Boolean map for drawing, and a
 * working addedApps list that the dialog saves on confirm. Each cell tap flips both, redraws the
 * grid and reports the new list size to the listener. addedApps is a copy taken in the
 * constructor, so toggles never reach the caller's list directly.
 */
package com.dc.app.vt.plugin;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.heijian.m.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDialogAdapter extends BaseAdapter {
    private static final String logTag  = "AppDialogAdapter";
    private LayoutInflater inflater;
    private Context context;
    private List<ResolveInfo> allApps, addedApps;
    /**
     * Keys are positions in allApps; initCheckedStates fills every position, which the Boolean
     * unboxing in bindView and the click handler relies on, since a missing key would unbox null.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private AppDialog.AppAddListener listener;

    public AppDialogAdapter(Context context, List<ResolveInfo> allApps,List<ResolveInfo> addedApps) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.allApps = allApps;

        // Copy so unsaved toggles don't alter the list passed in.
        List<ResolveInfo> addApps = new ArrayList<>();
        addApps.addAll(addedApps);
        this.addedApps = addApps;

        // Must run after addedApps is set, because it reads that list's size.
        initCheckedStates();
    }
    public class AppDialogItemHolder {
        public ImageView icon;
        public ImageView choose;
        public TextView label;
        public RelativeLayout container;
    }

    @Override
    public int getCount() {
        return allApps != null ? allApps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return allApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppDialogItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_app, null);
            holder = new AppDialogItemHolder();

            holder.icon = convertView.findViewById(R.id.ivAppIcon);
            holder.choose = convertView.findViewById(R.id.ivAppChoose);
            holder.label = convertView.findViewById(R.id.tvAppName);
            holder.container = convertView.findViewById(R.id.rlAll);

            convertView.setTag(holder);
        } else {
            holder = (AppDialogItemHolder) convertView.getTag();
        }
        bindView(holder,position);
        return convertView;
    }

    private void bindView(AppDialogItemHolder holder,final int position) {

        ResolveInfo info = allApps.get(position);
        AppManager.loadAppIcon(context, info,holder.icon);
        holder.label.setText(AppManager.getAppLabel(context,info));
        if (checkedStates.get(position)) {
            holder.choose.setVisibility(View.VISIBLE);
        } else {
            holder.choose.setVisibility(View.GONE);
        }

        // Set again on each bind so the captured position matches the view's current cell.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedStates.get(position)) {
                    checkedStates.put(position, false);
                    // Unchecking removes by equals, and checking appends at the end. Tapping
                    // unchecked position 5 with 3 added makes it checked and reports 4.
                    addedApps.remove(allApps.get(position));
                } else {
                    checkedStates.put(position, true);
                    addedApps.add(allApps.get(position));
                }
                // Redraws the grid so the check mark follows the new state.
                AppDialogAdapter.this.notifyDataSetChanged();
                if(listener != null){
                    listener.onChange(addedApps.size());
                }

            }
        });

    }

    public void setAppAddListener(AppDialog.AppAddListener listener){
        this.listener = listener;
    }

    // The first addedApps.size() entries of allApps start out checked
    private void initCheckedStates() {
        // Example: 10 apps with 3 added marks positions 0 to 2 checked and 3 to 9 unchecked,
        // whatever the entries are.
        checkedStates.clear();
        for(int i = 0 ; i< allApps.size();i++){
            if(i< addedApps.size()){
                checkedStates.put(i, true);
            }else{
                checkedStates.put(i, false);
            }
        }
    }

    /**
     * Returns the live working list, not a copy; the dialog hands it to saveAppPackages on
     * confirm.
     */
    public List<ResolveInfo> getAddedApps() {
        return addedApps;
    }

}
