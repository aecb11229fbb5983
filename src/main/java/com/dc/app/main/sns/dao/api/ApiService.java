/*
 * Declares the Retrofit calls behind ApiManager: six GETs with query parameters and one POST whose
 * body is the AddTopic2 object, converted by the Retrofit instance's converter. The interface is
 * package-private, so only classes in this package reach these calls.
 */
package com.dc.app.main.sns.dao.api;

import com.dc.app.main.sns.dao.api.bean.AddTopic2;
import com.dc.app.main.sns.dao.api.bean.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The community topic paths (v1). Lists page by the cursorId of the last topic received (0: the
 * first page); comments page by curPage (1: the first page).
 */
interface ApiService {

    /**
     * Paths begin with a slash, so Retrofit resolves them against the root of the host and drops
     * any path in the base URL.
     */
    @GET("/topicApi/topic/hot")
    Call<Response.Topics> getHotTopicList(@Query("pageSize") int pageSize, @Query("categoryId") long categoryId, @Query("cursorId") long cursorId);

    @GET("/topicApi/topic/new")
    Call<Response.Topics> getNewTopicList(@Query("pageSize") int pageSize, @Query("categoryId") long categoryId, @Query("cursorId") long cursorId);

    @GET("/topicApi/topic/official")
    Call<Response.Topics> getOfficialTopicList(@Query("pageSize") int pageSize, @Query("categoryId") long categoryId, @Query("cursorId") long cursorId);

    @GET("/topicApi/topic/info")
    Call<Response.TopicInfo> getTopicInfo(@Query("topicId") long topicId);

    @GET("/topicApi/comment/list")
    Call<Response.Comments> getCommentList(@Query("pageSize") int pageSize, @Query("curPage") int curPage, @Query("topicId") long topicId);

    @GET("/topicApi/adInformation/list")
    Call<Response.GetAdInformationList> getAdInformationList(@Query("userToken") String userToken);

    /**
     * ApiManager always sends "TOPIC" as nameSpace.
     */
    @GET("/topicApi/uploadToken")
    Call<Response.UploadToken> getUploadToken(@Query("userToken") String userToken, @Query("nameSpace") String nameSpace);

    @POST("/topicApi/topic/add")
    Call<Response.TopicInfo> addTopic(@Body AddTopic2 request);
}
