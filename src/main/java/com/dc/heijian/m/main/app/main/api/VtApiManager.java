/*
 * Signs a vehicle in to the VG host through an eagerly built singleton with its own OkHttp client
 * and its own Retrofit ApiService bound to HOST_VG. signIn4Vehicle creates the Call and passes it
 * to request, which follows the same order as ApiManager: onStart, then onSuccess or onFailed,
 * then onStop. Success requires a 2xx status and a non-null body whose isSuccessful() is true.
 */
package com.dc.heijian.m.main.app.main.api;

import com.dc.heijian.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VtApiManager {
    private static final int TIME_OUT = 60;
    /**
     * Built when the class loads, so TimaConfig.hosts() must already return the VG host the first
     * time VtApiManager is used.
     */
    private static final VtApiManager ourInstance = new VtApiManager();
    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    private ApiService apiService;

    private VtApiManager() {
        // No logging interceptor is attached; only the 60-second timeouts are set.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_VG)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        apiService = retrofit.create(ApiService.class);

    }

    private Response errorResponse(String errMsg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = errMsg;

        return response;
    }

    public static VtApiManager getInstance() {
        return ourInstance;
    }

    private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport or conversion errors drop the Throwable and report a fixed text.
                callback.onFailed(errorResponse("HTTP Request error!"));
                callback.onStop();
            }

            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> res) {
                if (res.isSuccessful()) {
                    T t = res.body();
                    // An empty 2xx body, e.g. a 204, fails with "HTTP ERROR CODE:204".
                    if (t == null) {
                        callback.onFailed(errorResponse("HTTP ERROR CODE:" + res.code()));
                    } else if (t.isSuccessful()) {
                        callback.onSuccess(t, false);
                    } else {
                        // The server's own object goes to onFailed, so its returnErrMsg reaches
                        // the caller unchanged.
                        callback.onFailed(t);
                    }
                } else {
                    callback.onFailed(errorResponse("HTTP ERROR CODE:" + res.code()));
                }
                callback.onStop();
            }
        });
    }

    /**
     * 登录VG
     *
     * @param signIn4VehicleRequest 请求上传
     * @param callback 回调函数
     */
    public void signIn4Vehicle(SignIn4VehicleRequest signIn4VehicleRequest, final ApiCallback<SignIn4VehicleResponse> callback) {
        // Only signIn4Vehicle is called here; any other ApiService method on this proxy would also
        // resolve against HOST_VG.
        Call<SignIn4VehicleResponse> call = apiService.signIn4Vehicle(signIn4VehicleRequest);

        request(call, callback);
    }
}
