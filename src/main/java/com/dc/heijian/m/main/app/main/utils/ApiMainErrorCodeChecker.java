/*
 * Turns a failed API response or an error code into user feedback. Both check overloads end in the
 * code-based one. That method lets ApiErrorCodeHelp decide whether the code means the login has
 * expired. If so, the stored user is cleared and a re-login dialog is offered; otherwise a short
 * toast shows the message the helper resolved. The dialog needs a live Activity, so other contexts
 * fall back to a toast.
 */
package com.dc.heijian.m.main.app.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.utils.ApiErrorCodeHelp;
import com.dc.heijian.user.UserManage;

/**
 * api 主页面 通用的错误码 处理
 */
public class ApiMainErrorCodeChecker {

    /**
     * 登录失效提示
     */
    private static void showLoginInvalidDialog(final Context context) {
        // A dialog is built only for an Activity that is not finishing; an application context or
        // a closing Activity gets the same login-invalid text as a toast instead.
        if (context instanceof Activity && ((Activity) context).isFinishing() == false) {
            new TimaMsgDialog.Builder(context).setMsg(R.string.login_invalid)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming closes the dialog first, then routes to the login page through
                    // Small's URI router.
                    Small.openUri("login/main", context);
                }
            }).create().show();

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.login_invalid), Toast.LENGTH_SHORT).show();
        }
    }

    private static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测返回的错误
     * @param msg  错误提示语，为空且无返回结果时提示"未知错误!"
     */
    public static void check(Context context, Response rs, String msg) {

        if (rs != null) {
            check(context, rs.returnErrCode, msg);
        } else {
            showToast(context, TextUtils.isEmpty(msg) ? "未知错误!" : msg);
        }

    }

    /**
     * 错误码 判断
     */
    public static void check(Context context, String code, String msg) {
        ApiErrorCodeHelp checker = new ApiErrorCodeHelp(context, code, msg);

        // The user is cleared before the dialog appears, so choosing cancel still leaves the app
        // logged out.
        if (checker.needLogin) {
            UserManage.getInstance().clearUser();
            showLoginInvalidDialog(context);
        } else {
            showToast(context, checker.msg);
        }
    }

    public interface ErrorHandleInterface {
        void errorHandle(String code, String msg);
    }
}
