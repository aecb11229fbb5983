/*
 * Shows one page of the user's added apps in a grid, PAGE_SIZE per page, with the page index taken
 * from the "page" argument. handleApps slices AppManager.addedApps for this page, marks the final
 * page so its adapter adds the add cell, and installs a fresh AppAdapter. A tap launches an app,
 * opens AppDialog from the add cell, or does nothing in delete mode. A long press on an app
 * broadcasts a request to enter delete mode. Dialog visibility and orientation are saved so a
 * dialog open before a rotation can be reopened.
 */
package com.dc.app.vt.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.app.vt.plugin.utils.PackageUtils;
import com.dc.heijian.m.main.R;

import java.util.ArrayList;
import java.util.List;

public class AppFragment extends Fragment {
    private static String logTag = "AppFragment";
    public static final String PAGE = "page";
    public static int PAGE_SIZE = 9;
    /**
     * orientation is captured in onCreate and saved with the dialog flag so a later instance can
     * compare it.
     */
    private int currentPage = 0,orientation;

    private List<ResolveInfo> pageApps = new ArrayList<>();
    private GridView gridView;
    /**
     * isLastPage is true only on the final page, whose add cell sits at index pageApps.size().
     */
    private boolean  deleteMode = false,isLastPage;
    private Context context;
    private AppAdapter adapter;
    private AppDialog dialog;
    private boolean restoreDialog = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        gridView = view.findViewById(R.id.gridView);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        // Without arguments the fragment shows page 0.
        if (bundle != null && !bundle.isEmpty()) {
            currentPage = bundle.getInt(PAGE);
        }
        orientation = getResources().getConfiguration().orientation;
        // The dialog is reopened only if one was showing and the orientation has changed; with the
        // same orientation it is not recreated here.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isShow")) {
            int lastOrient =  savedInstanceState.getInt("orientation");
            if (orientation == lastOrient) {
                restoreDialog = false;
            } else {
                restoreDialog = true;
            }
        } else {
            restoreDialog = false;
        }
        if (restoreDialog) {
            // Reopen the dialog that was showing before the orientation change
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Posted through a Handler on the current thread's looper, so the dialog is
                    // built after onCreate returns.
                    dialog =  new AppDialog(context);
                    dialog.show();
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Delete mode comes from the shared AppManager flag rather than from this fragment's own
        // field.
        deleteMode = AppManager.isDeleteMode;
        handleApps(deleteMode);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell follows the last app, so with 4 apps on the last page a tap at
                // position 4 opens the dialog.
                if(isLastPage && position == pageApps.size()){
                    dialog = new AppDialog(context);
                    dialog.show();
                } else if (deleteMode) {
                    // do Nothing

                } else {
                    ResolveInfo appInfo = pageApps.get(position);
                    PackageUtils.launchApp(context,appInfo);
                }

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter != null){
                    if(isLastPage && position == pageApps.size()){

                    }else {
                        Intent intent = new Intent("action_local_app_delete_mode");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
                // Returning true consumes the long press, so no item click follows; a long press
                // on the add cell does nothing.
                return true;
            }
        });
        // If this instance still holds a showing dialog when its view is created, it is replaced
        // by a new one, which reloads the app list and count.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog =  new AppDialog(context);
            dialog.show();
        }
    }

    public void handleApps(boolean deleteMode) {
        this.deleteMode = deleteMode;
        int count = AppManager.addedApps.size();
        // One extra slot for the "add app" cell
        int pageSum = (int) Math.ceil((double)(count + 1) / PAGE_SIZE);
        Log.d(logTag,"handleApps size: " + count + " pageSum: " + pageSum + " currPage: " + currentPage );
         // Earlier pages take a full PAGE_SIZE slice, the last takes the rest, and any page past
         // pageSum is empty with no add cell.
         if(currentPage < pageSum -1 ){
            pageApps.clear();
            // addAll copies the subList's elements, so pageApps does not follow later changes to
            // addedApps.
            pageApps.addAll(AppManager.addedApps.subList(currentPage * PAGE_SIZE, PAGE_SIZE * (currentPage + 1)));
            isLastPage = false;
        }else if(currentPage == pageSum -1){
            pageApps.clear();
             pageApps.addAll(AppManager.addedApps.subList(currentPage * PAGE_SIZE, count));
             isLastPage = true;
        }else{
             pageApps.clear();
             isLastPage = false;
         }

        // handleApps is public and may run before onCreateView; then only pageApps and isLastPage
        // are updated.
        if(gridView !=null){
            // A new adapter replaces the old one instead of notifying it, so the new isLastPage
            // and deleteMode take effect.
            adapter = new AppAdapter(getActivity(),pageApps,isLastPage);
            adapter.setDeleteMode(deleteMode);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window does not outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flags are written only while a dialog is showing; onCreate reads a missing isShow as
        // false.
        if (dialog != null && dialog.isShowing()) {
            outState.putBoolean("isShow", true);
            outState.putInt("orientation", orientation);
        }
        super.onSaveInstanceState(outState);
    }

}
