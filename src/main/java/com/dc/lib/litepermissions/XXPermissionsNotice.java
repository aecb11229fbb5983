/*
 * Turns XXPermissions results into onGrantedSuccess calls for the subclass. A full grant reports
 * true; a denial reports false after posting either a failure toast or, when the denial is
 * permanent, a dialog that can open the app's permission settings page. The dialog is kept in a
 * field so its buttons can close it through dismissNoticeDialog.
 */
package com.dc.lib.litepermissions;

import android.Manifest;
import android.content.Context;

import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public abstract class XXPermissionsNotice implements OnPermissionCallback {

    public abstract void onGrantedSuccess(boolean isAllGranted);

    private TimaMsgDialog dialog;
    private Context context;
    public XXPermissionsNotice(Context mContext) {
        this.context = mContext;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // A partial grant triggers nothing here.
        if (all) {
            onGrantedSuccess(true);
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // never means the user chose not to be asked again, so only the settings page can still
        // grant it.
        if (never) {
                showPermissionDialog(permissions);

        } else {
            ToastUtils.showShortSafe("获取" + getPermissionLabel(permissions) + "失败");
        }
        // Runs in both branches right after the dialog is shown or the toast posted, not after the
        // user answers the dialog.
        onGrantedSuccess(false);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the field makes repeated calls do nothing.
        dialog = null;
    }

    private void showPermissionDialog(List<String> permissions) {
        String pLable = getPermissionLabel(permissions);
        String msg = "示例应用需要"+pLable +"才能正常使用该功能，请开启"+pLable;
        dialog = new TimaMsgDialog.Builder(this.context)
                .setMsg(pLable)
                .setSubMsg(msg)
                .setPositiveButton("去开启", (dialog1, which) -> {
                    // Inside these lambdas this is the XXPermissionsNotice itself, so the static
                    // helpers reach its own context and dialog.
                    XXPermissions.startPermissionActivity(getContext(this), permissions);
                    dismissNoticeDialog(this);
                })
                .setNegativeButton("取消",(dialog1, which) -> {
                    dismissNoticeDialog(XXPermissionsNotice.this);
                })
                .create();

        dialog.setCancelable(true);
        dialog.show();
    }
    private   String   getPermissionLabel(List<String> permissions){
        // Only fine location and external-storage write are recognised: a list holding both gives
        // the combined label, a list with neither keeps the generic one.
        String rt = "权限";
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            rt = "存储和定位权限";
        }else if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            rt = "存储权限";
        } else if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
            rt = "定位权限";
        }
        return rt;
    }

    public static void dismissNoticeDialog(XXPermissionsNotice notice){
        notice.dismissDialog();
    }

    public static Context getContext(XXPermissionsNotice notice){
        return notice.context;
    }
}
