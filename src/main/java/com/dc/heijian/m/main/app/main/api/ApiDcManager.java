/*
 * Sends DC banner requests through a lazily built singleton that holds one OkHttp client and one
 * Retrofit ApiService bound to HOST_DOMAIN_MG2. getBannerList builds the Call and hands it to
 * request. request fires onStart, enqueues the call, and later reports onSuccess or onFailed
 * followed by onStop. Unlike ApiManager, a 2xx answer goes straight to onSuccess without looking
 * at the body, so a null body or a body whose own status is a failure still arrives through
 * onSuccess.
 */
package com.dc.heijian.m.main.app.main.api;

import android.util.Log;

import com.dc.heijian.m.main.app.main.api.response.DcBannerResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description: 网络请求
 */

public class ApiDcManager {

    private static final int TIME_OUT = 60;
    public Retrofit retrofit;
    public okhttp3.OkHttpClient okHttpClient;
    private ApiService apiService;
    private static ApiDcManager apiManager;

    private ApiDcManager() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        // NONE keeps the interceptor silent, so HttpLogger receives nothing until the level is
        // raised.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Builds the failure object handed to onFailed for transport and HTTP errors, with
     * returnSuccess false and the given text in returnErrMsg.
     */
    private Response errorResponse(String errMsg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = errMsg;

        return response;
    }

    public static ApiDcManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiDcManager();
        }
        return apiManager;
    }

    public class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Log.d("HttpLogInfo", message);
        }
    }

    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The Throwable is not passed on; callers see only this fixed message.
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }

            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> res) {
                if (res.isSuccessful()) {
                    // 不检查业务返回状态，直接回调成功
                    T t = res.body();
                    callback.onSuccess(t, false);
                } else {
                    // For a non-2xx status such as 503, returnErrMsg becomes "HTTP ERROR
                    // CODE:503".
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + res.code()));
                }
                callback.onStop();
            }
        });
    }

    /**
     * 获取banner列表 DC
     *
     * @param callback 回调函数
     */

    public void getBannerList(String resCate, final ApiCallback<DcBannerResponse> callback) {
        // resCate is passed as the @Url, so it names the endpoint itself rather than a path under
        // the base host.
        Call<DcBannerResponse> call = apiService.getBannerListDc(resCate);
        request(call, callback);
    }
}
