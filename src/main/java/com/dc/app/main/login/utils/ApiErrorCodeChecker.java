/*
 * Turns a failed API result into user feedback. An ApiErrorCodeHelp built from the error code and
 * message decides whether the session needs a new login. If it does, a login prompt is shown;
 * otherwise the resolved message is toasted. A null response falls back to the caller's message,
 * or to a fixed unknown-error text when that is empty. The callback variant of check hands the
 * login case to the caller instead of showing the prompt.
 */
package com.dc.app.main.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.dc.app.main.login.net.response.Response;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.utils.ApiErrorCodeHelp;

public class ApiErrorCodeChecker {
	public interface ErrorHandleInterface{
		void errorHandle(String errorCode,String errorMsg);
	}

	/**
	 * 只能处理 toast 提醒和弹登录框
	 */
	public static void check(Context context, Response rs, String errorMsg) {
		if (rs != null) {
			// The caller's errorMsg is passed on here, not rs.returnErrMsg; the callback variant
			// below uses the response's own message instead.
			check(context,rs.returnErrCode,errorMsg);
		}else {
			toast(context,TextUtils.isEmpty(errorMsg)?"未知错误!":errorMsg);
		}
	}
	
	public static void check(Context context,String errorCode,String errorMsg) {
		ApiErrorCodeHelp errorCodeHelp = new ApiErrorCodeHelp(context, errorCode, errorMsg);
		if (errorCodeHelp.needLogin) {
			showLoginDialog(context);
		}else {
			toast(context,errorCodeHelp.msg);
		}
	}
	
	
	/**
	 * 需要登录时交给接口自行处理
	 */
	public static void check(Context context, Response rs, String errorMsg,ErrorHandleInterface errorHandleInterface) {
		if (rs != null) {
			// The message comes from the response itself, so the errorMsg parameter is only used
			// when rs is null.
			ApiErrorCodeHelp errorCodeHelp = new ApiErrorCodeHelp(context, rs.returnErrCode, rs.returnErrMsg);
			if (errorCodeHelp.needLogin) {
				errorHandleInterface.errorHandle(rs.returnErrCode,errorCodeHelp.msg);
			}else {
				toast(context,errorCodeHelp.msg);
			}
		}else {
			toast(context,TextUtils.isEmpty(errorMsg)?"未知错误!":errorMsg);
		}
	}
	
	
	
	/**
	 * 需要登录
	 */
	private static void showLoginDialog(final Context context) {
		// A dialog needs an Activity window; any other Context gets the same login-invalid text as
		// a long toast with no way to open the login screen.
		if (context instanceof Activity) {

			new TimaMsgDialog.Builder(context).setMsg(com.dc.app.common.dr.R.string.login_invalid)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The login screen's Intent is resolved from the "login/main" route, so
					// confirming both closes the prompt and navigates there.
					Intent intentOfUri = Small.getIntentOfUri("login/main", context);
					intentOfUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentOfUri);

				}
			}).create().show();

		}else {
			Toast.makeText(context, context.getResources().getString(com.dc.app.common.dr.R.string.login_invalid), Toast.LENGTH_LONG).show();
		}
	}
	


	private static void toast(Context context, String errorMsg) {
		Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		
		
	}
}
