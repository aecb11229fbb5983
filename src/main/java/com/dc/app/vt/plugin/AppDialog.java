/*
 * Builds an AlertDialog that lists installed apps in a grid and lets the user check which ones to
 * add. The full list comes from AppManager.getSortedAllApps. The title shows the current checked
 * count, and the adapter updates it through AppAddListener on each toggle. Cancel only closes the
 * dialog. Confirm closes it, saves the adapter's working list through AppManager.saveAppPackages
 * and sends the local refresh broadcast.
 */
package com.dc.app.vt.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.heijian.m.main.R;

public class AppDialog {

    private Context context;
    private AlertDialog dialog;
    private AppDialogAdapter adapter;

    public AppDialog(Context context){
        this.context = context;
        initView();
    }

    /**
     * A positive count fills the add_app_title template, so 3 gives that template with 3 in it;
     * zero or less falls back to the plain add_app string.
     */
    private String buildTitle(int count){
        if(count > 0 ){
            return String.format(context.getString(R.string.add_app_title),count);
        }
        return context.getString(R.string.add_app);
    }

    private void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_app, null);
        GridView gridView = view.findViewById(R.id.gridView);
        // Title, cancel and confirm are looked up by ids from the com.dc.app.common.dr resource
        // class, not from this module's R.
        TextView title = view.findViewById(com.dc.app.common.dr.R.id.tvTitle);

        TextView cancel = view.findViewById(com.dc.app.common.dr.R.id.tvCancel);
        TextView confirm = view.findViewById(com.dc.app.common.dr.R.id.tvConfirm);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCancelable(true);
        // Back still cancels, but a tap outside does not, so a stray touch can't close the dialog
        // and lose unsaved selections.
        dialog.setCanceledOnTouchOutside(false);

        // The first title uses the count already saved; later counts arrive through the listener.
        int addedCount =  AppManager.getAddedApps().size();
        title.setText(buildTitle(addedCount));

        // The adapter copies the added list, so checking or unchecking changes nothing in
        // AppManager until confirm.
        adapter = new AppDialogAdapter(context, AppManager.getSortedAllApps(context),AppManager.getAddedApps());
        adapter.setAppAddListener(new AppAddListener() {
            @Override
            public void onChange(int addedCount) {
                title.setText(buildTitle(addedCount));
            }
        });
        gridView.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saving happens only here; cancel and back leave the stored packages untouched.
                AppManager.saveAppPackages(adapter.getAddedApps());

                Intent sendIntent = new Intent("action_local_app_refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show() {
        // Window attributes are changed after show(). In portrait the height is 65% of the screen,
        // so 1920 px gives 1248; in landscape the dialog takes the full height.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            final Display display = window.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            final WindowManager.LayoutParams params = window.getAttributes();
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.height = (int)(screenSize.y * 0.65);
            } else {
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(params);
        }
    }

    /**
     * Receives the checked count after each toggle in the grid.
     */
    public interface AppAddListener{

        void onChange(int addedCount);
    }

}
