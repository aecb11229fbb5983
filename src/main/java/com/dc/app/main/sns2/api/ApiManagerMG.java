package com.dc.app.main.sns2.api;

import android.content.Context;

import com.dc.app.main.sns2.request.UpdateUserInfoRequest;
import com.dc.app.main.sns2.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类: the community (v2) client for the user gateway, against HOST_DOMAIN_MG2 like the
 * account client (login.net.ApiManager).
 */
public class ApiManagerMG {
    /**
     * Seconds. Connect, read and write each get their own 60 s limit.
     */
    private static final int TIME_OUT = 60;

    private static ApiManagerMG apiManager;

    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    private ApiService apiService;

    private ApiManagerMG() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Paths starting with "/" resolve against the host root of this base URL.
        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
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
