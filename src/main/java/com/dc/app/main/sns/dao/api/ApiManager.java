/*
 * Gives one shared client for the community topic endpoints. Each public method gets a Retrofit
 * Call from ApiService and passes it to request. request runs the call asynchronously and turns
 * every outcome into ApiCallback calls: onStart, then onSuccess or onFailed, then onStop. Failures
 * of any kind arrive as a Response, either the server's own body or one built by errorResponse.
 */
package com.dc.app.main.sns.dao.api;

import android.content.Context;

import com.dc.app.main.sns.dao.api.bean.AddTopic2;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.heijian.m.main.kit.TimaConfig;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 网络请求管理类: the community topic client (v1), against HOST_COMMUNITY, the host of the
 * community's "/topicApi/" paths.
 */
public class ApiManager {
    /**
     * Built lazily by init or getInstance, whichever comes first; both are synchronized on the
     * class, so only one instance is made.
     */
    private static ApiManager apiManager;

    private final ApiService apiService;

    private ApiManager() {
        // The host is read once here, so it stays fixed for the life of the instance.
        apiService = com.dc.app.main.sns2.api.ApiManager.retrofit(TimaConfig.hosts().HOST_COMMUNITY)
                .create(ApiService.class);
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
                // There are three outcomes. HTTP success with a body reporting success goes to
                // onSuccess with isCache false. HTTP success with a body reporting failure hands
                // that body to onFailed. Anything else, such as a 500 or an empty body, gets a
                // built Response carrying the HTTP code.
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
                // Network errors and other throwables reach onFailed with the throwable's message,
                // which may be null.
                apiCallback.onFailed(errorResponse(t.getMessage()));
                apiCallback.onStop();
            }
        });
    }

    private Response errorResponse(String msg) {
        Response response = new Response();
        // returnSuccess false lets callers read returnErrMsg the same way as for a failure the
        // server reported.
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
