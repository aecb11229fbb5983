/*
 * Sends every login-module call through one Retrofit service built against the configured host and
 * turns each result into ApiCallback events. Each public method gets a Call from ApiService and
 * passes it to request. request calls onStart at once, then after the reply exactly one of
 * onSuccess or onFailed, and finally onStop. A body whose own success flag is false counts as a
 * failure, just like an HTTP or network error, so callers handle all three in onFailed. One
 * instance is made on first use and kept.
 */
package com.dc.app.main.login.net;

import com.dc.app.main.login.net.request.ReqBindPhone;
import com.dc.app.main.login.net.request.ReqCheckUser;
import com.dc.app.main.login.net.request.ReqCheckVerifyCode;
import com.dc.app.main.login.net.request.ReqDeleteAccount;
import com.dc.app.main.login.net.request.ReqGetVerifyCode;
import com.dc.app.main.login.net.request.ReqLoginPWD;
import com.dc.app.main.login.net.request.ReqLoginSMS;
import com.dc.app.main.login.net.request.ReqLogoUrl;
import com.dc.app.main.login.net.request.ReqLogout;
import com.dc.app.main.login.net.request.ReqNickname;
import com.dc.app.main.login.net.request.ReqOneClickLogin;
import com.dc.app.main.login.net.request.ReqResetPWD;
import com.dc.app.main.login.net.request.ReqThirdLogin;
import com.dc.app.main.login.net.request.ReqVehicleBrand;
import com.dc.app.main.login.net.response.ResCheckUser;
import com.dc.app.main.login.net.response.ResLogin;
import com.dc.app.main.login.net.response.ResLogoUrl;
import com.dc.app.main.login.net.response.ResUploadToken;
import com.dc.app.main.login.net.response.ResVehicleBrand;
import com.dc.app.main.login.net.response.ResVehicleSeries;
import com.dc.app.main.login.net.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类
 */
public class ApiManager {
    /**
     * Created by the first getInstance call and held for the life of the process.
     */
    private static ApiManager apiManager;
    private ApiService apiService;

    /**
     * Seconds, used for the connect, read and write limits alike.
     */
    private static final int TIME_OUT = 60;

    private ApiManager() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor sits in the chain but writes nothing.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // Gson maps request objects to JSON bodies and JSON replies to Response types; ApiService
        // paths resolve against HOST_DOMAIN_MG2.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TimaConfig.hosts().HOST_DOMAIN_MG2)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    private <T extends Response> void request(Call<T> apiCall, final ApiCallback<T> apiCallback) {
        // onStart runs on the caller's thread before the call is queued, so loading UI appears
        // before any reply.
        apiCallback.onStart();

        apiCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                // response.isSuccessful() checks for an HTTP 2xx status; model.isSuccessful()
                // checks the server's own result inside the body.
                if (response.isSuccessful()) {
                    T model = response.body();
                    if (model.isSuccessful()) {
                        apiCallback.onSuccess(model, false);
                    } else {
                        apiCallback.onFailed(model);
                    }
                } else {
                    // Non-2xx replies get a built Response, e.g. status 500 gives returnErrMsg
                    // "HTTP ERROR CODE:500".
                    apiCallback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }

                // onStop comes after the success or failure callback on every path, including
                // onFailure below.
                apiCallback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                // Transport errors such as timeouts are reported with the throwable's message as
                // returnErrMsg.
                apiCallback.onFailed(errorResponse(t.getMessage()));

                apiCallback.onStop();
            }
        });
    }

    /**
     * Builds a bare failed Response so transport errors reach onFailed in the same shape as server
     * errors.
     */
    private Response errorResponse(String msg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = msg;
        return response;
    }

    /**
     * Lazily creates the single instance on first call, so the Retrofit setup runs only once.
     */
    public static ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    public void bindPhone(ReqBindPhone request, ApiCallback<ResLogin> apiCallback) {
        request(apiService.bindPhoneNo(request), apiCallback);
    }

    public void checkUser(ReqCheckUser request, ApiCallback<ResCheckUser> apiCallback) {
        request(apiService.checkUser(request), apiCallback);
    }

    public void checkVerifyCode(ReqCheckVerifyCode request, ApiCallback<Response> apiCallback) {
        request(apiService.checkVerifyCode(request), apiCallback);
    }

    /*注销账号*/
    public void deleteAccount(ReqDeleteAccount reqDeleteAccount, ApiCallback<Response> apiCallback) {
        request(apiService.deleteAccount(reqDeleteAccount), apiCallback);
    }

    public void getVerifyCode(ReqGetVerifyCode request, ApiCallback<Response> apiCallback) {
        request(apiService.getVerifyCode(request), apiCallback);
    }

    /*选择品牌*/
    public void listBrand(String url, ApiCallback<ResVehicleBrand> apiCallback) {
        // The url is a full address that replaces the base URL for this call only.
        request(apiService.listBrand(url), apiCallback);
    }

    /*选择品牌系列*/
    public void listSeries(String url, ApiCallback<ResVehicleSeries> apiCallback) {
        request(apiService.listSeries(url), apiCallback);
    }

    /*登录(密码形式)*/
    public void loginPWD(ReqLoginPWD request, ApiCallback<ResLogin> apiCallback) {
        request(apiService.loginPWD(request), apiCallback);
    }

    /*登录(验证码形式)*/
    public void loginSMS(ReqLoginSMS request, ApiCallback<ResLogin> apiCallback) {
        request(apiService.loginSMS(request), apiCallback);
    }

    /*修改头像*/
    public void logoUrl(ReqLogoUrl request, ApiCallback<ResLogoUrl> apiCallback) {
        request(apiService.logoUrl(request), apiCallback);
    }

    /*注销(退出登录)*/
    public void logout(ReqLogout reqLogout, ApiCallback<Response> apiCallback) {
        request(apiService.logout(reqLogout), apiCallback);
    }

    /*修改昵称*/
    public void nickName(ReqNickname request, ApiCallback<Response> apiCallback) {
        request(apiService.nickName(request), apiCallback);
    }

    /*一键登录*/
    public void oneClickLogin(ReqOneClickLogin request, ApiCallback<ResLogin> apiCallback) {
        request(apiService.oneClickLogin(request), apiCallback);
    }

    /*重置密码*/
    public void resetUserPwd(ReqResetPWD request, ApiCallback<Response> apiCallback) {
        request(apiService.resetUserPwd(request), apiCallback);
    }

    /*第三方登录*/
    public void thirdLogin(ReqThirdLogin request, ApiCallback<ResLogin> apiCallback) {
        request(apiService.thirdLogin(request), apiCallback);
    }

    /*修改车辆*/
    public void updateVehicle(ReqVehicleBrand request, ApiCallback<Response> apiCallback) {
        request(apiService.updateVehicle(request), apiCallback);
    }

    /*获取上传token*/
    public void uploadToken(String url, String userToken, String nameSpace, ApiCallback<ResUploadToken> apiCallback) {
        // userToken and nameSpace are added as query parameters to the given full url.
        request(apiService.uploadToken(url, userToken, nameSpace), apiCallback);
    }
}
