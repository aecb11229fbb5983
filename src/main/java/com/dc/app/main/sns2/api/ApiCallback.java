/*
 * Subclasses must implement onSuccess. The default onFailed passes the response's error code and
 * message, together with the stored context, to ApiErrorCodeChecker, so overriding onFailed
 * replaces that feedback.
 */
package com.dc.app.main.sns2.api;

import android.content.Context;

import com.dc.app.main.sns.utils.ApiErrorCodeChecker;
import com.dc.app.main.sns2.response.Response;

/**
 * 请求响应封装回调. A failure the caller doesn't handle itself is shown with the community's
 * error feedback (a message, or the login prompt when the session has expired).
 */
public abstract class ApiCallback<T extends Response> {
    protected final Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    /* 请求执行成功 */
    public abstract void onSuccess(T t);

    /* 请求执行失败 */
    public void onFailed(Response response) {
        ApiErrorCodeChecker.check(context, response.returnErrCode, response.returnErrMsg);
    }
}
