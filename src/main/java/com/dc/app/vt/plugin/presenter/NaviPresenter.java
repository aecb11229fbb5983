/*
 * Finds the installed app that handles geo map links, for the home page's navigation tile, and
 * opens it. checkNavi must run first: it stores the first matching activity in naviInfo. clickNavi
 * then aims the same geo intent at that app's package. Until checkNavi has run, or when nothing
 * matched, clickNavi shows a no-app dialog instead. The one shared instance keeps that dialog, so
 * the caller can ask whether it is up and dismiss it when its screen goes away.
 */
package com.dc.app.vt.plugin.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;

import java.util.List;

/**
 * The home page's navigation tile: the first installed app that opens map locations.
 */
public class NaviPresenter {
    /**
     * One shared instance, so the naviInfo that checkNavi finds is the one clickNavi uses, whoever
     * calls them.
     */
    private static final NaviPresenter instance = new NaviPresenter();

    public interface NaviListener {
        void onAddNavi(ResolveInfo naviInfo);
    }

    private ResolveInfo naviInfo;
    private TimaMsgDialog noNaviDialog;

    public static NaviPresenter getInstance() {
        return instance;
    }

    /**
     * A new intent on each call, because clickNavi sets a package on its copy while the query in
     * checkNavi needs one without.
     */
    private static Intent geoIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
    }

    /**
     * Calls the listener only when such an app is installed.
     */
    public void checkNavi(Context context, NaviListener listener) {
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(geoIntent(), 0);
        // Each check replaces the earlier result, so an app uninstalled since then is dropped.
        // With several matches, the first in the package manager's order wins.
        naviInfo = apps.isEmpty() ? null : apps.get(0);
        if (naviInfo != null) {
            listener.onAddNavi(naviInfo);
        }
    }

    /**
     * Opens the navigation app at the current position, or says that none is installed.
     */
    public void clickNavi(Context context) {
        if (naviInfo != null) {
            Intent intent = geoIntent().setPackage(naviInfo.activityInfo.packageName);
            // Starting an activity from a non-Activity context needs a new task, or the platform
            // refuses the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        // The dialog is kept in a field so that isNoNaviDialogShowing and dismissNoNaviDialog can
        // reach it.
        noNaviDialog = new TimaMsgDialog.Builder(context).setMsg("提示")
                .setSubMsg("未找到导航应用，请先安装导航应用")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public boolean isNoNaviDialogShowing() {
        return noNaviDialog != null && noNaviDialog.isShowing();
    }

    public void dismissNoNaviDialog() {
        if (isNoNaviDialogShowing()) {
            noNaviDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no reference to the dialog or its
        // context is kept once the caller is done.
        noNaviDialog = null;
    }
}
