/*
 * Follows ApiManager's singleton pattern, but its Retrofit points at HOST_DOMAIN_MG2. It reuses
 * ApiManager.retrofit, token and request, so time-outs, the token header and the success and
 * failure routing match the community client. Only updateUserInfo goes through it.
 */
package com.dc.app.main.sns2.api;

import android.content.Context;

import com.dc.app.main.sns2.request.UpdateUserInfoRequest;
import com.dc.app.main.sns2.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

/**
 * 网络请求管理类: the community (v2) client for the user gateway, against HOST_DOMAIN_MG2 like the
 * account client (login.net.ApiManager).
 */
public class ApiManagerMG {
    private static ApiManagerMG apiManager;

    private final ApiService apiService;

    private ApiManagerMG() {
        apiService = ApiManager.retrofit(TimaConfig.hosts().HOST_DOMAIN_MG2).create(ApiService.class);
    }

    /**
     * Called once by SmallApp at start, after TimaConfig can be read.
     */
    public static synchronized void init(Context context) {
        if (apiManager == null) {
            apiManager = new ApiManagerMG();
        }
    }

    public static synchronized ApiManagerMG getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManagerMG();
        }
        return apiManager;
    }

    public void updateUserInfo(UpdateUserInfoRequest request, ApiCallback<Response> callback) {
        ApiManager.request(apiService.updateUserInfo(ApiManager.token(), request), callback);
    }
}
