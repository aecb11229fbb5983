/*
 * Declares the login module's HTTP endpoints for Retrofit, which ApiManager turns into Call
 * objects. Most methods send a JSON body by POST or PUT to a fixed path and decode the reply into
 * Response or one of its subclasses. The three GET methods instead take a complete URL at call
 * time. Paths that start with a slash resolve from the root of the base host.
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

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /* 绑定手机号(第三方登录) */
    @POST("/sc/user/login/third/bind")
    Call<ResLogin> bindPhoneNo(@Body ReqBindPhone request);

    /* 检查用户 */
    @POST("/sc/user/reset/exist")
    Call<ResCheckUser> checkUser(@Body ReqCheckUser request);

    /* 校验验证码 */
    @POST("/sc/user/code/check")
    Call<Response> checkVerifyCode(@Body ReqCheckVerifyCode request);

    /* 注销账号 */
    @POST("/sc/user/logoff")
    Call<Response> deleteAccount(@Body ReqDeleteAccount reqDeleteAccount);

    /* 获取验证码 */
    @POST("/sc/user/code")
    Call<Response> getVerifyCode(@Body ReqGetVerifyCode request);

    @GET
    Call<ResVehicleBrand> listBrand(@Url String url);

    @GET
    Call<ResVehicleSeries> listSeries(@Url String url);

    /**
     * Password and SMS-code login share the ResLogin reply type with bind, one-click and
     * third-party login.
     */
    @POST("/sc/user/login/password")
    Call<ResLogin> loginPWD(@Body ReqLoginPWD request);

    @POST("/sc/user/login/code")
    Call<ResLogin> loginSMS(@Body ReqLoginSMS request);

    /**
     * Avatar, nickname and vehicle edits use PUT rather than POST.
     */
    @PUT("/sc/user/info/logo")
    Call<ResLogoUrl> logoUrl(@Body ReqLogoUrl request);

    @POST("/sc/user/logout")
    Call<Response> logout(@Body ReqLogout reqLogout);

    @PUT("/sc/user/info/nickname")
    Call<Response> nickName(@Body ReqNickname request);

    /* 一键登录 */
    @POST("/sc/user/oneClickLogin/mobile")
    Call<ResLogin> oneClickLogin(@Body ReqOneClickLogin request);

    /* 重置密码 */
    @POST("/sc/user/reset")
    Call<Response> resetUserPwd(@Body ReqResetPWD request);

    /* 第三方登录 */
    @POST("/sc/user/login/third")
    Call<ResLogin> thirdLogin(@Body ReqThirdLogin request);

    @PUT("/sc/user/info/vehicle")
    Call<Response> updateVehicle(@Body ReqVehicleBrand request);

    /* 获取上传Token */
    @GET
    Call<ResUploadToken> uploadToken(@Url String url, @Query("userToken") String userToken, @Query("nameSpace") String nameSpace);
}
