/*
 * ApiManager and ApiManagerMG each build an implementation of this interface against their own
 * host, and each calls only its own methods. Every method takes the token first and returns a Call
 * that ApiManager.request enqueues. Bodies are written as JSON by the Gson converter.
 */
package com.dc.app.main.sns2.api;

import com.dc.app.main.sns2.request.BrowseRecordRequest;
import com.dc.app.main.sns2.request.InformationMarkRequest;
import com.dc.app.main.sns2.request.PublishCommentRequest;
import com.dc.app.main.sns2.request.ReportRequest;
import com.dc.app.main.sns2.request.TopicAgreeRequest;
import com.dc.app.main.sns2.request.TopicFollowRequest;
import com.dc.app.main.sns2.request.UpdateUserInfoRequest;
import com.dc.app.main.sns2.response.Forum0ListResponse;
import com.dc.app.main.sns2.response.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The community (v2) paths; the user's token travels in the userToken header.
 */
interface ApiService {
    /**
     * The paths are absolute, so they ignore any path in the base URL. The forum list, for
     * example, becomes host + "/carNet/sc/mg/sns2/forum/list?cursor=0&size=20".
     */
    String SNS2 = "/carNet/sc/mg/sns2";

    @POST(SNS2 + "/browseRecord")
    Call<Response> browseRecord(@Header("userToken") String userToken, @Body BrowseRecordRequest request);

    /**
     * The only GET: cursor and size travel as query parameters rather than a body.
     */
    @GET(SNS2 + "/forum/list")
    Call<Forum0ListResponse> getForumList(@Header("userToken") String userToken, @Query("cursor") long cursor, @Query("size") int size);

    @POST(SNS2 + "/forum/agree")
    Call<Response> topicAgree(@Header("userToken") String userToken, @Body TopicAgreeRequest request);

    @POST(SNS2 + "/forum/report")
    Call<Response> report(@Header("userToken") String userToken, @Body ReportRequest request);

    @POST(SNS2 + "/comment/publish")
    Call<Response> publishComment(@Header("userToken") String userToken, @Body PublishCommentRequest request);

    @POST(SNS2 + "/topic/follow")
    Call<Response> topicFollow(@Header("userToken") String userToken, @Body TopicFollowRequest request);

    @POST(SNS2 + "/adInformation/mark")
    Call<Response> informationMark(@Header("userToken") String userToken, @Body InformationMarkRequest request);

    /**
     * Sent as PUT, not POST, unlike the other writes.
     */
    @PUT(SNS2 + "/user/info")
    Call<Response> updateUserInfo(@Header("userToken") String userToken, @Body UpdateUserInfoRequest request);
}
