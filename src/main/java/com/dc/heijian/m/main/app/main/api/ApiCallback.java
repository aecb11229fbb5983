/*
 * Contract for API calls: onStart before sending, then onSuccess or onFailed, then onStop; only
 * onSuccess must be overridden.
 */
package com.dc.heijian.m.main.app.main.api;

import com.dc.heijian.m.main.app.main.api.response.Response;

/**
 * Description: Api 回调函数
 */
public abstract class ApiCallback<T extends Response> {
    public void onStart() {

    }

    public void onStop() {

    }

    public void onFailed(Response response) {

    }

    public abstract void onSuccess(T response, boolean fromCache);
}
