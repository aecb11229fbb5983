package com.dc.app.main.sns.dao.api;

import android.content.Context;

import com.dc.app.main.sns.dao.api.bean.AddTopic2;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理类: the community topic client (v1), against HOST_COMMUNITY, the host of the
 * community's "/topicApi/" paths.
 */
public class ApiManager {
    /**
     * Seconds. Connect, read and write each get their own 60 s limit.
     */
    private static final int TIME_OUT = 60;

    private static ApiManager apiManager;

    public Retrofit retrofit;
    public OkHttpClient okHttpClient;
    private ApiService apiService;

    private ApiManager() {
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
                .baseUrl(TimaConfig.hosts().HOST_COMMUNITY)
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
            apiManager = new ApiManager();
        }
    }

    public static synchronized ApiManager getInstance() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    /**
     * onStart runs before the call is queued, onStop after onSuccess or onFailed. Success is HTTP
     * 2xx with returnSuccess.
     */
    private <T extends Response> void request(Call<T> call, final ApiCallback<T> apiCallback) {
        apiCallback.onStart();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                T model = response.body();
                if (response.isSuccessful() && model != null && model.isSuccessful()) {
                    apiCallback.onSuccess(model, false);
                } else if (response.isSuccessful() && model != null) {
                    apiCallback.onFailed(model);
                } else {
                    apiCallback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
                }
                apiCallback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                apiCallback.onFailed(errorResponse(t.getMessage()));
                apiCallback.onStop();
            }
        });
    }

    private Response errorResponse(String msg) {
        Response response = new Response();
        response.returnSuccess = false;
        response.returnErrMsg = msg;
        return response;
    }

    public void getHotTopicList(int pageSize, long categoryId, long cursorId, ApiCallback<Response.Topics> callback) {
        request(apiService.getHotTopicList(pageSize, categoryId, cursorId), callback);
    }

    public void getNewTopicList(int pageSize, long categoryId, long cursorId, ApiCallback<Response.Topics> callback) {
        request(apiService.getNewTopicList(pageSize, categoryId, cursorId), callback);
    }

    public void getOfficialTopicList(int pageSize, long categoryId, long cursorId, ApiCallback<Response.Topics> callback) {
        request(apiService.getOfficialTopicList(pageSize, categoryId, cursorId), callback);
    }

    public void getTopicInfo(long topicId, ApiCallback<Response.TopicInfo> callback) {
        request(apiService.getTopicInfo(topicId), callback);
    }

    public void getCommentList(int pageSize, int curPage, long topicId, ApiCallback<Response.Comments> callback) {
        request(apiService.getCommentList(pageSize, curPage, topicId), callback);
    }

    public void getAdInformationList(String userToken, ApiCallback<Response.GetAdInformationList> callback) {
        request(apiService.getAdInformationList(userToken), callback);
    }

    /**
     * The storage token for one upload of the user's topic media.
     */
    public void getUploadToken(String userToken, ApiCallback<Response.UploadToken> callback) {
        request(apiService.getUploadToken(userToken, "TOPIC"), callback);
    }

    public void addTopic(AddTopic2 request, ApiCallback<Response.TopicInfo> callback) {
        request(apiService.addTopic(request), callback);
    }
}
