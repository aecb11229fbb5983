package com.dc.app.main.sns.dao.api;

import com.dc.app.main.sns.dao.api.bean.Response;

/**
 * 请求响应封装回调
 */
public abstract class ApiCallback<T extends Response> {
    /* 请求开始执行 */
    public void onStart() {

    }

    /* 请求执行结束 */
    public void onStop() {

    }

    /* 请求执行成功 */
    public abstract void onSuccess(T t, boolean isCache);

    /* 请求执行失败 */
    public void onFailed(Response response) {

    }
}
