/*
 * A lazily created singleton builds an ApiService from retrofit() against the community host. Each
 * public method reads the current user token, gets a Call from ApiService and passes it to
 * request. request enqueues the call asynchronously and routes the outcome to the caller's
 * ApiCallback. request and token are package-private because ApiManagerMG sends its calls through
 * them as well. When there is no usable server body, errorResponse builds a failed Response so
 * onFailed always receives one.
 */
package com.dc.app.main.sns2.api;

import android.content.Context;

import com.dc.app.main.sns2.request.BrowseRecordRequest;
import com.dc.app.main.sns2.request.InformationMarkRequest;
import com.dc.app.main.sns2.request.PublishCommentRequest;
import com.dc.app.main.sns2.request.ReportRequest;
import com.dc.app.main.sns2.request.TopicAgreeRequest;
import com.dc.app.main.sns2.request.TopicFollowRequest;
import com.dc.app.main.sns2.response.Forum0ListResponse;
import com.dc.app.main.sns2.response.Response;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.user.UserManage;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类: the community (v2) client, against HOST_COMMUNITY.
 */
public class ApiManager {
    /**
     * Seconds. Connect, read and write each get their own 60 s limit.
     */
    private static final int TIME_OUT = 60;

    /**
     * Created by whichever of init or getInstance runs first; both are synchronized, so only one
     * instance is ever built.
     */
    private static ApiManager apiManager;

    private final ApiService apiService;

    private ApiManager() {
        // The host is read once, here, so this instance keeps the base URL it was built with.
        apiService = retrofit(TimaConfig.hosts().HOST_COMMUNITY).create(ApiService.class);
    }

    /**
     * The community clients' Retrofit (also sns.dao.api.ApiManager's and ApiManagerMG's): Gson,
     * the time-outs, and a logging interceptor that logs nothing at level NONE. Paths starting
     * with "/" resolve against the host root of baseUrl.
     */
    public static Retrofit retrofit(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Each call to retrofit builds a separate client, so ApiManager and ApiManagerMG do not
        // share one.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
        // Retrofit's builder throws if baseUrl does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Called once by SmallApp at start, after TimaConfig can be read.
     */
    public static synchronized void init(Context context) {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
    }

    /**
     * Creates the instance itself if init never ran, so init only moves the creation earlier.
     */
    public static synchronized ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    /**
     * Success is HTTP 2xx with returnSuccess; a server error body, an HTTP status or a transport
     * failure reaches onFailed.
     */
    static <T extends Response> void request(Call<T> call, final ApiCallback<T> apiCallback) {
        // Asynchronous. Retrofit on Android delivers onResponse and onFailure on the main thread,
        // so callbacks may touch views.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T model = response.body();
                // Three outcomes: HTTP 200 whose body reports failure goes to onFailed with the
                // server's own code and message; HTTP 500 goes to onFailed with "HTTP ERROR
                // CODE:500"; a 2xx with no body, such as 204, also takes the last branch and gives
                // "HTTP ERROR CODE:204".
                if (response.isSuccessful() && model != null && model.isSuccessful()) {
                    apiCallback.onSuccess(model);
                } else if (response.isSuccessful() && model != null) {
                    apiCallback.onFailed(model);
                } else {
                    apiCallback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Covers no network, time-outs and body parsing errors. The message comes from the
                // Throwable and may be null.
                apiCallback.onFailed(errorResponse(t.getMessage()));
            }
        });
    }

    /**
     * Only returnSuccess and returnErrMsg are set; returnErrCode keeps whatever a new Response
     * starts with.
     */
    private static Response errorResponse(String msg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = msg;
        return response;
    }

    /**
     * Read on every request, so a login or logout between calls is picked up.
     */
    static String token() {
        return UserManage.getInstance().getUserToken();
    }

    public void browseRecord(BrowseRecordRequest request, ApiCallback<Response> callback) {
        request(apiService.browseRecord(token(), request), callback);
    }

    /**
     * The posts after the one with id cursor (0: the first page).
     */
    public void getForumList(long cursor, int size, ApiCallback<Forum0ListResponse> callback) {
        request(apiService.getForumList(token(), cursor, size), callback);
    }

    public void topicAgree(TopicAgreeRequest request, ApiCallback<Response> callback) {
        request(apiService.topicAgree(token(), request), callback);
    }

    public void report(ReportRequest request, ApiCallback<Response> callback) {
        request(apiService.report(token(), request), callback);
    }

    public void publishComment(PublishCommentRequest request, ApiCallback<Response> callback) {
        request(apiService.publishComment(token(), request), callback);
    }

    public void topicFollow(TopicFollowRequest request, ApiCallback<Response> callback) {
        request(apiService.topicFollow(token(), request), callback);
    }

    public void informationMark(InformationMarkRequest request, ApiCallback<Response> callback) {
        request(apiService.informationMark(token(), request), callback);
    }
}
