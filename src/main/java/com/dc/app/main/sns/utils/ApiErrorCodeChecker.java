/*
 * Turns the result of an API call into feedback for the user. ApiErrorCodeHelp reads the error
 * code and decides whether the user must log in again and what text to show. If login is needed,
 * the stored user is cleared, and then one of three things happens: a login-invalid dialog is
 * shown for an Activity, a toast is shown otherwise, or a caller-supplied handler takes over. Any
 * other error becomes a short toast. The static dialog field is shared by all calls so that only
 * one login dialog is visible at a time.
 */
package com.dc.app.main.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.utils.ApiErrorCodeHelp;
import com.dc.heijian.user.UserManage;

public class ApiErrorCodeChecker {

    /**
     * Holds the login dialog currently on screen; null means none is showing. It is cleared on
     * dismiss or by either button.
     */
    private static TimaMsgDialog dialog;
    public static TimaMsgDialog setDialog(TimaMsgDialog dialog){
        return ApiErrorCodeChecker.dialog = dialog;
    }

    private static void showLoginInvalid(final Context context) {
        if (context instanceof Activity) {

            // A dialog whose owner Activity is destroyed can no longer be shown, so it is dropped
            // and a fresh one is built below.
            if (dialog != null && dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isDestroyed()) {
                dialog = null;
            }
            // When a live dialog already exists, nothing new is shown, so repeated failures do not
            // stack dialogs.
            if (dialog == null) {
                dialog = new TimaMsgDialog.Builder(context)
                        .setMsg(com.dc.app.common.dr.R.string.login_invalid)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDialog(null);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDialog(null);
                                dialog.dismiss();
                                Small.openUri("login/main", context);
                            }
                        }).create();
                // The owner is recorded so the destroyed-owner check above can detect a stale
                // dialog later.
                dialog.setOwnerActivity((Activity) context);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Clears the field only if it still points at this dialog, so dismissing
                        // an older dialog cannot null out a newer one.
                        if (dialog == d) {
                            setDialog(null);
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // A non-Activity context cannot host a dialog, so the message falls back to a toast.
            ToastUtil.showToast(context, context.getResources().getString(com.dc.app.common.dr.R.string.login_invalid));
        }
    }


    private static void showMessage(Context context, String message) {
        ToastUtil.showToast(context, message, 0);
    }

    public static void check(Context context, Response rs, String msg) {
        if (rs != null) {
            check(context, rs.returnErrCode, msg);
        } else {
            // With no response there is no error code, so the caller's text is used, or a generic
            // message if that text is empty.
            String msgTip = msg;
            if (TextUtils.isEmpty(msgTip)) {
                msgTip = "未知错误!";
            }
            showMessage(context, msgTip);
        }
    }

    public static void check(Context context, String returnErrCode, String msg) {
        ApiErrorCodeHelp help = new ApiErrorCodeHelp(context, returnErrCode, msg);
        if (help.needLogin) {
            UserManage.getInstance().clearUser();
            showLoginInvalid(context);
        } else {
            showMessage(context, help.msg);
        }
    }

    /**
     * Unlike the other overloads, this one takes the message from rs.returnErrMsg. It hands a
     * login failure to the callback instead of a dialog, so errorHandleInterface must be non-null
     * whenever login is needed.
     */
    public static void check(Context context, Response rs, String msg,ErrorHandleInterface errorHandleInterface) {
        if (rs != null) {
            ApiErrorCodeHelp help = new ApiErrorCodeHelp(context, rs.returnErrCode, rs.returnErrMsg);
            if (help.needLogin) {
                UserManage.getInstance().clearUser();
                errorHandleInterface.errorHandle(rs.returnErrCode,help.msg);
            } else {
                showMessage(context, help.msg);
            }
        } else {
            String msgTip = msg;
            if (TextUtils.isEmpty(msgTip)) {
                msgTip = "未知错误!";
            }
            showMessage(context, msgTip);
        }
    }

    public interface ErrorHandleInterface{
        void errorHandle(String errCode,String msg);
    }
}
