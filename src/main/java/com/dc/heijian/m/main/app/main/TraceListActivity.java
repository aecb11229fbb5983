/*
 * Shows the stored GPS traces in a list and lets the user open one for playback or rename it. A
 * checking mode lets the user select several traces to delete or to export together as one shared
 * GPX file. On creation a background thread stops every unfinished trace except the one being
 * recorded, reloads the list without the live trace, and hands it to the adapter on the UI thread.
 * The adapter's checkingMode flag and each Trace's checked field are the shared state that title
 * buttons, the action panel and item clicks all branch on. Rendering a row with a missing address
 * starts a reverse-geocoding lookup whose callbacks update the database and refresh the list.
 */
package com.dc.heijian.m.main.app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.utils.GPXCreater;
import com.dc.heijian.m.main.app.main.utils.RenameTraceDialog;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.location.TimaMapKit;
import com.dc.trace.TraceKit;
import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity listens for both item clicks and long clicks on its own list. The public click
 * methods never read their View argument, so calling them internally with null is harmless.
 */
public class TraceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Title bar controls. resetTitleViews hides all five, and each caller then shows only the ones
     * that fit the current mode.
     */
    private View backView;
    private View enterCheckingView;
    private View exitCheckingView;
    private TextView checkAllView;
    private TextView uncheckAllView;

    /**
     * The bottom bar with delete and merge, and its shadow, are visible only while checking mode
     * is on.
     */
    private View actionPanel;
    private View actionPanelShadow;
    private Button deleteButton;
    private Button mergeButton;

    private ListView listView;
    private TraceAdapter adapter;

    /**
     * Created lazily by showLoading and then reused for both the initial load and each GPX export.
     */
    private TimaLoadingDialog loadingDialog;

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Checking mode is refused on an empty list, and a short notice says there are no traces
     * instead.
     */
    public void clickEnterChecking(View view) {
        if (adapter.getCount() == 0) {
            Toast.makeText(this, "暂无足迹信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // After the reset only exit and check-all are visible. enterCheckingMode clears every
        // check, so updateCheckingViews leaves check-all showing and greys out the action buttons.
        resetTitleViews();
        exitCheckingView.setVisibility(View.VISIBLE);
        checkAllView.setVisibility(View.VISIBLE);
        adapter.enterCheckingMode();
        updateCheckingViews();

        actionPanel.setVisibility(View.VISIBLE);
        actionPanelShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Restores browsing mode. exitCheckingMode also clears all check flags, so the next time
     * checking mode is entered it starts with nothing selected.
     */
    public void clickExitChecking(View view) {
        resetTitleViews();
        backView.setVisibility(View.VISIBLE);
        enterCheckingView.setVisibility(View.VISIBLE);
        adapter.exitCheckingMode();
        actionPanel.setVisibility(View.GONE);
        actionPanelShadow.setVisibility(View.GONE);
    }

    public void clickCheckingAll(View view) {
        adapter.setAllChecked(true);
        updateCheckingViews();
    }

    public void clickUnCheckingAll(View view) {
        adapter.setAllChecked(false);
        updateCheckingViews();
    }

    /**
     * The selection is captured before the dialog opens, and nothing is deleted until the user
     * confirms. An empty selection does nothing at all.
     */
    public void clickDelete(View view) {
        final List<Trace> selected = adapter.getCheckedTraces();
        if (selected.size() > 0) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("提示")
                    .setSubMsg("删除选择的足迹？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTraces(selected);
                            dialog.dismiss();
                            // Leaves checking mode after deleting, which hides the action panel
                            // and clears the flags on the traces that remain.
                            clickExitChecking(null);
                        }
                    }).show();
        }
    }

    /**
     * Exports every checked trace into a single GPX file. An empty selection is ignored.
     */
    public void clickMearge(View view) {
        final List<Trace> selected = adapter.getCheckedTraces();
        if (selected.size() > 0) {
            exportGpx(selected);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while selecting only leaves checking mode, so a second press is needed to
        // close the activity.
        if (adapter.checkingMode) {
            clickExitChecking(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_list);

        actionPanel = findViewById(R.id.action_panel);
        actionPanelShadow = findViewById(R.id.action_panel_shadow);
        deleteButton = findViewById(R.id.action_delete);
        mergeButton = findViewById(R.id.action_mearge);

        listView = findViewById(R.id.trace_list);
        adapter = new TraceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Shows the loading dialog and returns immediately. The adapter is filled later from a
        // runnable posted to the UI thread.
        loadData();

        backView = findViewById(R.id.base_title_back);
        enterCheckingView = findViewById(R.id.btn_enter_checking);
        exitCheckingView = findViewById(R.id.btn_exit_checking);
        checkAllView = findViewById(R.id.btn_checking_all);
        uncheckAllView = findViewById(R.id.btn_unchecking_all);
        // Starts in browsing mode, showing only the back and enter-checking buttons with the
        // action panel hidden.
        resetTitleViews();
        backView.setVisibility(View.VISIBLE);
        enterCheckingView.setVisibility(View.VISIBLE);

        actionPanel.setVisibility(View.GONE);
        actionPanelShadow.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped trace is taken from the adapter, so positions match what is on screen.
        Trace trace = adapter.getItem(position);
        // In checking mode a tap toggles the row's check instead of opening it.
        if (adapter.checkingMode) {
            trace.checked = !trace.checked;
            adapter.notifyDataSetChanged();
            updateCheckingViews();
        } else {
            // Playback receives the tapped position and the ids of all listed traces in list
            // order. Tapping the third of five rows, for example, sends idx 2 and a five-element
            // id array.
            Intent intent = new Intent(this, TracePlayActivity.class);
            intent.putExtra("idx", position);
            final long[] traceIds = new long[adapter.getCount()];
            for (int i=0; i<traceIds.length; ++i) {
                final Trace _trace = adapter.getItem(i);
                traceIds[i] = _trace.id;
            }
            intent.putExtra("traces", traceIds);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list cannot be empty here because a row was pressed, so clickEnterChecking always
        // switches modes.
        Trace trace = adapter.getItem(position);
        if (adapter.checkingMode) {
            trace.checked = !trace.checked;
        } else {
            // Entering checking mode clears all checks, so the pressed row must be checked
            // afterwards, not before.
            clickEnterChecking(null);
            trace.checked = true;
        }
        adapter.notifyDataSetChanged();
        updateCheckingViews();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    /**
     * Does nothing outside checking mode. With three rows and one checked, check-all stays visible
     * and both action buttons turn black with their enabled icons.
     */
    private void updateCheckingViews() {
        if (adapter.checkingMode) {
            // isAllChecked is also true for an empty list, so uncheck-all shows once every row has
            // been deleted.
            if (adapter.isAllChecked()) {
                checkAllView.setVisibility(View.GONE);
                uncheckAllView.setVisibility(View.VISIBLE);
            } else {
                checkAllView.setVisibility(View.VISIBLE);
                uncheckAllView.setVisibility(View.GONE);
            }

            final int color;
            // The greyed-out icons and text only change how the buttons look. clickDelete and
            // clickMearge still run and simply ignore an empty selection.
            if (adapter.isNoneChecked()) {
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_delete_icon_dis, 0, 0);
                mergeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_mearge_dis, 0, 0);
                color = Color.parseColor("#B2B2B2");
            } else {
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_delete_icon, 0, 0);
                mergeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.trace_list_mearge, 0, 0);
                color = Color.parseColor("#000000");
            }
            deleteButton.setTextColor(color);
            mergeButton.setTextColor(color);
        }
    }

    private void resetTitleViews() {
        backView.setVisibility(View.GONE);
        enterCheckingView.setVisibility(View.GONE);
        exitCheckingView.setVisibility(View.GONE);
        checkAllView.setVisibility(View.GONE);
        uncheckAllView.setVisibility(View.GONE);
    }

    /**
     * Database work runs off the UI thread, and only adapter and dialog changes are posted back to
     * it.
     */
    private void loadData() {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // Stop unfinished traces that are not the one being recorded now
                boolean resetDataNeeded = false;
                List<Trace> traceList = TraceDBKit.listTrace();
                for (Trace trace : traceList) {
                    // A trace counts as unfinished if it is not marked stopped. The trace TraceKit
                    // is currently recording is left untouched.
                    if (!trace.stopped && !TraceKit.isCurrentLine(trace.id)) {
                        resetDataNeeded = true;
                        TraceDBKit.stopTrace(trace.id);
                    }
                }
                // The list is re-read only when a trace was stopped, so the rows reflect their
                // updated stopped state.
                if (resetDataNeeded) {
                    traceList = TraceDBKit.listTrace();
                }

                // The trace being recorded is not shown in the list
                if (TraceKit.online()) {
                    Trace currentLine = null;
                    // The live trace is found by id and then removed by object reference from the
                    // freshly read list.
                    for (Trace trace : traceList) {
                        if (TraceKit.isCurrentLine(trace.id)) {
                            currentLine = trace;
                            break;
                        }
                    }
                    if (currentLine != null) {
                        traceList.remove(currentLine);
                    }
                }

                final List<Trace> listData = traceList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Skips filling the adapter if the activity is already closing.
                        // hideLoading carries out its own finishing check.
                        if (!isFinishing()) {
                            adapter.addAll(listData);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Each trace is removed from the database and then from the adapter. ArrayAdapter.remove
     * refreshes the list by default.
     */
    private void deleteTraces(List<Trace> traces) {
        for (Trace trace : traces) {
            TraceDBKit.delTrace(trace.id);
            adapter.remove(trace);
        }
        // Refreshes the title and action buttons against the shrunken list before checking mode is
        // left.
        updateCheckingViews();
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
    }

    /**
     * The first selected trace supplies both the file name and the name written into the GPX. The
     * file is written to the app cache directory and then handed to TraceKit for sharing.
     */
    private void exportGpx(final List<Trace> traces) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                try {
                    final Trace trace =traces.get(0);
                    final String fileName = GPXCreater.createTraceFileName(trace);
                    final File cacheFile = new File(getCacheDir(), fileName);
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    GPXCreater.create(traces, fos, trace.name);

                    // A missing or zero-length file is treated as a failure even if GPXCreater
                    // threw no exception.
                    if (cacheFile.exists() && (cacheFile.length() > 0)) {
                        TraceKit.shareGPX(TraceListActivity.this, cacheFile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checking mode is left only after a successful share, so a failed
                                // export keeps the selection.
                                clickExitChecking(null);
                            }
                        });
                    } else {
                        showToast("创建GPX文件失败！");
                    }
                } catch (Exception e) {
                    // The exception message is appended to the failure toast, and the flow
                    // continues on to hide the loading dialog.
                    e.printStackTrace();
                    showToast("创建GPX文件失败：" + e.getMessage());
                }
                // Runs after both success and failure, so the loading dialog never stays up after
                // an export.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the toast to the UI thread, which lets worker threads report errors through this
     * method.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TraceListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Skips the dismiss entirely once the activity is finishing.
     */
    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is not shown once the activity is finishing.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /**
     * Holds the ids whose address lookup has started. Entries are never removed, so each trace is
     * geocoded at most once per activity instance, even when the lookup is skipped or fails.
     */
    private HashMap<Long, Trace> resolvingTraces = new HashMap<>();
    private void resolveAddresses(final Trace trace) {
        // getView calls this every time a row with a missing address is bound, so this guard stops
        // repeated requests for the same trace.
        if (resolvingTraces.get(trace.id) != null) {
            return;
        }
        resolvingTraces.put(trace.id, trace);

        // headLocs is expected to return the start and end points. Null or any count other than
        // two skips the lookup for good, because the id is already recorded.
        final List<TraceLoc> locs = TraceDBKit.headLocs(trace.id);
        if ((locs == null) || (locs.size() != 2)) {
            return;
        }

        final TraceLoc sLoc = locs.get(0);
        // The start address goes into the Trace object and the database. The end argument is null
        // in this call, and the end callback below passes the start argument as null instead.
        TimaMapKit.getInstance(this).getRegeoAddress(sLoc.lat, sLoc.lng, new TimaMapKit.RegeocodeListener() {
            @Override
            public void onRegeoCodeGet(String address) {
                trace.sAddress = address;
                TraceDBKit.updateTraceAddress(trace.id, address, null);
                // The refresh re-binds rows. If the returned address is still empty,
                // resolveAddresses returns at once because the id is already in the map, so no
                // loop forms.
                if (!isFinishing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        final TraceLoc eLoc = locs.get(1);
        TimaMapKit.getInstance(this).getRegeoAddress(eLoc.lat, eLoc.lng, new TimaMapKit.RegeocodeListener() {
            @Override
            public void onRegeoCodeGet(String address) {
                trace.eAddress = address;
                TraceDBKit.updateTraceAddress(trace.id, null, address);
                if (!isFinishing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reached by tapping a row's name. In checking mode that tap toggles the row's check instead
     * of renaming.
     */
    private void renameTrace(final Trace trace) {
        if (adapter.checkingMode) {
            trace.checked = !trace.checked;
            adapter.notifyDataSetChanged();
            return;
        }
        new RenameTraceDialog(this, "重命名足迹", trace.name, trace.name,  null, "取消", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
                dialog.dismiss();
            }
        }, "保存", new RenameTraceDialog.DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, String input) {
                // Empty input is ignored, and the dialog just closes. Otherwise the new name is
                // saved through TraceKit and then mirrored into the in-memory trace for display.
                if (!TextUtils.isEmpty(input)) {
                    TraceKit.nameLine(trace.id, input);
                    trace.name = input;
                    adapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView nameView;
        public TextView sAddressView;
        public TextView eAddressView;
        public TextView timeView;
        public TextView extInfoView;
        public ImageView extIconView;
    }

    public class TraceAdapter extends ArrayAdapter<Trace> {
        /**
         * The activity reads this flag directly to decide how clicks, back presses and button
         * states behave.
         */
        private boolean checkingMode = false;

        /**
         * Writes the flag into every trace, then refreshes once for the whole list.
         */
        public void setAllChecked(boolean checked) {
            final int count = getCount();
            for (int i=0; i<count; ++i) {
                final Trace trace = getItem(i);
                trace.checked = checked;
            }
            notifyDataSetChanged();
        }

        public void enterCheckingMode() {
            checkingMode = true;
            setAllChecked(false);
        }

        public void exitCheckingMode() {
            checkingMode = false;
            setAllChecked(false);
        }

        public List<Trace> getCheckedTraces() {
            List<Trace> result = new ArrayList<Trace>();
            final int count = getCount();
            for (int i=0; i<count; ++i) {
                final Trace trace = getItem(i);
                if (trace.checked) {
                    result.add(trace);
                }
            }
            return result;
        }

        /**
         * Returns false outside checking mode. In checking mode an empty list counts as all
         * checked.
         */
        public boolean isAllChecked() {
            if (!checkingMode) { return false; }

            final int count = getCount();
            for (int i=0; i<count; ++i) {
                final Trace trace = getItem(i);
                if (!trace.checked) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns true outside checking mode, whatever the traces' checked fields hold.
         */
        public boolean isNoneChecked() {
            if (!checkingMode) { return true; }

            final int count = getCount();
            for (int i=0; i<count; ++i) {
                final Trace trace = getItem(i);
                if (trace.checked) {
                    return false;
                }
            }
            return true;
        }

        private LayoutInflater inflater;
        public TraceAdapter(@NonNull Context context) {
            // Passes resource 0 because getView inflates its own trace_item layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates and builds a holder only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trace_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.sAddressView = convertView.findViewById(R.id.s_address);
                holder.eAddressView = convertView.findViewById(R.id.e_address);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.extInfoView = convertView.findViewById(R.id.ext_info);
                holder.extIconView = convertView.findViewById(R.id.ext_icon);
                convertView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Trace trace = getItem(position);

            holder.nameView.setText(trace.name);
            // A new listener is set on each bind so that a recycled row renames the trace it
            // currently shows.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameTrace(trace);
                }
            });
            // Shows "-" for a missing address. A missing start or end address starts the one-time
            // lookup.
            holder.sAddressView.setText(TextUtils.isEmpty(trace.sAddress) ? "-" : trace.sAddress);
            holder.eAddressView.setText(TextUtils.isEmpty(trace.eAddress) ? "-" : trace.eAddress);
            if (TextUtils.isEmpty(trace.sAddress) || TextUtils.isEmpty(trace.eAddress)) {
                resolveAddresses(trace);
            }
            holder.timeView.setText(TimaUtil.toReadableTime(trace.startTime));

            final String distanceInfo = TimaUtil.toReadableDiatance(trace.distance) + " / " + TimaUtil.longToTraceTime(trace.duration);
            holder.extInfoView.setText(distanceInfo);

            // Checking mode swaps the rename icon and enter arrow for a checkbox that reflects the
            // trace's checked flag.
            if (checkingMode) {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.extIconView.setImageResource(trace.checked ? R.drawable.trace_list_checkbox_chekced : R.drawable.trace_list_checkbox_normal);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.trace_rename_icon, 0);
                holder.extIconView.setImageResource(R.drawable.trace_enter_icon);
            }

            return convertView;
        }
    }
}
